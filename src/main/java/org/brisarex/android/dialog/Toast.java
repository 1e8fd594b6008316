/*
 * Shows platform toasts centred on the screen. shot uses LENGTH_SHORT and show uses LENGTH_LONG,
 * and each takes a string resource id, a string, or a Throwable whose text comes from
 * ThrowableUtil.getCauseMessage.
 */
package org.brisarex.android.dialog;

import android.content.Context;
import android.view.Gravity;

import org.brisarex.android.util.ThrowableUtil;

public final class Toast {
	public static void shot(Context context, int id) {
		android.widget.Toast toast = android.widget.Toast.makeText(context, id,
				android.widget.Toast.LENGTH_SHORT);

		// Zero x and y offsets keep the toast exactly at the centre.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setText(id);
		toast.show();
	}

	public static void show(Context context, int id) {
		android.widget.Toast toast = android.widget.Toast.makeText(context, id,
				android.widget.Toast.LENGTH_LONG);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setText(id);
		toast.show();
	}
	
	public static void shot(Context context, String msg) {
		android.widget.Toast toast = android.widget.Toast.makeText(context, msg,
				android.widget.Toast.LENGTH_SHORT);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setText(msg);
		toast.show();
	}

	public static void show(Context context, String msg) {
		android.widget.Toast toast = android.widget.Toast.makeText(context, msg,
				android.widget.Toast.LENGTH_LONG);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setText(msg);
		toast.show();
	}
	
	public static void shot(Context context, Throwable ex) {
		// Converts the exception to text, then uses the short string overload.
		shot(context, ThrowableUtil.getCauseMessage(ex));
	}

	public static void show(Context context, Throwable ex) {
		show(context, ThrowableUtil.getCauseMessage(ex));
	}
}
