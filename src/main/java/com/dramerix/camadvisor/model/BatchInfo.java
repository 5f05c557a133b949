/*
 * Carries a batch summary read from one JSON object. Each of the six fields is filled in the
 * constructor from the key of the same name through JsonUtils, and setters can change them later.
 * There is no no-argument constructor, so an instance always starts from JSON, and the caller must
 * handle the declared JSONException.
 */
package com.dramerix.camadvisor.model;

import com.dramerix.camadvisor.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchInfo {
    private String batchId;
    /**
     * Kept as the raw int from JSON; nothing here checks or names its values.
     */
    private int batchStatus;
    private int customerCount;
    private String mainCustomerPhoto;
    private String mainCustomerName;
    /**
     * The id, name and photo of the main customer belong together, but each setter changes one
     * alone, so callers keep them in step.
     */
    private int mainCustomerId;

    public BatchInfo(JSONObject jsonObject) throws JSONException {
        this.batchId = JsonUtils.getStringOr(jsonObject, "batchId");
        this.batchStatus = JsonUtils.getIntOr(jsonObject, "batchStatus");
        this.customerCount = JsonUtils.getIntOr(jsonObject, "customerCount");
        this.mainCustomerId = JsonUtils.getIntOr(jsonObject, "mainCustomerId");
        this.mainCustomerName = JsonUtils.getStringOr(jsonObject, "mainCustomerName");
        this.mainCustomerPhoto = JsonUtils.getStringOr(jsonObject, "mainCustomerPhoto");
    }

    public String getBatchId() {
        return batchId;
    }

    public int getBatchStatus() {
        return batchStatus;
    }

    public int getCustomerCount() {
        return customerCount;
    }

    public int getMainCustomerId() {
        return mainCustomerId;
    }

    public String getMainCustomerName() {
        return mainCustomerName;
    }

    public String getMainCustomerPhoto() {
        return mainCustomerPhoto;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setBatchStatus(int batchStatus) {
        this.batchStatus = batchStatus;
    }

    public void setCustomerCount(int customerCount) {
        this.customerCount = customerCount;
    }

    public void setMainCustomerId(int mainCustomerId) {
        this.mainCustomerId = mainCustomerId;
    }

    public void setMainCustomerName(String mainCustomerName) {
        this.mainCustomerName = mainCustomerName;
    }

    public void setMainCustomerPhoto(String mainCustomerPhoto) {
        this.mainCustomerPhoto = mainCustomerPhoto;
    }
}
