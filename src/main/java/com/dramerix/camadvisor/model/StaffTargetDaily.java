/*
 * One staff member's daily results against targets: six measured values, each paired with a status
 * flag where 0 means not reached, plus rectification fields. getNoReachTargetCount counts how many
 * of the six flags are 0, and toHtmlString lists the six values under Chinese labels, joined by
 * "、", with each missed value wrapped in a red font tag. All numeric fields are primitives, so a
 * freshly constructed instance has every flag at 0 and reports all six targets as missed until
 * real flags are set.
 */
package com.dramerix.camadvisor.model;

/**
 * 描述：员工每日目标实体
 */
public class StaffTargetDaily {

    /**
     * GOOD and PASS both count as reached; only a status equal to NO_REACH_STANDARD is treated as
     * missed.
     */
    public static final int GOOD = 2;
    public static final int PASS = 1;
    public static final int NO_REACH_STANDARD = 0;
    /**
     * Shares the value 0 with NO_REACH_STANDARD, so the two constants cannot be told apart by
     * value.
     */
    public static final int NO_CONFIRM_RECTIFY = 0;

    private int acceptMins;//入店接待时间，分钟
    private int acceptNum;//入店接待数量
    private int acceptStatus;//入店接待数量达成状态，0（未达成）1（达成）
    private int acceptTimeStatus;//入店接待时间达成状态，0（未达成）1（达成）
    private String createDt;//创建日期
    private int customerInfoScore;//客户资料完整度
    private int customerInfoStatus;//客户资料完整度达成状态，0（未达成）1（达成）
    private String endDate;//截止日期
    /**
     * Primary key of this daily row; targetId below is a separate field.
     */
    private int id;
    private int isConfirmRectify; //是否确认整改追踪
    private int needRectify; //是否需要整改
    private int needWriteRectifyPlan;   //是否需要填写整改计划
    private String rectifyPlan;     //整改计划
    private int reserveNum;//到店预约量
    private int reserveStaus;//到店预约量达成状态，0（未达成）1（达成）
    private int returnNum;//回访量
    private int returnStatus;//回访量达成状态，0（未达成）1（达成）
    private int staffId;//员工id
    private String staffName;//员工姓名
    private String startDate;//开始日期
    private int status;//状态(0、禁用；1、启用)
    private int targetId;
    private int testDriveNum;//试驾数量
    private int testDriveStatus;        //达成情况:0=未达成,1=达成
    private String updateDt;//更新日期


    public StaffTargetDaily() {
    }

    /**
     * Wraps the value in a red font tag only when status is 0; any other status, including PASS or
     * GOOD, gives the bare number. E.g. (0, 3) gives <font color=#EC6A68>3</font>, and (1, 3)
     * gives 3.
     */
    private String valueHtmlDesc(int status, int value) {

        StringBuilder sb = new StringBuilder();

        if (status == NO_REACH_STANDARD) {
            sb.append("<font color=#EC6A68>").append(value).append("</font>");
        } else {
            sb.append(value);
        }

        return sb.toString();

    }

    public int getAcceptMins() {
        return acceptMins;
    }

    public int getAcceptNum() {
        return acceptNum;
    }

    public int getAcceptStatus() {
        return acceptStatus;
    }

    public int getAcceptTimeStatus() {
        return acceptTimeStatus;
    }

    public String getCreateDt() {
        return createDt;
    }

    public int getCustomerInfoScore() {
        return customerInfoScore;
    }

