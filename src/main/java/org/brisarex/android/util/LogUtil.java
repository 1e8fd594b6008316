/*
 * Makes a log tag from a class's simple name and cuts it to the first 23 characters when it is
 * longer, so a 30-character name keeps only its first 23.
 */
package org.brisarex.android.util;

/**
 * 日志标签工具
 */
public class LogUtil {

	// Android log tags are limited to 23 characters.
	private static final int MAX_TAG_LENGTH = 23;

	public static String makeLogTag(Class<?> cls) {
		String tag = cls.getSimpleName();
		if (tag.length() > MAX_TAG_LENGTH) {
			return tag.substring(0, MAX_TAG_LENGTH);
		}
		return tag;
	}
}
