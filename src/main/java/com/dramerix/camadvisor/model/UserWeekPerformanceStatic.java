/*
 * Holds one user's weekly statistics: a total and a maximum for each of ten metrics, total and
 * maximum performance scores, and last week's score, rank and rank description. Values arrive only
 * through setters, and the class computes nothing. Every getter except getLastWeekRankDesc
 * replaces null with a zero of its own type: 0, 0L or BigDecimal.ZERO.
 */
package com.dramerix.camadvisor.model;

import java.math.BigDecimal;

public class UserWeekPerformanceStatic {
	/**
	 * Boxed fields let a data source leave any value null; the getters below hide that.
	 */
	private Integer userId;
	/**
	 * employeeDays and the service time pair are Long while the other counts are Integer, so only
	 * those three can hold values beyond the int range.
	 */
	private Long employeeDays;
	private Long totalServiceTime;
	private Integer totalReturnVisitNum;
	private Integer totalServiceCustomerNum;
	private Integer totalTestDriveNum;
	private Integer totalCustomerInfoScore;
	private Integer totalDealNum;
	private Integer totalHaveInfoNum;
	private Integer totalInMoreTwiceNum;
	private Integer totalServiceCustomerCount;
	private Integer totalReturnVisitTime;
	private Long maxServiceTime;
	private Integer maxReturnVisitNum;
	private Integer maxServiceCustomerNum;
	private Integer maxTestDriveNum;
	private Integer maxCustomerInfoScore;
	private Integer maxDealNum;
	private Integer maxInMoreTwiceNum;
	private Integer maxHaveInfoNum;
	private Integer maxServiceCustomerCount;
	private Integer maxReturnVisitTime;
	/**
	 * Scores and rank use BigDecimal, so they keep exact decimal fractions.
	 */
	private BigDecimal totalPerformanceScore;
	private BigDecimal maxPerformanceScore;
	private BigDecimal lastWeekScore;
	/**
	 * Rank is a BigDecimal rather than an integer, so a fractional rank value can be stored.
	 */
	private BigDecimal lastWeekRank;
	/**
	 * This is the one field with no zero fallback, so its getter can return null.
	 */
	private String lastWeekRankDesc;

	
	/**
	 * A user with no employeeDays set reads as 0 days, not null.
	 */
	public Long getEmployeeDays() {
		if(employeeDays==null){
			return 0l;
		}
		return employeeDays;
	}
	
