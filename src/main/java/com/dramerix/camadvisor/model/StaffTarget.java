/*
 * Staff target settings for a period: counts, reception minutes, info score, status, and the staff
 * and store it applies to. The getters for the count fields, the score and the status return 0
 * when the boxed field is null, so callers can unbox them without a null check. id, staffId and
 * the string fields have no such fallback and may return null, and storeId is a primitive that
 * reads 0 until set. staffIds sits alongside staffId as a separate string field; nothing here ties
 * the two together.
 */
package com.dramerix.camadvisor.model;

public class StaffTarget {

    /**
     * Boxed so an unset target can be told apart from zero here, while the getter hides that
     * difference from callers.
     */
    private Integer acceptMins;//入店接待时间，分钟
    private Integer acceptNum;//入店接待数量
    private String createDt;//创建日期
    private Integer customerInfoScore;//客户资料完整度
    private String endDate;//截止日期
    private Integer id;//主键
    private Integer reserveNum;//到店预约量
    private Integer returnNum;//回访量
    private Integer staffId;//员工id
    private String staffIds;//员工ids
    private String staffName;//员工姓名
    private String startDate;//开始日期
    private Integer status;//状态(0、禁用；1、启用)
    private int storeId; //门店id
    private Integer testDriveNum;//试驾数量
    private String updateDt;//更新日期

    /**
     * Null reads as 0, so an unset reception time looks the same as a target of zero minutes.
     */
    public Integer getAcceptMins() {
        if (acceptMins == null) {
            return 0;
        } else {
            return acceptMins;
        }
    }

    public Integer getAcceptNum() {
        if (acceptNum == null) {
            return 0;
        } else {
            return acceptNum;
        }
    }

    public String getCreateDt() {
        return createDt;
    }

    public Integer getCustomerInfoScore() {
        if (customerInfoScore == null) {
            return 0;
        } else {
            return customerInfoScore;
        }
    }

    public String getEndDate() {
        return endDate;
    }

    public Integer getId() {
        return id;
    }

    public Integer getReserveNum() {
        if (reserveNum == null) {
            return 0;
        } else {
            return reserveNum;
        }
    }

    public Integer getReturnNum() {
        if (returnNum == null) {
            return 0;
        } else {
            return returnNum;
        }
    }

    /**
     * No null fallback here, unlike the count getters; unboxing the result into an int throws if
     * staffId was never set.
     */
    public Integer getStaffId() {
        return staffId;
    }

    public String getStaffIds() {
        return staffIds;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * A null status reads as 0, which by the field comment means disabled, so an unset target
     * counts as disabled.
     */
    public Integer getStatus() {
        if (status == null) {
            return 0;
        } else {
            return status;
        }
    }

    /**
     * Primitive int, so it reads 0 until setStoreId is called.
     */
    public int getStoreId() {
        return storeId;
    }

    public Integer getTestDriveNum() {
        if (testDriveNum == null) {
            return 0;
        } else {
            return testDriveNum;
        }
    }

    public String getUpdateDt() {
        return updateDt;
    }

    public void setAcceptMins(Integer acceptMins) {
        this.acceptMins = acceptMins;
    }

    public void setAcceptNum(Integer acceptNum) {
        this.acceptNum = acceptNum;
    }

    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }

    public void setCustomerInfoScore(Integer customerInfoScore) {
        this.customerInfoScore = customerInfoScore;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setReserveNum(Integer reserveNum) {
        this.reserveNum = reserveNum;
    }

    public void setReturnNum(Integer returnNum) {
        this.returnNum = returnNum;
    }

    public void setStaffId(Integer staffId) {
        this.staffId = staffId;
    }

    public void setStaffIds(String staffIds) {
        this.staffIds = staffIds;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public void setTestDriveNum(Integer testDriveNum) {
        this.testDriveNum = testDriveNum;
    }

    public void setUpdateDt(String updateDt) {
        this.updateDt = updateDt;
    }

}
