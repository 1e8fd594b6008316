/*
 * Writes error logs under a single tag made from this class's name; String.valueOf turns a null
 * message into "null".
 */
package org.brisarex.android.util;

/**
 * 库内日志，统一使用库的标签
 */
public class Log {

	private static final String TAG = LogUtil.makeLogTag(Log.class);

	public static void e(String msg, Throwable tr) {
		android.util.Log.e(TAG, String.valueOf(msg), tr);
	}
}
