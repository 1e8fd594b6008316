/*
 * Checks for empty strings at two strengths: isEmpty counts only null and "", while empty also
 * counts whitespace, so "  " is not isEmpty but is empty.
 */
package org.brisarex.android.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null 或长度为0
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * null、空串或只有空白
	 */
	public static boolean empty(String str) {
		return isEmpty(str) || str.trim().length() == 0;
	}
}
