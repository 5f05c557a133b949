/*
 * Mutable model of the signed-in user. The JSON constructor fills every field from the key of the
 * same name through JsonUtils, while the no-argument constructor and the setters rebuild a user
 * field by field. Getters and setters are plain, with no validation or copying.
 */
package com.dramerix.camadvisor.model;

import com.dramerix.camadvisor.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, read from the login reply. The JSON keys are the property names.
 */
public class User {

	/**
	 * AppUtils.buildClientInfo sends this id as userId in every JSON request body it builds.
	 */
	private int id;
	private String username;
	private String address;
	private String age;
	private boolean enabled;
	private String name;
	private int parentid;
	/**
	 * AppUtils.buildSignedParams appends this value to the signed text, and reads null as empty.
	 */
	private String password;
	private String phone;
	private String remark;
	private String role;
	private String roleCode;
	/**
	 * Boxed, unlike the other ids, so setRoleId(null) is allowed and callers of getRoleId must
	 * allow for null.
	 */
	private Integer roleId;
	private String sex;
	private String storeAddress;
	private int storeId;
	private String storeName;
	private String storePhone;
	private String telephone;
	private String headImageUrl;
	private String wxId;
	/**
	 * "1" once logged in; kept in the preferences with the other fields.
	 */
	public String loginFlag;

	/**
	 * Leaves every field at its Java default (0, false or null) until a setter runs.
	 */
	public User() {
	}

	/**
	 * loginFlag is never read here; it is set separately on the public field.
	 */
	public User(JSONObject json) throws JSONException {
		id = JsonUtils.getIntOr(json, "id");
		username = JsonUtils.getStringOr(json, "username");
		address = JsonUtils.getStringOr(json, "address");
		age = JsonUtils.getStringOr(json, "age");
		// enabled is the only field given an explicit fallback, false.
		enabled = JsonUtils.getBooleanOr(json, "enabled", false);
		name = JsonUtils.getStringOr(json, "name");
		parentid = JsonUtils.getIntOr(json, "parentid");
		password = JsonUtils.getStringOr(json, "password");
		phone = JsonUtils.getStringOr(json, "phone");
		remark = JsonUtils.getStringOr(json, "remark");
		role = JsonUtils.getStringOr(json, "role");
		roleCode = JsonUtils.getStringOr(json, "roleCode");
		roleId = JsonUtils.getIntOr(json, "roleId");
		sex = JsonUtils.getStringOr(json, "sex");
		storeAddress = JsonUtils.getStringOr(json, "storeAddress");
		storeId = JsonUtils.getIntOr(json, "storeId");
		storeName = JsonUtils.getStringOr(json, "storeName");
		storePhone = JsonUtils.getStringOr(json, "storePhone");
		telephone = JsonUtils.getStringOr(json, "telephone");
		headImageUrl = JsonUtils.getStringOr(json, "headImageUrl");
		wxId = JsonUtils.getStringOr(json, "wxId");
	}

	/**
	 * The session user's id is read here for request bodies, so changing it through setId changes
	 * the userId sent.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public Integer getRoleId() {
		return roleId;
	}

	public void setRoleId(Integer roleId) {
		this.roleId = roleId;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStorePhone() {
		return storePhone;
	}

	public void setStorePhone(String storePhone) {
		this.storePhone = storePhone;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	public String getWxId() {
		return wxId;
	}

	public void setWxId(String wxId) {
		this.wxId = wxId;
	}
}
