/*
 * Permission record built from a JSON object. The constructor copies id, roleId, shopId,
 * permissions and hasAssignPermission through JsonUtils helpers, and the setters can overwrite any
 * of them afterwards.
 */
package com.dramerix.camadvisor.model;

import com.dramerix.camadvisor.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPermission {
	
	private int id;
	private int userId;
	private int roleId;
	private int shopId;
	/**
	 * Held as a single string; nothing here splits or parses it.
	 */
	private String permissions;
	private boolean hasAssignPermission;

	/**
	 * userId is not read from the JSON, so it stays 0 until setUserId is called.
	 */
	public UserPermission(JSONObject json) throws JSONException{
		id = JsonUtils.getIntOr(json,"id");
		roleId = JsonUtils.getIntOr(json, "roleId");
		shopId = JsonUtils.getIntOr(json, "shopId");
		permissions = JsonUtils.getStringOr(json, "permissions");
		// Unlike the other reads, this one passes an explicit false as a third argument.
		hasAssignPermission = JsonUtils.getBooleanOr(json, "hasAssignPermission", false);
	}
	
	
	public int getId() {
		return id;
	}
	public String getPermissions() {
		return permissions;
	}
	public int getRoleId() {
		return roleId;
	}
	public int getShopId() {
		return shopId;
	}
	public int getUserId() {
		return userId;
	}
	public boolean isHasAssignPermission() {
		return hasAssignPermission;
	}
	public void setHasAssignPermission(boolean hasAssignPermission) {
		this.hasAssignPermission = hasAssignPermission;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}
	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
}
