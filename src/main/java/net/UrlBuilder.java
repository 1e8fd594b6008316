/*
 * Builds a request address by joining the server address from the app's settings with an action
 * path, so that exactly one slash separates them.
 */
package net;

import android.content.Context;

import org.brisarex.android.util.MyInfo;

/**
 * 服务器请求地址。
 */
public class UrlBuilder {

	/**
	 * @param action 操作，如 app/submitSuggestion
	 * @return 设置中的服务器地址（MyInfo.getServerUrl）与操作连接成的地址
	 */
	public static String build(Context context, String action) {
		String serverUrl = new MyInfo(context).getServerUrl();
		// For example, "host" and "host/" both give "host/app/submitSuggestion"; a leading slash
		// on the action itself is not removed.
		return serverUrl.endsWith("/") ? serverUrl + action : serverUrl + "/" + action;
	}
}
