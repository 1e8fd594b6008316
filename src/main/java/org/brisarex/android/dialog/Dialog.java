/*
 * Shows progress spinners and alert boxes on behalf of an Activity, and keeps a count of
 * outstanding progress requests for each activity. Each showProgress or showCustomProgress call
 * raises the count and each matching close call lowers it, and the dialog goes away at zero. A
 * BaseActivity keeps that count itself through accumulate and shows its own PROGRESS_DIALOG; any
 * other Activity is tracked in the static maps below, keyed by the Context. The message helpers
 * build an AlertDialog titled through I18n.T and do nothing when the activity is already
 * finishing; the AndFinish variants end the activity with a result when the box is closed. Callers
 * must pass an Activity, since the Context arguments are cast to Activity.
 */
package org.brisarex.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.android.xy.earlychildhood.R;
import com.android.xy.earlychildhood.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.brisarex.android.util.I18n;
import org.brisarex.android.util.ThrowableUtil;

public class Dialog {
	/**
	 * Dialog id passed to BaseActivity.showDialog and dismissDialog by both progress kinds.
	 */
	public static final int PROGRESS_DIALOG = 1;
	public static final int ALERT_DIALOG = 2;

	/**
	 * Used only for Activities that are not BaseActivity, which keep their own count through
	 * accumulate. Entries are removed when the count reaches zero, or on a close while the
	 * Activity is finishing.
	 */
	private static Map<Context, ProgressDialog> mapProgressDialog = new HashMap<Context, ProgressDialog>();
	/**
	 * Outstanding showProgress calls per non-BaseActivity; an entry exists exactly while
	 * mapProgressDialog holds a dialog for the same key. The keys hold the Activity until the
	 * entry is removed.
	 */
	private static Map<Context, Integer> mapProgressDialogCount = new HashMap<Context, Integer>();
	/**
	 * WaitingDialog shown by showCustomProgress for each activity that is not a BaseActivity.
	 */
	private static Map<Context, WaitingDialog> mapCustomProgressDialog = new HashMap<Context, WaitingDialog>();
	/**
	 * Outstanding showCustomProgress calls, kept in step with mapCustomProgressDialog.
	 */
	private static Map<Context, Integer> mapCustomProgressDialogCount = new HashMap<Context, Integer>();

