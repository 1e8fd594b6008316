/*
 * Converts between JSON text and plain Java collections. The public parsers go through org.json,
 * then toMap, toList and fromJson walk the tree recursively, so nested objects and arrays become
 * nested Maps and Lists and JSON null becomes Java null. toJson goes the other way, from
 * collections to text.
 */
package org.brisarex.android.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具。解析宽松的JSON（键可不加引号，如 {result_code:11}），
 * 对象转为Map，数组转为List。不是JSON的文本抛出 IllegalArgumentException。
 */
public class JSONUtil {

	public static Map<String, Object> toSimpleMap(String json) {
		return toMap(json);
	}

	public static Map<String, Object> toMap(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			// Wrapping JSONException gives callers a single unchecked type to catch for any text
			// that is not JSON of the expected shape.
			throw new IllegalArgumentException(e);
		}
	}

	public static List<Object> toList(String json) {
		try {
			return toList(new JSONArray(json));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Map、List及其嵌套值转为JSON文本
	 */
	public static String toJson(Object value) {
		// Anything that is not a Collection is cast to Map, so other types fail with
		// ClassCastException.
		if (value instanceof Collection) {
			return new JSONArray((Collection) value).toString();
		}
		return new JSONObject((Map) value).toString();
	}

	public static String map2json(Map data) {
		return toJson(data);
	}

	/**
	 * 一层的JSON对象转为文本值的Map
	 */
	public static Map<String, String> json2map(String json) {
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : toMap(json).entrySet()) {
			// Values are flattened with toString, so nested data comes out in Java's form, not
			// JSON: {a:1,b:{c:2}} gives a = "1" and b = "{c=2}".
			map.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
		}
		return map;
	}

	private static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, fromJson(object.get(key)));
		}
		return map;
	}

	private static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(fromJson(array.get(i)));
		}
		return list;
	}

	private static Object fromJson(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return toList((JSONArray) value);
		}
		// Numbers, strings and booleans pass through as org.json parsed them.
		return value == JSONObject.NULL ? null : value;
	}
}
