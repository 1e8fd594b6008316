/*
 * Holds one request's settings and payload: how it is sent (request_type, encrypt_mode), where it
 * goes (wsid, method, action) and what it carries (param, paramEx, data, files, images). The
 * HttpHandler callbacks and HttpResult both carry one.
 */
package org.brisarex.android.http;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 一次Http请求的参数
 */
public class HttpParams {
	public String uuid; // 数据签名
	public String action; // 操作指令码
	public String request_type; // GET, POST, PUT, POST-BY-JSON, HTTPS-POST, HTTPS-POST-BY-JSON
	public String method; // Webservice的方法名称
	public String wsid; // Webservice的Id，即请求地址
	public String encrypt_mode; // PWD, 或者Null
	public Map param; // 输入参数数据
	public Map paramEx; // 附加参数，同名时被param覆盖
	public List data; // 待上传的data
	public File[] files; // 待上传的附件
	public List<String> images; // 文本格式的图片附件

	@Override
	public String toString() {
		// files goes through Arrays.toString, so the text lists each File rather than the array's
		// identity hash.
		return "HttpParams [uuid=" + uuid + ", action=" + action + ", request_type=" + request_type
				+ ", method=" + method + ", wsid=" + wsid + ", encrypt_mode=" + encrypt_mode
				+ ", param=" + param + ", paramEx=" + paramEx + ", data=" + data
				+ ", files=" + Arrays.toString(files) + ", images=" + images + "]";
	}
}