    public int getCustomerInfoStatus() {
        return customerInfoStatus;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getId() {
        return id;
    }

    public int getIsConfirmRectify() {
        return isConfirmRectify;
    }

    public int getNeedRectify() {
        return needRectify;
    }

    public int getNeedWriteRectifyPlan() {
        return needWriteRectifyPlan;
    }

    /**
     * @return 获取未达成的指标数
     */
    public int getNoReachTargetCount() {
        // Checks the six status flags; the result is always between 0 and 6, and a default
        // instance gives 6 because every flag starts at 0.
        int num = getAcceptStatus() == NO_REACH_STANDARD ? 1 : 0;
        if (getReserveStaus() == NO_REACH_STANDARD)
            num++;
        if (getReturnStatus() == NO_REACH_STANDARD)
            num++;
        if (getAcceptTimeStatus() == NO_REACH_STANDARD)
            num++;
        if (getTestDriveStatus() == NO_REACH_STANDARD)
            num++;
        if (getCustomerInfoStatus() == NO_REACH_STANDARD)
            num++;

        return num;
    }

    public String getRectifyPlan() {
        return rectifyPlan;
    }

    public int getReserveNum() {
        return reserveNum;
    }

    public int getReserveStaus() {
        return reserveStaus;
    }

    public int getReturnNum() {
        return returnNum;
    }

    public int getReturnStatus() {
        return returnStatus;
    }

    public int getStaffId() {
        return staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getStatus() {
        return status;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getTestDriveNum() {
        return testDriveNum;
    }

    public int getTestDriveStatus() {
        return testDriveStatus;
    }

    public String getUpdateDt() {
        return updateDt;
    }

    public void setAcceptMins(int acceptMins) {
        this.acceptMins = acceptMins;
    }

    public void setAcceptNum(int acceptNum) {
        this.acceptNum = acceptNum;
    }


    public void setAcceptStatus(int acceptStatus) {
        this.acceptStatus = acceptStatus;
    }

    public void setAcceptTimeStatus(int acceptTimeStatus) {
        this.acceptTimeStatus = acceptTimeStatus;
    }

    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }

    public void setCustomerInfoScore(int customerInfoScore) {
        this.customerInfoScore = customerInfoScore;
    }

    public void setCustomerInfoStatus(int customerInfoStatus) {
        this.customerInfoStatus = customerInfoStatus;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsConfirmRectify(int isConfirmRectify) {
        this.isConfirmRectify = isConfirmRectify;
    }

    public void setNeedRectify(int needRectify) {
        this.needRectify = needRectify;
    }

    public void setNeedWriteRectifyPlan(int needWriteRectifyPlan) {
        this.needWriteRectifyPlan = needWriteRectifyPlan;
    }

    public void setRectifyPlan(String rectifyPlan) {
        this.rectifyPlan = rectifyPlan;
    }

    public void setReserveNum(int reserveNum) {
        this.reserveNum = reserveNum;
    }

    public void setReserveStaus(int reserveStaus) {
        this.reserveStaus = reserveStaus;
    }

    public void setReturnNum(int returnNum) {
        this.returnNum = returnNum;
    }

    public void setReturnStatus(int returnStatus) {
        this.returnStatus = returnStatus;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public void setTestDriveNum(int testDriveNum) {
        this.testDriveNum = testDriveNum;
    }

    public void setTestDriveStatus(int testDriveStatus) {
        this.testDriveStatus = testDriveStatus;
    }

    public void setUpdateDt(String updateDt) {
        this.updateDt = updateDt;
    }

    /**
     * Each label pairs a status flag with its own value field; the reserve-visit label uses
     * reserveStaus with reserveNum. E.g. acceptStatus 0 and acceptNum 3 begin the string with
     * 接待量：<font color=#EC6A68>3</font>, then 、 and the next item. Keep each status and value pair
     * in step if you reorder or add items.
     */
    public String toHtmlString() {

        StringBuilder sb = new StringBuilder();
        sb.append("接待量：").append(valueHtmlDesc(getAcceptStatus(), getAcceptNum()))
                .append("、").append("留档量：").append(valueHtmlDesc(getReserveStaus(), getReserveNum()))
                .append("、").append("回访量：").append(valueHtmlDesc(getReturnStatus(), getReturnNum()))
                .append("、").append("接待时长：").append(valueHtmlDesc(getAcceptTimeStatus(), getAcceptMins()))
                .append("、").append("试驾数：").append(valueHtmlDesc(getTestDriveStatus(), getTestDriveNum()))
                .append("、").append("客情记录：").append(valueHtmlDesc(getCustomerInfoStatus(), getCustomerInfoScore()));

        return sb.toString();
    }
}
