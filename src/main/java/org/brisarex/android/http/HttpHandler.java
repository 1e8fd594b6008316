/*
 * Groups the callback interfaces that report a request's outcome, one per result code as noted
 * beside each method, so a caller implements only the kinds of answer it expects. Every method
 * receives the wsid, the payload for that code (a message, a Map or a List) and the request's
 * HttpParams, which lets one handler tell its requests apart. All callbacks are declared to throw
 * Exception, so whatever invokes them has to catch.
 */
package org.brisarex.android.http;

import java.util.List;
import java.util.Map;

/**
 * HttpRequest按结果码回调的监听器
 */
public class HttpHandler {

	/**
	 * Codes 0 and 10 share one interface, so a submit handler always covers both outcomes.
	 */
	public interface OnSubmitListener {
		void onSuccess(String wsid, String msg, HttpParams httpParams) throws Exception; // 0

		void onFailure(String wsid, String msg, HttpParams httpParams) throws Exception; // 10
	}

	/**
	 * Declares no methods.
	 */
	public interface OnOfflineSubmitListener {
	}

	public interface OnGetMapListener {
		void onGetMap(String wsid, Map data, HttpParams httpParams) throws Exception; // 1
	}

	public interface OnGetMapListListener {
		void onGetMapList(String wsid, List data, HttpParams httpParams) throws Exception; // 2
	}

	public interface OnGetDataListListener {
		void onGetDataList(String wsid, List data, HttpParams httpParams) throws Exception; // 3
	}

	public interface OnGetStringListener {
		void onGetString(String wsid, String msg, HttpParams httpParams) throws Exception; // 4
	}

	public interface OnEmptyResultListener {
		void onEmptyResult(String wsid, String msg, HttpParams httpParams) throws Exception; // 5
	}

	public interface OnGetStringListListener {
		void onGetStringList(String wsid, List data, HttpParams httpParams) throws Exception; // 8
	}

	public interface OnGetSimpleMapListListener {
		void onGetSimpleMapList(String wsid, List data, HttpParams httpParams) throws Exception; // 9
	}

	public interface OnWsConnectTimeoutListener {
		void onWsConnectTimeout(String wsid, String msg, HttpParams httpParams) throws Exception; // 11
	}

	public interface OnWsSessionTimeoutListener {
		void onWsSessionTimeout(String wsid, String msg, HttpParams httpParams) throws Exception; // 12
	}

	/**
	 * Codes 13 and 14 share one interface, so both are handled together.
	 */
	public interface OnWsErrorListener {
		void onWsError(String wsid, String msg, HttpParams httpParams) throws Exception; // 13

		void onWsFailure(String wsid, String msg, HttpParams httpParams) throws Exception; // 14
	}

	public interface OnLocalErrorListener {
		void onLocalError(String wsid, String msg, HttpParams httpParams) throws Exception; // 15
	}

	public interface OnOtherMessageListener {
		void onOtherMessage(String wsid, String msg, HttpParams httpParams) throws Exception; // 16
	}

	public interface OnWsSocketTimeoutListener {
		void onWsSocketTimeout(String wsid, String msg, HttpParams httpParams) throws Exception; // 17
	}
}
