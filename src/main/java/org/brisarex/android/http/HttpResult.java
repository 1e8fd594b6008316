/*
 * Pairs a request's HttpParams with its numeric result code and the data that came back.
 */
package org.brisarex.android.http;

/**
 * Http请求的结果：请求参数、结果码和数据
 */
public class HttpResult {
	public HttpParams httpParams;
	public int code;
	public Object data;
}
