package org.brisarex.android.util;

import java.util.Locale;

/**
 * @Description:Don't translate strings (I18n translation helpers)
 * 语言
 */
public final class I18n {
    public static boolean locale_en; // 是否是英语

    public static void initialise() {
        // Reads the default locale once. locale_en stays false until this runs and does not follow
        // later locale changes.
        locale_en = "en".equals(Locale.getDefault().getLanguage()); // 确定语言
    } // end initialise()

	/**
	 * Don't translate strings called with T rather than Resources ;
	 * returns the given default English string unchanged
	 * @param key
	 * @param en Default English
	 * @return en
	 */
	public static String T(String key, String en) {
		// The key is ignored; the English default is always returned.
		return en;

	} // end T()

} // end class
