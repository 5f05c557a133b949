/*
 * Holds one named metric with a status code, a target value and a reported value; both value
 * getters return BigDecimal.ZERO in place of null.
 */
package com.dramerix.camadvisor.model;

import java.math.BigDecimal;

public class TargetMetric{
	private String name;	
	/**
	 * Left at 0, this equals StaffTargetDailyMetrics.NO_REACH_STANDARD, so an entry whose status
	 * is never set counts as unmet.
	 */
	private int status = 0;
	private BigDecimal target = BigDecimal.ZERO;	//指标值
	private BigDecimal value = BigDecimal.ZERO;//上报值
	public String getName() {
		return name;
	}
	public int getStatus() {
		return status;
	}
	public BigDecimal getTarget() {
		if(target == null){
			return BigDecimal.ZERO;
		}
		return target;
	}
	public BigDecimal getValue() {
		if(value == null){
			return BigDecimal.ZERO;
		}
		return value;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTarget(BigDecimal target) {
		this.target = target;
	}
	public void setValue(BigDecimal value) {
		this.value = value;
	}
}
