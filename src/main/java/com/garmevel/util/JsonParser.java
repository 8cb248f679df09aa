package com.garmevel.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public final class JsonParser {
	/**
	 * 解析平面JSON对象，不是JSON对象时返回null
	 */
	public static HashMap<String, String> parse(String json) {
		try {
			JSONObject object = new JSONObject(json);
			HashMap<String, String> map = new HashMap<String, String>();
			for (Iterator<String> it = object.keys(); it.hasNext();) {
				String key = it.next();
				map.put(key, object.getString(key));
			}
			return map;
		} catch (Exception e) {
			Logger.error("json parse error:" + e.getMessage());
			return null;
		}
	}
}
