/*
 * Static helpers for reading resources: one parses a color state list from XML with a fallback
 * lookup, and one reduces a complex, dimension-style value to an int.
 */
package org.brisarex.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;

public class ResourceUtils {
	/** 共享的临时变量，使用时加锁防止多线程并发修改 */
	private static TypedValue mTmpValue = new TypedValue();

	private ResourceUtils() {
	}

	public static ColorStateList getColorDef(Context context, int resId) {
		ColorStateList colorStateList = null;
		try {
			XmlResourceParser xrp = context.getResources().getXml(resId);
			colorStateList = ColorStateList.createFromXml(
					context.getResources(), xrp);
		} catch (Exception e) {
		}
		// A parse failure is swallowed above, which leaves the result null, so the framework's own
		// lookup is tried instead.
		return colorStateList == null ? context.getResources().getColorStateList(resId)
				: colorStateList;
	}

	public static int getXmlDef(Context context, int id) {
		synchronized (mTmpValue) {
			TypedValue value = mTmpValue;
			context.getResources().getValue(id, value, true);
			// complexToFloat drops the unit and the cast truncates, so a stored 12.7 becomes 12.
			return (int) TypedValue.complexToFloat(value.data);
		}
	}
}
