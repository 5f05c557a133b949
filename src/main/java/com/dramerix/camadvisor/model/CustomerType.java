/*
 * Numeric customer status codes; the values are not contiguous (1 to 7, then 21), and some are
 * boxed Integer while others are primitive int.
 */
package com.dramerix.camadvisor.model;

/**
 * 
 * 描述：客户状态Model
 */
public class CustomerType {
	
	public static final Integer TYPE_VALID = 1;		//有效客户
	public static final int TYPE_INVALID = 2;		//无效客户
	public static final Integer TYPE_DEAL = 3;		//已成交
	public static final Integer TYPE_LOSING = 4;	//已流失
	public static final int TYPE_STAFF = 7;		//员工
	public static final Integer TYPE_FOLLOW_UP = 6;		//跟进中
	public static final Integer TYPE_ACCOMPANY = 5;		//陪同未购买
	public static final int TYPE_UNCONCERNED = 21;		//无意向
	
}
