/*
 * Value object built either directly or from one JSON object of a config reply.
 */
package com.dramerix.camadvisor.model;

import com.dramerix.camadvisor.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One preference option list: its display name and the values to choose from.
 */
public class CustomerInfoConfigDto {

	private String name;
	private List<String> values;

	/**
	 * The given list is kept, not copied, so later changes by the caller show through getValues.
	 */
	public CustomerInfoConfigDto(String name, List<String> values) {
		this.name = name;
		this.values = values;
	}

	public CustomerInfoConfigDto(JSONObject json) throws JSONException {
		name = JsonUtils.getStringOr(json, "name");
		// Starts empty, so when the hasNonNull check fails the list stays empty rather than null.
		values = new ArrayList<String>();
		if (JsonUtils.hasNonNull(json, "values")) {
			JSONArray arr = json.getJSONArray("values");
			for (int i = 0; i < arr.length(); i++) {
				// Keeps the order of the array; an element that cannot be read as a string aborts
				// the whole constructor with JSONException.
				values.add(arr.getString(i));
			}
		}
	}

	public String getName() {
		return name;
	}

	public List<String> getValues() {
		return values;
	}
}
