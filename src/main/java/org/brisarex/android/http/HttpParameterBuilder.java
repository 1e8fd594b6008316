/*
 * Builds a request's parameter map: the param entries go in first, then data and images go in as
 * JSON array text under "data" and "images", replacing any param keys of those names. Null inputs
 * add nothing.
 */
package org.brisarex.android.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.util.JSONUtil;

/**
 * 构建Http请求的参数对：输入参数原样保留，data和images以JSON文本附加
 */
public class HttpParameterBuilder {

	public static Map<String, Object> buildParamPairs(String method, String wsid, Map param,
			List data, List<String> images) {
		Map<String, Object> pairs = new HashMap<String, Object>();
		if (param != null) {
			pairs.putAll(param);
		}
		if (data != null) {
			pairs.put("data", JSONUtil.toJson(data));
		}
		if (images != null) {
			pairs.put("images", JSONUtil.toJson(images));
		}
		return pairs;
	}
}
