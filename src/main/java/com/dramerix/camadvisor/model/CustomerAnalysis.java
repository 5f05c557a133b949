/*
 * Holds one customer's analysis row read from a JSON object. The constructor copies all twelve
 * fields from keys of the same names through JsonUtils, and setters can change them afterwards.
 * Customer, sales and last-visit data sit beside five int indicators. None of the values is
 * computed or checked here, and there is no no-argument constructor.
 */
package com.dramerix.camadvisor.model;

import com.dramerix.camadvisor.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerAnalysis {
    private int customerId;
    private String customerName;
    private String customerImgUrl;

    /**
     * The sales pair is read apart from the customer fields; setSalesId does not update salesName,
     * so a caller that reassigns one sets both.
     */
    private int salesId;
    private String salesName;

    /**
     * lastAccessTime stays the raw JSON string and is never parsed into a date here; lastBatchId
     * is text while customerId is an int.
     */
    private String lastAccessTime;
    private String lastBatchId;

    /**
     * These five indicators hold whatever ints getIntOr returns for their keys; the class gives
     * them no range and keeps no mark of whether a key was absent.
     */
    private int noLeftContact;
    private int lastStayShort;
    private int avgIntervalShort;
    private int multiAccess;
    private int outDays;

    /**
     * Declares JSONException, so callers building rows must catch it or pass it on.
     */
    public CustomerAnalysis(JSONObject jsonObject) throws JSONException {
        this.customerId = JsonUtils.getIntOr(jsonObject, "customerId");
        this.customerName = JsonUtils.getStringOr(jsonObject, "customerName");
        this.customerImgUrl = JsonUtils.getStringOr(jsonObject, "customerImgUrl");

        this.salesId = JsonUtils.getIntOr(jsonObject, "salesId");
        this.salesName = JsonUtils.getStringOr(jsonObject, "salesName");

        this.lastAccessTime = JsonUtils.getStringOr(jsonObject, "lastAccessTime");
        this.lastBatchId = JsonUtils.getStringOr(jsonObject, "lastBatchId");

        this.noLeftContact = JsonUtils.getIntOr(jsonObject, "noLeftContact");
        this.lastStayShort = JsonUtils.getIntOr(jsonObject, "lastStayShort");
        this.avgIntervalShort = JsonUtils.getIntOr(jsonObject, "avgIntervalShort");
        this.multiAccess = JsonUtils.getIntOr(jsonObject, "multiAccess");
        this.outDays = JsonUtils.getIntOr(jsonObject, "outDays");

    }

    public int getAvgIntervalShort() {
        return avgIntervalShort;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerImgUrl() {
        return customerImgUrl;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getLastAccessTime() {
        return lastAccessTime;
    }

    public String getLastBatchId() {
        return lastBatchId;
    }

    public int getLastStayShort() {
        return lastStayShort;
    }

    public int getMultiAccess() {
        return multiAccess;
    }

    public int getNoLeftContact() {
        return noLeftContact;
    }

    public int getOutDays() {
        return outDays;
    }

    public int getSalesId() {
        return salesId;
    }

    public String getSalesName() {
        return salesName;
    }

    public void setAvgIntervalShort(int avgIntervalShort) {
        this.avgIntervalShort = avgIntervalShort;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setCustomerImgUrl(String customerImgUrl) {
        this.customerImgUrl = customerImgUrl;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setLastAccessTime(String lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public void setLastBatchId(String lastBatchId) {
        this.lastBatchId = lastBatchId;
    }

    public void setLastStayShort(int lastStayShort) {
        this.lastStayShort = lastStayShort;
    }

    public void setMultiAccess(int multiAccess) {
        this.multiAccess = multiAccess;
    }

    public void setNoLeftContact(int noLeftContact) {
        this.noLeftContact = noLeftContact;
    }

    public void setOutDays(int outDays) {
        this.outDays = outDays;
    }

    public void setSalesId(int salesId) {
        this.salesId = salesId;
    }

    public void setSalesName(String salesName) {
        this.salesName = salesName;
    }

}
