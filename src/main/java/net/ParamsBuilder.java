/*
 * Returns the form values in a new HashMap with Object values, so later changes to the result
 * leave the caller's map as it was.
 */
package net;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器请求参数。
 */
public class ParamsBuilder {

	/**
	 * @param map 表单的值
	 * @return 请求参数
	 */
	public static Map<String, Object> build(Context context, Map<String, String> map) {
		return new HashMap<String, Object>(map);
	}
}