	/**
	 * Each show call needs one matching close, and the dialog goes away only when the count
	 * reaches zero. While the activity is finishing this cancels the dialog whatever the count,
	 * and drops its entries.
	 */
	public static void closeCustomProgress(Context context) {
		// The cast sits outside the try, so a Context that is not an Activity throws
		// ClassCastException to the caller.
		if (((Activity) context).isFinishing()) {
			mapCustomProgressDialogCount.remove(context);
			WaitingDialog dialog = mapCustomProgressDialog.remove(context);
			if (dialog != null) {
				dialog.cancel();
			}
			return;
		}
		// Any exception from the counting or dismissing below is swallowed, and the count change
		// made before it stays.
		try {
			if (context instanceof BaseActivity) {
				BaseActivity base = (BaseActivity) context;

				if (base.accumulate(-1) == 0) {
					// Custom progress on a BaseActivity uses the same PROGRESS_DIALOG id as
					// showProgress, so the two kinds share one dialog and one count there.
					base.dismissDialog(Dialog.PROGRESS_DIALOG);
				}
			} else if (context instanceof Activity) {
				// A close with no recorded dialog is ignored, so surplus closes cannot push the
				// count below zero.
				WaitingDialog dialog = mapCustomProgressDialog.get(context);
				if (dialog != null) {
					// Example: two shows leave a count of 2. The first close stores 1 and keeps
					// the dialog; the second reaches 0, cancels it and removes both map entries.
					Integer count = mapCustomProgressDialogCount.get(context) - 1;

					if (count == 0) {
						dialog.cancel();
						mapCustomProgressDialog.remove(context);
						mapCustomProgressDialogCount.remove(context);
					} else {
						mapCustomProgressDialogCount.put(context, count);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Same counting as closeCustomProgress, applied to the ProgressDialog maps that showProgress
	 * fills.
	 */
	public static void closeProgress(Context context) {
		if (((Activity) context).isFinishing()) {
			mapProgressDialogCount.remove(context);
			ProgressDialog dialog = mapProgressDialog.remove(context);
			if (dialog != null) {
				dialog.cancel();
			}
			return;
		}
		try {
			if (context instanceof BaseActivity) {
				BaseActivity base = (BaseActivity) context;

				if (base.accumulate(-1) == 0) {
					base.dismissDialog(Dialog.PROGRESS_DIALOG);
				}
			} else if (context instanceof Activity) {
				ProgressDialog dialog = mapProgressDialog.get(context);
				if (dialog != null) {
					// Example: a count of 3 becomes 2 and the spinner stays up; only the close
					// that reaches 0 cancels it.
					Integer count = mapProgressDialogCount.get(context) - 1;

					if (count == 0) {
						dialog.cancel();
						mapProgressDialog.remove(context);
						mapProgressDialogCount.remove(context);
					} else {
						mapProgressDialogCount.put(context, count);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * OK cancels the box and finishes the activity without setting a result; Cancel only closes
	 * the box.
	 */
	public static void showConfirmMessageAndFinish(final Activity context,
			final int resId) {
		if (context.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(
						I18n.T("Information",
								context.getString(R.string.label_alert)))
				.setMessage(resId)
				.setPositiveButton(
						I18n.T("OK", context.getString(R.string.btn_ok)),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

								context.finish();
							}
						})
				.setNegativeButton(
						I18n.T("Cancel", context.getString(R.string.btn_cancel)),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	public static void showCustomProgress(Context context, int id) {
		showCustomProgress(context, context.getString(id));
	}

	/**
	 * When delay is not 0, the box closes by itself after that many milliseconds; the caller's
	 * listener runs only if the button is tapped.
	 */
	public static AlertDialog showMessage(final Activity context, String msg,
			String btn, long delay,
			DialogInterface.OnClickListener okClickListener) {
		if (context.isFinishing()) {
			return null;
		}
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(
						I18n.T("Information",
								context.getString(R.string.label_alert)))
				.setMessage(msg).setPositiveButton(btn, okClickListener)
				.create();
		dialog.show();

		if (0 != delay) {
			final Handler handler = new Handler();
			final Runnable runnable = new Runnable() {

				@Override
				public void run() {
					// Skips boxes the user has already closed, so a box is never dismissed twice.
					if (dialog != null && dialog.isShowing()) {
						if (!context.isFinishing()) {
							dialog.dismiss();
						}
					}
				}
			};
			handler.postDelayed(runnable, delay);
		}
		return dialog;
	}

	/**
	 * Finishes with RESULT_OK.
	 */
	public static AlertDialog showMessageAndFinish(Activity context,
			String msg, long delay) {
		return showMessageAndFinish(context, msg, delay, Activity.RESULT_OK);
	}

	public static void showProgress(Context context, int id) {
		showProgress(context, context.getString(id));
	}

	/**
	 * Every way of cancelling the box, whether the OK button or the back key, runs the cancel
	 * listener, which sets RESULT_OK and finishes the activity.
	 */
	public static void showWarnMessageAndFinish(final Activity context,
			String message) {
		if (context.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setTitle(
						I18n.T("Information",
								context.getString(R.string.label_alert)))
				.setMessage(message)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						context.setResult(Activity.RESULT_OK);
						context.finish();
					}
				})
				.setPositiveButton(
						I18n.T("OK", context.getString(R.string.btn_ok)),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// cancel rather than dismiss, so that the OnCancelListener runs
								// and finishes the activity.
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 * True only for an activity that is not a BaseActivity and has more than one outstanding
	 * showProgress. Example: a count of 1 gives false and 2 gives true. BaseActivity counts and
	 * custom dialogs are not consulted.
	 */
	public static boolean waitState(Context context) {
		if (((Activity) context).isFinishing()) {
			return false;
		}
		// The && stops before the count lookup when no dialog exists, so a missing count is never
		// unboxed.
		return mapProgressDialog.get(context) != null
				&& mapProgressDialogCount.get(context) > 1;
	}

	/**
	 * A repeated call on a tracked activity raises its count and replaces the message on the
	 * dialog already showing; it never stacks a second dialog.
	 */
	public static void showCustomProgress(Context context, String msg) {
		Activity activity = (Activity) context;
		if (activity.isFinishing()) {
			return;
		}
		if (context instanceof BaseActivity) {
			BaseActivity base = (BaseActivity) context;

			base.accumulate(1);

			base.setDialogMessage(msg);
			base.showDialog(Dialog.PROGRESS_DIALOG);

		} else if (context instanceof Activity) {
			if (mapCustomProgressDialog.containsKey(context)) {
				Integer num = mapCustomProgressDialogCount.get(context);

				// The count is unboxed, incremented and stored back; each of these calls needs a
				// matching closeCustomProgress.
				mapCustomProgressDialogCount.put(context, ++num);

				mapCustomProgressDialog.get(context).setMessage(msg);
			} else {
				WaitingDialog dialog = new WaitingDialog(context);

				dialog.setOwnerActivity(activity);
				dialog.setMessage(msg);
				// Not cancelable, so the back key cannot remove it; only closeCustomProgress
				// reaching 0, or a close while the activity is finishing, does.
				dialog.setCancelable(false);
				dialog.show();
				mapCustomProgressDialog.put(context, dialog);
				mapCustomProgressDialogCount.put(context, 1);
			}
		}
	}

	/**
	 * OK dismisses the box and finishes with resultCode. No cancel listener is set, so the back
	 * key closes the box without finishing the activity.
	 */
	public static AlertDialog showMessageAndFinish(final Activity context,
			String msg, long delay, final int resultCode) {
		if (context.isFinishing()) {
			return null;
		}
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(
						I18n.T("Information",
								context.getString(R.string.label_alert)))
				.setMessage(msg)
				.setPositiveButton(
						I18n.T("OK", context.getString(R.string.btn_ok)),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
								context.setResult(resultCode);
								context.finish();
							}
						}).create();
		dialog.show();

		// When delay is not 0 and the box is still showing after that many milliseconds, the
		// activity is finished with the same resultCode as the OK button.
		if (0 != delay) {
			final Handler handler = new Handler();
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						if (!context.isFinishing()) {
							context.setResult(resultCode);
							context.finish();
							dialog.dismiss();
						}
					}
				}
			};
			handler.postDelayed(runnable, delay);
		}
		return dialog;
	}

	/**
	 * Same counting as showCustomProgress, but the dialog for activities other than BaseActivity
	 * is a platform ProgressDialog.
	 */
	public static void showProgress(Context context, String msgString) {
		Activity activity = (Activity) context;
		if (activity.isFinishing()) {
			return;
		}
		if (context instanceof BaseActivity) {
			BaseActivity base = (BaseActivity) context;

			base.accumulate(1);

			base.setDialogMessage(msgString);
			base.showDialog(Dialog.PROGRESS_DIALOG);

		} else if (context instanceof Activity) {
			if (mapProgressDialog.containsKey(context)) {
				Integer num = mapProgressDialogCount.get(context);

				mapProgressDialogCount.put(context, ++num);

				mapProgressDialog.get(context).setMessage(msgString);
			} else {
				ProgressDialog dialog = new ProgressDialog(context);

				dialog.setOwnerActivity(activity);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage(msgString);
				// Indeterminate spinner, because no progress value is ever reported.
				dialog.setIndeterminate(true);
				// Not cancelable, so only closeProgress removes it.
				dialog.setCancelable(false);
				dialog.show();
				mapProgressDialog.put(context, dialog);
				mapProgressDialogCount.put(context, 1);
			}
		}
	}

	public static void showWarnMessageAndFinish(Activity context, int resId) {
		showWarnMessageAndFinish(context, context.getString(resId));
	}

	public static AlertDialog showMessage(Activity context, int resId,
			String btn, long delay,
			DialogInterface.OnClickListener okClickListener) {
		return showMessage(context, context.getString(resId), btn, delay,
				okClickListener);
	}

	/**
	 * Casts to Activity and hands over to the Activity overload, so any other Context throws
	 * ClassCastException.
	 */
	public static AlertDialog showMessage(Context context, String msg,
			String okText, String cancleText,
			DialogInterface.OnClickListener okClickListener,
			DialogInterface.OnClickListener cancelClickListener) {
		return showMessage((Activity) context, msg, okText, cancleText,
				okClickListener, cancelClickListener);

	}

	public static AlertDialog showMessageAndFinish(Activity context,
			int message, long delay) {
		return showMessageAndFinish(context, context.getString(message), delay);
	}

	public static AlertDialog showMessage(Activity context, String msg,
			String okText, String cancleText,
			DialogInterface.OnClickListener okClickListener,
			DialogInterface.OnClickListener cancelClickListener) {
		if (context.isFinishing()) {
			return null;
		}
		// A null listener still closes the box when its button is tapped.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(
						I18n.T("Information",
								context.getString(R.string.label_alert)))
				.setMessage(msg).setPositiveButton(okText, okClickListener)
				.setNegativeButton(cancleText, cancelClickListener).create();
		// Cancelable, so the back key closes the box without calling either listener.
		dialog.setCancelable(true);
		dialog.show();
		return dialog;

	}

	/**
	 * Both the OK button and the back key lead to the cancel listener, which sets RESULT_OK and
	 * finishes.
	 */
	public static void showMessageAndFinish(final Activity context, String msg) {
		if (context.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(
						I18n.T("Information",
								context.getString(R.string.label_alert)))
				.setMessage(msg)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						context.setResult(Activity.RESULT_OK);
						context.finish();
					}
				})
				.setPositiveButton(
						I18n.T("OK", context.getString(R.string.btn_ok)),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 * Like the overload above, but finishes with the caller's result code.
	 */
	public static void showMessageAndFinish(final Activity context, String msg,
			final int activityResultInt) {
		if (context.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(
						I18n.T("Information",
								context.getString(R.string.label_alert)))
				.setMessage(msg)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						context.setResult(activityResultInt);
						context.finish();
					}
				})
				.setPositiveButton(
						I18n.T("OK", context.getString(R.string.btn_ok)),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 * The result also carries an Intent whose "resultData" extra holds the given string.
	 */
	public static void showMessageAndFinish(final Activity context, String msg,
			final int activityResultInt, final String resultData) {
		if (context.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(
						I18n.T("Information",
								context.getString(R.string.label_alert)))
				.setMessage(msg)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Intent rIntent = new Intent();
						rIntent.putExtra("resultData", resultData);
						context.setResult(activityResultInt, rIntent);
						context.finish();
					}
				})
				.setPositiveButton(
						I18n.T("OK", context.getString(R.string.btn_ok)),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create().show();
	}

	public static AlertDialog showMessage(final Activity context, int message,
			String msg, String okText,
			DialogInterface.OnClickListener okClickListener,
			DialogInterface.OnClickListener cancelClickListener) {
		// The resource text becomes the message, msg becomes the positive button label and okText
		// the negative button label.
		return showMessage(context, context.getString(message), msg, okText,
				okClickListener, cancelClickListener);

	}

	/**
	 * Shows a single OK button that only closes the box; returns null when the activity is
	 * finishing.
	 */
	public static AlertDialog showMessage(final Context context, String msg) {
		if (((Activity) context).isFinishing()) {
			return null;
		}
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(
						I18n.T("Information",
								context.getString(R.string.label_alert)))
				.setMessage(msg)
				.setPositiveButton(
						I18n.T("OK", context.getString(R.string.btn_ok)),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		dialog.show();
		return dialog;
	}

	public static void showMessageAndFinish(Activity context, int resId) {
		showMessageAndFinish(context, context.getString(resId));
	}

	public static AlertDialog showMessage(final Context context, int resId) {
		return showMessage(context, context.getString(resId));
	}

	/**
	 * Like showMessage(Context, String), and when delay is not 0 the box also closes itself after
	 * that many milliseconds if still showing.
	 */
	public static AlertDialog showMessage(final Context context, String msg,
			long delay) {
		if (((Activity) context).isFinishing()) {
			return null;
		}

		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(
						I18n.T("Information",
								context.getString(R.string.label_alert)))
				.setMessage(msg)
				.setPositiveButton(
						I18n.T("OK", context.getString(R.string.btn_ok)),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
		dialog.show();

		if (0 != delay) {
			final Handler handler = new Handler();
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						if (!((Activity) context).isFinishing()) {
							dialog.dismiss();
						}
					}
				}
			};
			handler.postDelayed(runnable, delay);
		}
		return dialog;
	}

	public static AlertDialog showMessage(final Context context, int msg,
			long delay) {
		return showMessage(context, context.getString(msg), delay);
	}

	/**
	 * Shows the text ThrowableUtil.getCauseMessage builds from ex.
	 */
	public static AlertDialog showMessage(Context context, Throwable ex) {
		return showMessage(context, ThrowableUtil.getCauseMessage(ex));
	}
}
