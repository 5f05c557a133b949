/*
 * Holds one service log entry, which the second constructor reads from JSON and toJSONObject
 * writes back. The no-argument constructor lets callers fill it through setters instead.
 */
package com.dramerix.camadvisor.model;

import com.dramerix.camadvisor.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceLog implements Serializable {
    private int id;
    private int customerId;
    private String customerPhoto;
    private String batchId;

    public CustomerServiceLog() {
    }

    public CustomerServiceLog(JSONObject jsonObject) throws JSONException {
        this.id = JsonUtils.getIntOr(jsonObject, "id");
        this.customerId = JsonUtils.getIntOr(jsonObject, "customerId");
        this.customerPhoto = JsonUtils.getStringOr(jsonObject, "customerPhoto");
        this.batchId = JsonUtils.getStringOr(jsonObject, "batchId");
    }

    public String getBatchId() {
        return batchId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerPhoto() {
        return customerPhoto;
    }

    public int getId() {
        return id;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setCustomerPhoto(String customerPhoto) {
        this.customerPhoto = customerPhoto;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Writes only id, customerId and batchId; customerPhoto is read by the JSON constructor but
     * not written here. org.json's put removes the key when the value is null, so a null batchId
     * leaves that key out.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("customerId", customerId);
        jsonObject.put("batchId", batchId);
        return jsonObject;
    }
}
