/*
 * A dialog whose content is the loading layout, themed by a style looked up by name at run time.
 * The message is kept in a field so that text set before the view exists is applied in onStart.
 */
package org.brisarex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.android.xy.earlychildhood.R;

public class WaitingDialog extends android.app.Dialog {
	private Context context;
	private String message = "";

	public WaitingDialog(Context context) {
		// getIdentifier returns 0 if the style is missing, and a theme of 0 makes Dialog use the
		// default dialog theme.
		super(
				context,
				context.getResources().getIdentifier("Theme.WaitingDialog",
						"style", context.getPackageName()));
		this.context = context;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
	}

	@Override
	public void onStart() {
		super.onStart();
		setMessage(message);
	}

	public void setMessage(String message) {
		this.message = message;
		// Before onCreate sets the content view the TextView is not found, so the text is only
		// stored until onStart.
		if (findViewById(R.id.message) != null) {
			((TextView) findViewById(R.id.message)).setText(message);
		}
	}

	public void setMessage(int id) {
		setMessage(context.getString(id));
	}
}
