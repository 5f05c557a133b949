/*
 * Read-only model built from one JSON object; the constructor is the only place id and name are
 * set.
 */
package com.dramerix.camadvisor.model;

import com.dramerix.camadvisor.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sales advisor of the shop, read from the sales list.
 */
public class Sales {

	private int id;
	private String name;

	public Sales(JSONObject json) throws JSONException {
		id = JsonUtils.getIntOr(json, "id");
		name = JsonUtils.getStringOr(json, "name");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