	/**
	 * When no rank is stored this reads as BigDecimal.ZERO, so a missing rank looks the same as an
	 * explicit rank of 0.
	 */
	public BigDecimal getLastWeekRank() {
		if(lastWeekRank==null){
			return BigDecimal.ZERO;
		}
		return lastWeekRank;
	}
	public String getLastWeekRankDesc() {
		return lastWeekRankDesc;
	}
	/**
	 * The score uses the same fallback: null becomes the shared BigDecimal.ZERO constant.
	 */
	public BigDecimal getLastWeekScore() {
		if(lastWeekScore==null){
			return BigDecimal.ZERO;
		}
		return lastWeekScore;
	}
	/**
	 * Integer getters box the int literal 0, so a maximum that was never set reads as 0.
	 */
	public Integer getMaxCustomerInfoScore() {
		if(maxCustomerInfoScore==null){
			return  0;
		}
		return maxCustomerInfoScore;
	}
	public Integer getMaxDealNum() {
		if(maxDealNum==null){
			return   0;
		}
		return maxDealNum;
	}
	public Integer getMaxHaveInfoNum() {
		if(maxHaveInfoNum==null){
			return   0;
		}
		return maxHaveInfoNum;
	}
	public Integer getMaxInMoreTwiceNum() {
		if(maxInMoreTwiceNum==null){
			return  0;
		}
		return maxInMoreTwiceNum;
	}
	/**
	 * With both score fields unset, the total and the maximum both read as zero.
	 */
	public BigDecimal getMaxPerformanceScore() {
		if(maxPerformanceScore==null){
			return BigDecimal.ZERO;
		}
		return maxPerformanceScore;
	}
	public Integer getMaxReturnVisitNum() {
		if(maxReturnVisitNum==null){
			return  0;
		}
		return maxReturnVisitNum;
	}
	public Integer getMaxReturnVisitTime() {
		if(maxReturnVisitTime==null){
			return   0;
		}
		return maxReturnVisitTime;
	}
	public Integer getMaxServiceCustomerCount() {
		if(maxServiceCustomerCount==null){
			return  0;
		}
		return maxServiceCustomerCount;
	}
	public Integer getMaxServiceCustomerNum() {
		if(maxServiceCustomerNum==null){
			return  0;
		}
		return maxServiceCustomerNum;
	}
	/**
	 * Long getters need the 0l literal, since an int literal cannot box to Long.
	 */
	public Long getMaxServiceTime() {
		if(maxServiceTime==null){
			return   0l;
		}
		return maxServiceTime;
	}
	public Integer getMaxTestDriveNum() {
		if(maxTestDriveNum==null){
			return   0;
		}
		return maxTestDriveNum;
	}
	public Integer getTotalCustomerInfoScore() {
		if(totalCustomerInfoScore==null){
			return   0;
		}
		return totalCustomerInfoScore;
	}
	public Integer getTotalDealNum() {
		if(totalDealNum==null){
			return   0;
		}
		return totalDealNum;
	}
	public Integer getTotalHaveInfoNum() {
		if(totalHaveInfoNum==null){
			return  0;
		}
		return totalHaveInfoNum;
	}
	public Integer getTotalInMoreTwiceNum() {
		if(totalInMoreTwiceNum==null){
			return  0;
		}
		return totalInMoreTwiceNum;
	}
	/**
	 * Unset, this reads as BigDecimal.ZERO, the same as maxPerformanceScore.
	 */
	public BigDecimal getTotalPerformanceScore() {
		if(totalPerformanceScore==null){
			return BigDecimal.ZERO;
		}
		return totalPerformanceScore;
	}
	public Integer getTotalReturnVisitNum() {
		if(totalReturnVisitNum==null){
			return   0;
		}
		return totalReturnVisitNum;
	}
	public Integer getTotalReturnVisitTime() {
		if(totalReturnVisitTime==null){
			return   0;
		}
		return totalReturnVisitTime;
	}
	public Integer getTotalServiceCustomerCount() {
		if(totalServiceCustomerCount==null){
			return  0;
		}
		return totalServiceCustomerCount;
	}
	public Integer getTotalServiceCustomerNum() {
		if(totalServiceCustomerNum==null){
			return  0;
		}
		return totalServiceCustomerNum;
	}
	public Long getTotalServiceTime() {
		if(totalServiceTime==null){
			return  0l;
		}
		return totalServiceTime;
	}
	public Integer getTotalTestDriveNum() {
		if(totalTestDriveNum==null){
			return   0;
		}
		return totalTestDriveNum;
	}
	/**
	 * A missing userId reads as 0.
	 */
	public Integer getUserId() {
		if(userId==null){
			return   0;
		}
		return userId;
	}
	/**
	 * Setters accept null and store it; only the getters substitute zero.
	 */
	public void setEmployeeDays(Long employeeDays) {
		this.employeeDays = employeeDays;
	}
	/**
	 * Stores the rank as given; nothing checks it against the score.
	 */
	public void setLastWeekRank(BigDecimal lastWeekRank) {
		this.lastWeekRank = lastWeekRank;
	}
	public void setLastWeekRankDesc(String lastWeekRankDesc) {
		this.lastWeekRankDesc = lastWeekRankDesc;
	}
	public void setLastWeekScore(BigDecimal lastWeekScore) {
		this.lastWeekScore = lastWeekScore;
	}
	public void setMaxCustomerInfoScore(Integer maxCustomerInfoScore) {
		this.maxCustomerInfoScore = maxCustomerInfoScore;
	}
	public void setMaxDealNum(Integer maxDealNum) {
		this.maxDealNum = maxDealNum;
	}
	public void setMaxHaveInfoNum(Integer maxHaveInfoNum) {
		this.maxHaveInfoNum = maxHaveInfoNum;
	}
	public void setMaxInMoreTwiceNum(Integer maxInMoreTwiceNum) {
		this.maxInMoreTwiceNum = maxInMoreTwiceNum;
	}
	public void setMaxPerformanceScore(BigDecimal maxPerformanceScore) {
		this.maxPerformanceScore = maxPerformanceScore;
	}
	public void setMaxReturnVisitNum(Integer maxReturnVisitNum) {
		this.maxReturnVisitNum = maxReturnVisitNum;
	}
	public void setMaxReturnVisitTime(Integer maxReturnVisitTime) {
		this.maxReturnVisitTime = maxReturnVisitTime;
	}
	public void setMaxServiceCustomerCount(Integer maxServiceCustomerCount) {
		this.maxServiceCustomerCount = maxServiceCustomerCount;
	}
	public void setMaxServiceCustomerNum(Integer maxServiceCustomerNum) {
		this.maxServiceCustomerNum = maxServiceCustomerNum;
	}
	public void setMaxServiceTime(Long maxServiceTime) {
		this.maxServiceTime = maxServiceTime;
	}
	public void setMaxTestDriveNum(Integer maxTestDriveNum) {
		this.maxTestDriveNum = maxTestDriveNum;
	}
	public void setTotalCustomerInfoScore(Integer totalCustomerInfoScore) {
		this.totalCustomerInfoScore = totalCustomerInfoScore;
	}
	public void setTotalDealNum(Integer totalDealNum) {
		this.totalDealNum = totalDealNum;
	}
	public void setTotalHaveInfoNum(Integer totalHaveInfoNum) {
		this.totalHaveInfoNum = totalHaveInfoNum;
	}
	public void setTotalInMoreTwiceNum(Integer totalInMoreTwiceNum) {
		this.totalInMoreTwiceNum = totalInMoreTwiceNum;
	}
	/**
	 * No relation between the total and maximum score is enforced here, and either can be set on
	 * its own.
	 */
	public void setTotalPerformanceScore(BigDecimal totalPerformanceScore) {
		this.totalPerformanceScore = totalPerformanceScore;
	}
	public void setTotalReturnVisitNum(Integer totalReturnVisitNum) {
		this.totalReturnVisitNum = totalReturnVisitNum;
	}
	public void setTotalReturnVisitTime(Integer totalReturnVisitTime) {
		this.totalReturnVisitTime = totalReturnVisitTime;
	}
	public void setTotalServiceCustomerCount(Integer totalServiceCustomerCount) {
		this.totalServiceCustomerCount = totalServiceCustomerCount;
	}
	public void setTotalServiceCustomerNum(Integer totalServiceCustomerNum) {
		this.totalServiceCustomerNum = totalServiceCustomerNum;
	}
	public void setTotalServiceTime(Long totalServiceTime) {
		this.totalServiceTime = totalServiceTime;
	}
	public void setTotalTestDriveNum(Integer totalTestDriveNum) {
		this.totalTestDriveNum = totalTestDriveNum;
	}
	/**
	 * Passing null leaves getUserId reporting 0.
	 */
	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	
	
	
}
