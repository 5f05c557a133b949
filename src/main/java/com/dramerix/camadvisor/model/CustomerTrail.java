/*
 * Model of one customer follow-up record (store visit, phone call or WeChat), turning its numeric
 * type and its duration in seconds into Chinese display text and a drawable icon. The static build
 * factory fills in type, time and duration, adds an audio URL only for calls and gives every
 * record the same fixed wechat string. Records sort by trail time, largest string first, and
 * reading the time trims the stored value to its first ten characters.
 */
package com.dramerix.camadvisor.model;

import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.util.DateUtils;
import com.dramerix.camadvisor.util.StringUtils;

/**
 * 
 * 描述：客户跟进Model
 */
public class CustomerTrail implements Comparable<CustomerTrail> {
	
	public static final int TRAIL_TYPE_ACCESS = 0;	//进店
	public static final int TRAIL_TYPE_CALL = 1;	//拨打电话
	public static final int TRAIL_TYPE_WECHAT = 2;	//微信
	
	private int customerId;		//客户id
	private String mobile;		//客户手机号
	private String trailAudioUrl;      //客户音频
	private int trailDuration;     //跟进时长（秒）
	private String trailTime;		//记录时间
	private int trailType;			//跟进类型（0、进店；1、拨打电话；2、微信）
	private String wechat;			//微信号
	
	public static CustomerTrail build(int trailType, String trailTime, int trailDuration) {
		CustomerTrail customerTrail = new CustomerTrail();
		customerTrail.setTrailType(trailType);
		customerTrail.setTrailTime(trailTime);
		customerTrail.setTrailDuration(trailDuration);
		// Only call trails get an audio URL; visit and WeChat trails keep it null.
		if(trailType == TRAIL_TYPE_CALL)
			customerTrail.setTrailAudioUrl("https://audio-storage.example/sound_record/9723f277-65e7-4d73-8fbd-910ab4d0e266.amr");
		customerTrail.setWechat("Yy9ikplRwln4wEH1--rDM4ueh8VC43lZHCxV99Ba69s=");
		
		return customerTrail;
	}
	
	/**
	 * The operands are swapped, so sorting puts the larger time string first; with zero-padded
	 * date text that means newest first. Both sides go through getTrailTime, so only the first ten
	 * characters are compared.
	 */
	public int compareTo(CustomerTrail customerTrail) {
		return customerTrail.getTrailTime().compareTo(this.getTrailTime());
	}

	public int getCustomerId() {
		return customerId;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTrailAudioUrl() {
		return trailAudioUrl;
	}
	
	/**
	 * Store visits under 300 seconds read "< 5分"; longer ones show whole minutes by integer
	 * division plus "分+", e.g. 754 s gives "12分+". WeChat and unknown types give empty text.
	 */
	public String getTrailDesc() {
		if(trailType == TRAIL_TYPE_CALL)
			return "通话时长：" + DateUtils.formatDurationCn(trailDuration);
		else if(trailType == TRAIL_TYPE_WECHAT)
			return "";
		else if(trailType == TRAIL_TYPE_ACCESS)
			return "停留时长：" + (trailDuration < 300 ? "< 5分" : (trailDuration / 60 + "分+"));
		else
			return "";
	}
	
	public int getTrailDuration() {
		return trailDuration;
	}

	public int getTrailImgResource() {
		// Unknown type values fall through to the visit icon, while getTrailTypeName returns an
		// empty string for them.
		if(trailType == TRAIL_TYPE_CALL)
			return R.drawable.call_phone;
		else if(trailType == TRAIL_TYPE_WECHAT)
			return R.drawable.wechat_2;
		else 		
			return R.drawable.access;
	}

	public String getTrailTime() {
		if(StringUtils.isBlank(trailTime))
			return "";
		else {
			// The cut is written back to the field, so the longer value is lost after the first
			// read; e.g. a 19-character date-time keeps only its first 10 characters.
			if(trailTime.length() >= 10)
				trailTime = trailTime.substring(0, 10);
			return trailTime;
		}
	}

	public int getTrailType() {
		return trailType;
	}

	public String getTrailTypeName() {
		if(trailType == TRAIL_TYPE_CALL)
			return "拨打电话";
		else if(trailType == TRAIL_TYPE_WECHAT)
			return "微信";
		else if(trailType == TRAIL_TYPE_ACCESS)
			return "进店";
		else 
			return "";
	}
	
	public String getWechat() {
		return wechat;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setTrailAudioUrl(String trailAudioUrl) {
		this.trailAudioUrl = trailAudioUrl;
	}
	
	public void setTrailDuration(int trailDuration) {
		this.trailDuration = trailDuration;
	}

	public void setTrailTime(String trailTime) {
		this.trailTime = trailTime;
	}

	public void setTrailType(int trailType) {
		this.trailType = trailType;
	}


	public void setWechat(String wechat) {
		this.wechat = wechat;
	}
	
}
