/*
 * Holds one user's performance figures for the period named by performanceTime: customer, visit,
 * deal and test drive counts, service and return visit times, call and wechat customer counts,
 * information scores and a status. Fields are boxed so they can be left null. Each numeric getter
 * returns zero in place of null, so callers can do arithmetic on the results without null checks.
 * Only the two string getters can return null.
 */
package com.dramerix.camadvisor.model;

public class UserPerformance {
	/**
	 * Setters store whatever they receive, null included; the null-to-zero step happens only on
	 * read.
	 */
	private Long id;
	private Integer userId;
	private String performanceTime;
	private Long customerNum;
	private Long returnVisit;
	private Long dealNum;
	private Long testDriveNum;
	private Long serviceTime;
	private String createTime;
	private Long returnVisitTime;
	private Integer callCustomerNums;
	private Integer wechatCustomerNums;
	private Long collectInfoScore;
	private Integer status;
	private Long totalCollectInfoScore;
	private Long haveInfoNum;
	private Long inMoreTwiceNum;
	private Long serviceCustomerCount;
	private Long serviceCustomerNum;
	
	
	/**
	 * Because null and a stored 0 both come back as 0, these getters cannot tell a missing figure
	 * from a real zero.
	 */
	public Integer getCallCustomerNums() {
		if(callCustomerNums==null){
			return 0;
		}
		return callCustomerNums;
	}

	public Long getCollectInfoScore() {
		if(collectInfoScore==null){
			// The long literal 0l is required here, because Java will not box an int literal into
			// a Long return type.
			return 0l;
		}
		return collectInfoScore;
	}

	public String getCreateTime() {
		return createTime;
	}

	public Long getCustomerNum() {
	    if(customerNum==null){
	        return 0l;
	    }
		return customerNum;
	}

	public Long getDealNum() {
		if(dealNum==null){
			return 0l;
		}
		return dealNum;
	}

	public Long getHaveInfoNum() {
		if(haveInfoNum==null){
			return 0l;
		}
		return haveInfoNum;
	}

	/**
	 * An id that was never set reads as 0.
	 */
	public Long getId() {
		if(id==null){
			return 0l;
		}
		return id;
	}

	public Long getInMoreTwiceNum() {
		if(inMoreTwiceNum==null){
			return 0l;
		}
		return inMoreTwiceNum;
	}

	/**
	 * Returned as stored, so unlike the numeric getters this may be null.
	 */
	public String getPerformanceTime() {
		return performanceTime;
	}

	public Long getReturnVisit() {
		if(returnVisit==null){
			return 0l;
		}
		return returnVisit;
	}

	public Long getReturnVisitTime() {
		if(returnVisitTime==null){
			return 0l;
		}
		return returnVisitTime;
	}

	public Long getServiceCustomerCount() {
		if(serviceCustomerCount==null){
			return 0l;
		}
		return serviceCustomerCount;
	}

	public Long getServiceCustomerNum() {
		if(serviceCustomerNum==null){
			return 0l;
		}
		return serviceCustomerNum;
	}

	/**
	 * A null service time reads as 0L; this class does not fix its unit.
	 */
	public Long getServiceTime() {
		if(serviceTime==null){
			return 0l;
		}
		return serviceTime;
	}

	/**
	 * A null status reads as 0.
	 */
	public Integer getStatus() {
		if(status==null){
			return 0;
		}
		return status;
	}

	public Long getTestDriveNum() {
		if(testDriveNum==null){
			return 0l;
		}
		return testDriveNum;
	}

	public Long getTotalCollectInfoScore() {
		if(totalCollectInfoScore==null){
			return 0l;
		}
		return totalCollectInfoScore;
	}

	public Integer getUserId() {
		if(userId==null){
			return 0;
		}
		return userId;
	}

	public Integer getWechatCustomerNums() {
		if(wechatCustomerNums==null){
			return 0;
		}
		return wechatCustomerNums;
	}

	public void setCallCustomerNums(Integer callCustomerNums) {
		this.callCustomerNums = callCustomerNums;
	}

	public void setCollectInfoScore(Long collectInfoScore) {
		this.collectInfoScore = collectInfoScore;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setCustomerNum(Long customerNum) {
		this.customerNum = customerNum;
	}

	public void setDealNum(Long dealNum) {
		this.dealNum = dealNum;
	}

	public void setHaveInfoNum(Long haveInfoNum) {
		this.haveInfoNum = haveInfoNum;
	}

	/**
	 * Accepts null, after which getId reports 0.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public void setInMoreTwiceNum(Long inMoreTwiceNum) {
		this.inMoreTwiceNum = inMoreTwiceNum;
	}

	public void setPerformanceTime(String performanceTime) {
		this.performanceTime = performanceTime;
	}

	public void setReturnVisit(Long returnVisit) {
		this.returnVisit = returnVisit;
	}

	public void setReturnVisitTime(Long returnVisitTime) {
		this.returnVisitTime = returnVisitTime;
	}

	public void setServiceCustomerCount(Long serviceCustomerCount) {
		this.serviceCustomerCount = serviceCustomerCount;
	}

	public void setServiceCustomerNum(Long serviceCustomerNum) {
		this.serviceCustomerNum = serviceCustomerNum;
	}

	public void setServiceTime(Long serviceTime) {
		this.serviceTime = serviceTime;
	}

	/**
	 * Stored as given; no range of status codes is checked.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setTestDriveNum(Long testDriveNum) {
		this.testDriveNum = testDriveNum;
	}

	public void setTotalCollectInfoScore(Long totalCollectInfoScore) {
		this.totalCollectInfoScore = totalCollectInfoScore;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setWechatCustomerNums(Integer wechatCustomerNums) {
		this.wechatCustomerNums = wechatCustomerNums;
	}

	
	
}
