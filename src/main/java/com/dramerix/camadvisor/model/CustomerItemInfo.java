/*
 * Plain Serializable holder for one row of a customer list, carrying customer, sales, status and
 * last-visit values. It has only the implicit no-argument constructor, and every field is filled
 * and read through its own setter and getter. Nothing here derives one field from another or
 * checks a value, so related fields stay in step only if callers set them together.
 */
package com.dramerix.camadvisor.model;

import java.io.Serializable;

public class CustomerItemInfo implements Serializable {
    private int customerId;
    private String customerName;
    private String customerImgUrl;
    /**
     * customerType is an int while customerTypeDesc holds text for it; setCustomerType leaves the
     * description unchanged.
     */
    private int customerType;
    private String customerTypeDesc;
    private int salesId;
    /**
     * salesIdModifyType is an int but its partner salesNameModifyType is a String, so the two are
     * set and compared with different types.
     */
    private int salesIdModifyType;
    private String salesName;
    private String salesNameModifyType;
    /**
     * customerStatus and grade are strings here, unlike the int customerType.
     */
    private String customerStatus;
    private String grade;
    /**
     * A plain int with no bound enforced; a new instance starts at 0.
     */
    private int inCount;
    private String lastBatchId;
    /**
     * lastEntryTime, like lastBatchId above, is kept as a string and never parsed here.
     */
    private String lastEntryTime;
    /**
     * failedReasonType, failedReasonBrand and customerPreference are free text; no list of allowed
     * values is checked.
     */
    private String failedReasonType;
    private String failedReasonBrand;
    private String customerPreference;

    public int getCustomerId() {
        return customerId;
    }

    public String getCustomerImgUrl() {
        return customerImgUrl;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerPreference() {
        return customerPreference;
    }

    public String getCustomerStatus() {
        return customerStatus;
    }

    public int getCustomerType() {
        return customerType;
    }

    public String getCustomerTypeDesc() {
        return customerTypeDesc;
    }

    public String getFailedReasonBrand() {
        return failedReasonBrand;
    }

    public String getFailedReasonType() {
        return failedReasonType;
    }

    public String getGrade() {
        return grade;
    }

    public int getInCount() {
        return inCount;
    }

    public String getLastBatchId() {
        return lastBatchId;
    }

    public String getLastEntryTime() {
        return lastEntryTime;
    }

    public int getSalesId() {
        return salesId;
    }

    public int getSalesIdModifyType() {
        return salesIdModifyType;
    }

    public String getSalesName() {
        return salesName;
    }

    public String getSalesNameModifyType() {
        return salesNameModifyType;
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

    public void setCustomerPreference(String customerPreference) {
        this.customerPreference = customerPreference;
    }

    public void setCustomerStatus(String customerStatus) {
        this.customerStatus = customerStatus;
    }

    public void setCustomerType(int customerType) {
        this.customerType = customerType;
    }

    public void setCustomerTypeDesc(String customerTypeDesc) {
        this.customerTypeDesc = customerTypeDesc;
    }

    public void setFailedReasonBrand(String failedReasonBrand) {
        this.failedReasonBrand = failedReasonBrand;
    }

    public void setFailedReasonType(String failedReasonType) {
        this.failedReasonType = failedReasonType;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setInCount(int inCount) {
        this.inCount = inCount;
    }

    public void setLastBatchId(String lastBatchId) {
        this.lastBatchId = lastBatchId;
    }

    public void setLastEntryTime(String lastEntryTime) {
        this.lastEntryTime = lastEntryTime;
    }

    public void setSalesId(int salesId) {
        this.salesId = salesId;
    }

    public void setSalesIdModifyType(int salesIdModifyType) {
        this.salesIdModifyType = salesIdModifyType;
    }

    public void setSalesName(String salesName) {
        this.salesName = salesName;
    }

    public void setSalesNameModifyType(String salesNameModifyType) {
        this.salesNameModifyType = salesNameModifyType;
    }
}
