package com.brivotor.lib.userrecord;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Player data as key/value pairs, uploaded as one JSON object.
 */
public class A5UserRecordData {
	private LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();

	public void addData(String key, String value) {
		data.put(key, value);
	}

	public String getData(String key) {
		return data.get(key);
	}

	public String toJson() {
		return new JSONObject(data).toString();
	}
}
