/*
 * Holds one customer's entry in a batch, and orders customers by today's arrival text. It is
 * filled either from a JSON object by the second constructor or field by field through setters.
 * The JSON constructor fills seven of the eleven fields through JsonUtils, and the other four stay
 * null or zero until a setter runs. compareTo reads only todayComeAt, so changing any other field
 * does not move an entry in a sorted order.
 */
package com.dramerix.camadvisor.model;

import com.dramerix.camadvisor.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comparable is implemented raw, so compareTo takes Object and checks the type itself; the
 * annotation silences the raw-type warning.
 */
@SuppressWarnings("rawtypes")
public class BatchCustomerInfo implements Serializable, Comparable {
    private String batchId;
    private int customerId;
    private String customerName;
    private String photo;
    private String lastComeAt;
    private String todayComeAt;
    /**
     * This field and the three ints below are not read by the JSON constructor, so they stay null
     * and 0 there unless a setter fills them.
     */
    private String headerDesc;
    private int accumulatedNumOfShopkeeper;
    private int salesId;
    private int headerId;
    /**
     * Filled from the JSON key "valid", not "isValid", with false passed to getBooleanOr as the
     * fallback; its setter is setIsValid.
     */
    private boolean isValid;

    public BatchCustomerInfo() {
    }

    public BatchCustomerInfo(JSONObject jsonObject) throws JSONException {
        this.batchId = JsonUtils.getStringOr(jsonObject, "batchId");
        this.customerId = JsonUtils.getIntOr(jsonObject, "customerId");
        this.customerName = JsonUtils.getStringOr(jsonObject, "customerName");
        this.photo = JsonUtils.getStringOr(jsonObject, "photo");
        this.isValid = JsonUtils.getBooleanOr(jsonObject, "valid", false);
        this.lastComeAt = JsonUtils.getStringOr(jsonObject, "lastComeAt");
        this.todayComeAt = JsonUtils.getStringOr(jsonObject, "todayComeAt");
    }

    @Override
    public int compareTo(Object another) {
        // -1 is returned when the argument is not a BatchCustomerInfo. A customer with no
        // todayComeAt sorts after those with one, and two without are equal.
        int comeAt2Val = -1;
        if (another instanceof BatchCustomerInfo) {
            BatchCustomerInfo info = (BatchCustomerInfo) another;
            if (this.todayComeAt == null || info.getTodayComeAt() == null) {
                comeAt2Val = Boolean.compare(this.todayComeAt == null, info.getTodayComeAt() == null);
            } else {
                // With both values present, the argument's value is compared against this one,
                // which reverses plain String order so greater text sorts first. For example, this
                // "09:00" against another "10:30" gives a positive result, so this entry goes
                // after it. The order is textual.
                comeAt2Val = info.getTodayComeAt().compareTo(this.todayComeAt);
            }
        }
        return comeAt2Val;
    }

    public int getAccumulatedNumOfShopkeeper() {
        return accumulatedNumOfShopkeeper;
    }

    public String getBatchId() {
        return batchId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getHeaderDesc() {
        return headerDesc;
    }

    public int getHeaderId() {
        return headerId;
    }

    public String getLastComeAt() {
        return lastComeAt;
    }

    public String getPhoto() {
        return photo;
    }

    public int getSalesId() {
        return salesId;
    }

    public String getTodayComeAt() {
        return todayComeAt;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setAccumulatedNumOfShopkeeper(int accumulatedNumOfShopkeeper) {
        this.accumulatedNumOfShopkeeper = accumulatedNumOfShopkeeper;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setHeaderDesc(String headerDesc) {
        this.headerDesc = headerDesc;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    public void setLastComeAt(String lastCameAt) {
        this.lastComeAt = lastCameAt;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSalesId(int salesId) {
        this.salesId = salesId;
    }

    public void setTodayComeAt(String todayCameAt) {
        this.todayComeAt = todayCameAt;
    }
}
