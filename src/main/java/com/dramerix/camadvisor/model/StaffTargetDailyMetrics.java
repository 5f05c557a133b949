/*
 * Holds one staff member's reported metrics for a target over a start and end date, with
 * rectification flags and plan text, and derives two results from its TargetMetric list.
 * getNoReachTargetCount counts the entries whose status equals NO_REACH_STANDARD. toHtmlString
 * builds a display line in which only those entries' values are colored. Both walk the same list
 * and return 0 or an empty string when the list is null.
 */
package com.dramerix.camadvisor.model;

import java.math.BigDecimal;
import java.util.List;

//mobile端上报日指标
public class StaffTargetDailyMetrics {
	
	//上报指标状态  达标
	public static final int PASS = 1;	
	//上报指标状态  未达标
	public static final int NO_REACH_STANDARD = 0;	
	//上报指标状态  良好
	public static final int GOOD = 2;
	
	//未确认整改
	public static final int NO_CONFIRM_RECTIFY = 0;	
	
	private int id = 0;
	private int targetId = 0;
	private int staffId = 0;
	private String createDt;
	private String updateDt;
	private String startDate;
	private String endDate;
	/**
	 * The three rectification flags are plain ints starting at 0; for isConfirmRectify that start
	 * value equals NO_CONFIRM_RECTIFY.
	 */
	private int needRectify = 0;	
	private String rectifyPlan;
	private int isConfirmRectify = 0;
	private int needWriteRectifyPlan = 0;
	private String staffName;
		
	/**
	 * May stay null; both derived methods check for that before iterating.
	 */
	private List<TargetMetric> targetMetrics;
	
	public String getCreateDt() {
		return createDt;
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
	 * Only status 0 is counted, so PASS, GOOD and any other code are skipped; statuses 0, 1, 0, 2
	 * give a count of 2.
	 */
	public int getNoReachTargetCount() {
		int count = 0;
		if(targetMetrics!= null){
			for(TargetMetric t :  targetMetrics){
				if(t.getStatus() == NO_REACH_STANDARD){
					count = count + 1;
				}
			}
		}
		return count;
	}
	
	public String getRectifyPlan() {
		return rectifyPlan;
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
	public int getTargetId() {
		return targetId;
	}
	public List<TargetMetric> getTargetMetrics() {
		return targetMetrics;
	}
	public String getUpdateDt() {
		return updateDt;
	}
	public void setCreateDt(String createDt) {
		this.createDt = createDt;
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
	public void setStaffId(int staffId) {
		this.staffId = staffId;
	}
	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}
	public void setTargetMetrics(List<TargetMetric> targetMetrics) {
		this.targetMetrics = targetMetrics;
	}
	public void setUpdateDt(String updateDt) {
		this.updateDt = updateDt;
	}
	
	/**
	 * Every entry, the last one included, ends with the separator. Metrics A (status 0, value 5)
	 * and B (status 1, value 8) give "A：<font color=#EC6A68>5</font>、B：8、". A null name is
	 * appended as the text null.
	 */
	public String toHtmlString(){
		StringBuilder builder = new StringBuilder();
		if(targetMetrics != null){
			for(TargetMetric t : targetMetrics){
				builder.append(t.getName() +"：");
				builder.append(valueHtmlDesc(t.getStatus(), t.getValue()));
				builder.append("、");
			}
		}
		return builder.toString();
	}
	
	// 未达标的值以红色显示
	private String valueHtmlDesc(int status, BigDecimal value){
		StringBuilder builder = new StringBuilder();
		if(status == NO_REACH_STANDARD){
			builder.append("<font color=#EC6A68>");
			builder.append(value);
			builder.append("</font>");
		}else{
			builder.append(value);
		}
		return builder.toString();
	}

}
