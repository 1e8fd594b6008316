/*
 * Supplies a common base for the app's screens: it locks portrait, creates preference and HTTP
 * helpers, wires a shared title bar (back button, submit text or icon, title text) and turns
 * app-wide "appstate.message.ACTION" broadcasts into actions. A broadcast reaches messageReceiver,
 * is re-posted to messageHandler as message 30, and is handed to handleAction, which finishes the
 * screen for action codes 1 and 2. Layouts set through setContentView get their title-bar
 * listeners bound at that moment. The receiver registered in onCreate is unregistered in
 * onDestroy, where pending message-30 entries are also dropped.
 */
package com.android.xy.earlychildhood.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.xy.earlychildhood.R;
import com.umeng.analytics.MobclickAgent;

import org.brisarex.android.http.HttpRequest;

import org.brisarex.android.util.SharePreferenceUtil;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener
{
	public SharePreferenceUtil prefs;
	public Context context;
	public String dialogMessage = "...";
	public HttpRequest actionHelper;
	/**
	 * Running total changed only through accumulate; starts at 0 for each activity instance.
	 */
	public int accumulated = 0;
	/**
	 * Checks the action again even though the registered IntentFilter names the same one, and
	 * forwards the extras as message data so the handler can read INTENT_ACTION_KEY from them.
	 */
	public BroadcastReceiver messageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (!"appstate.message.ACTION".equals(intent.getAction()))
			{
				return;
			}
			Message msg = messageHandler.obtainMessage();
			msg.what = 30;
			msg.setData(intent.getExtras());
			messageHandler.sendMessage(msg);
		}
	};

	/**
	 * Created without a Looper, so it uses the looper of the thread that builds the activity; a
	 * missing INTENT_ACTION_KEY reads as 0, which matches no case in handleAction.
	 */
	public Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle data = msg.getData();
			int action = data.getInt("INTENT_ACTION_KEY");

			handleAction(action, data);
		}
	};

	/**
	 * onPrepareDialog reads this text, so set it before showing dialog 1 for the new message to
	 * appear.
	 */
	public void setDialogMessage(String msg)
	{
		dialogMessage = msg;
	}

	public abstract void initData();
	public abstract void initView();
	public abstract void setupContent();

	/**
	 * Zeroes every margin of the submit icon; its parent must give it LinearLayout params or the
	 * cast fails.
	 */
	public void setSubmitIcon(int res)
	{
		findViewById(R.id.iv_btn_submit).setVisibility(View.VISIBLE);
		ImageView btn = ((ImageView)findViewById(R.id.iv_btn_submit));
		btn.setImageResource(res);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)btn.getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		btn.setLayoutParams(lp);
	}

	public void showSubmitTextButton()
	{
		findViewById(R.id.tv_btn_submit).setVisibility(View.VISIBLE);
		TextView btn = (TextView)findViewById(R.id.tv_btn_submit);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onSubmitClicked();
			}
		});
	}

	public void showSubmitTextRes(int id)
	{
		showSubmitText(getString(id));
	}
	
	public void showSubmitText(String text)
	{
		findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);
		TextView btn = (TextView)findViewById(R.id.tv_btn_submit);
		btn.setText(text);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onSubmitClicked();
			}
		});
	}

	public void onSubmitClicked()
	{
	}

	/**
	 * Adds delta to the running total and returns the new value, e.g. accumulate(3) then
	 * accumulate(-1) returns 2.
	 */
	public int accumulate(int delta)
	{
		accumulated += delta;
		return accumulated;
	}

	public void hideKeyboard()
	{
		final InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		// Without a focused view there is no window token to hide the keyboard from, so the method
		// returns.
		if ((inputMethodManager == null) || (getCurrentFocus() == null))
		{
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The back image is made fully transparent rather than gone, so it keeps its space in the
	 * title bar.
	 */
	public void disableBackButton()
	{
		if (findViewById(R.id.btn_back) != null)
		{
			findViewById(R.id.btn_back).setEnabled(false);
		}
		if (findViewById(R.id.iv_btn_back) != null)
		{
			findViewById(R.id.iv_btn_back).setAlpha(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		IntentFilter filter = new IntentFilter("appstate.message.ACTION");
		registerReceiver(messageReceiver, filter);
		prefs = new SharePreferenceUtil(context);
		actionHelper = new HttpRequest(context);
		// Relaxes StrictMode for this thread so disk and network calls made on it are not flagged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		// Only id 1 yields a dialog: an indeterminate spinner the user cannot cancel, so the
		// screen must dismiss it itself; any other id returns null.
		switch (id)
		{
			case 1:
				ProgressDialog dialog = new ProgressDialog(this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				return dialog;
		}
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(messageReceiver);
		// Drops queued broadcast messages so handleAction does not run after the activity is
		// destroyed.
		messageHandler.removeMessages(30);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes through finishWithCancel, so the keyboard is hidden and the result is
		// RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finishWithCancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume so the analytics library can time each
		// visit.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
			case 1:
				ProgressDialog alertDialog = (ProgressDialog)dialog;
				// Runs each time dialog 1 is shown, replacing the placeholder text from
				// onCreateDialog with the current dialogMessage.
				alertDialog.setMessage(dialogMessage);
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
        MobclickAgent.onResume(this);
	}

	public void hideSubmitTextButton()
	{
		if (findViewById(R.id.tv_btn_submit) != null)
		{
			findViewById(R.id.tv_btn_submit).setVisibility(View.GONE);
		}
	}

	public void bindClickListeners()
	{
		View backButton = findViewById(R.id.btn_back);
		if (backButton != null)
		{
			backButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					finishWithCancel();
				}
			});
		}
		// Copies the activity's title into the custom title view now that the layout exists.
		setTitle(getTitle());

		View submitButton = findViewById(R.id.btn_submit);
		if (submitButton != null)
		{
			submitButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					onSubmitClicked();
				}
			});
		}
	}

	// Dispatches an action received through the app state broadcast
	public boolean handleAction(int action, Bundle data)
	{
		// Codes 1 and 2 finish the screen through separate methods that subclasses can override
		// one at a time; any other code returns false.
		if (action == 1)
		{
			return finishForCode1();
		}
		if (action == 2)
		{
			return finishForCode2();
		}
		return false;
	}

	@Override
	public void setContentView(int id)
	{
		super.setContentView(id);
		// Each layout set through this method gets the back and submit listeners without further
		// calls.
		bindClickListeners();
	}

	@Override
	public void setTitle(int id)
	{
		setTitle(getString(id));
	}

	/**
	 * Shared exit used by the back key, the back button and the back icon.
	 */
	public void finishWithCancel()
	{
		hideKeyboard();
		setResult(RESULT_CANCELED);
		finish();
	}
	
	public boolean finishForCode1()
	{
		finish();
		return true;
	}

	public boolean finishForCode2()
	{
		finish();
		return true;
	}

	public void setBackIcon(int res)
	{
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.iv_btn_back)).setImageResource(res);
	}

	/**
	 * Both btn_back and iv_btn_back must exist in the layout; the icon gets its own listener that
	 * calls finishWithCancel.
	 */
	public void showBackButton()
	{
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		ImageView backButton = (ImageView)findViewById(R.id.iv_btn_back);
		backButton.setImageResource(R.drawable.back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				finishWithCancel();
			}
		});
	}

	@Override
	public void setTitle(CharSequence title)
	{
		// Falls back to the platform title when the layout has no tv_mytitle, and shows an empty
		// string for a null title.
		TextView titleTextView = (TextView)findViewById(R.id.tv_mytitle);
		if (titleTextView != null)
		{
			titleTextView.setText(title == null ? "" : title);
		}
		else
		{
			super.setTitle(title);
		}
	}
	
}
