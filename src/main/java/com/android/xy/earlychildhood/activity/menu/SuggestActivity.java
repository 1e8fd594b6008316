/*
 * Collects feedback. A watcher on the content box shows how many characters remain out of 150 and
 * drops typing past that limit. The submit button reads the four fields, rejects empty content,
 * shows a progress dialog and posts the fields through actionHelper. The listeners that
 * setupContent registers on actionHelper close that dialog and show either a success message that
 * ends the screen or a failure message, so setupContent must run before any submit.
 */
package com.android.xy.earlychildhood.activity.menu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.xy.earlychildhood.R;
import com.android.xy.earlychildhood.base.BaseActivity;

import net.ParamsBuilder;
import net.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.StringUtil;

/**
 * 意见反馈界面。
 */
public class SuggestActivity extends BaseActivity {
	
	public static final String TAG = LogUtil.makeLogTag(SuggestActivity.class);
	
	public TextView countText; // 提示剩余数量
	public EditText nameInput; // 姓名
	public EditText telInput; // 电话
	public EditText emailInput; // 电子邮箱
	public EditText contentInput; // 反馈内容
	public Button submitButton; // 提交
	/**
	 * This shared limit drives both the counter and the trim, e.g. 140 characters shows 10
	 * remaining.
	 */
	public int maxContentLength = 150; // 内容最大长度
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		initView();
		initData();
		setupContent();
	}

	@Override
	public void initView() {
		countText = (TextView) findViewById(R.id.tv_count);
		nameInput = (EditText) findViewById(R.id.et_name);
		telInput = (EditText) findViewById(R.id.et_tel);
		emailInput = (EditText) findViewById(R.id.et_email);
		contentInput = (EditText) findViewById(R.id.et_content);
		submitButton = (Button) findViewById(R.id.btn_ok);
	}

	@Override
	public void initData() {
	}
	
	@Override
	public void setupContent() {
		contentInput.addTextChangedListener(new TextWatcher() {

			private int selectionStart;
			private int selectionEnd;
			private CharSequence lastText;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				this.lastText = s;
			}

			@Override
			public void afterTextChanged(Editable s) {

				// At 151 characters this briefly computes -1, but the deletion below fires the
				// watcher again with 150 characters, which then shows 0.
				int length = maxContentLength - s.length();
				countText.setText(length +"");

				this.selectionStart = contentInput.getSelectionStart();
				this.selectionEnd = contentInput.getSelectionEnd();

				// This deletes the character just before the cursor, the one typed last, so an
				// over-limit keystroke is dropped at the place it was entered.
				if (s.length() > maxContentLength) {
					s.delete(this.selectionStart - 1, this.selectionEnd);

					contentInput.setTextKeepState(s);
				}
			}
		});
		submitButton.setOnClickListener(this);
		actionHelper.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
			@Override
			public void onGetString(String actionUrl, String response, HttpParams params) throws Exception {
				// Any string response counts as success; the dialog then closes the activity, and
				// the keyboard is hidden first.
				hideKeyboard();
				Dialog.closeProgress(context);
				Dialog.showMessageAndFinish(SuggestActivity.this, R.string.dlg_suggestion_succ);
			}
		});
		actionHelper.setOnEmptyResultListener(new HttpHandler.OnEmptyResultListener() {
			@Override
			public void onEmptyResult(String actionUrl, String message, HttpParams params) throws Exception {
				// An empty result is reported as a failure, and the screen stays open so the user
				// can retry.
				Dialog.closeProgress(context);
				Dialog.showMessage(SuggestActivity.this, R.string.dlg_suggestion_fail);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok: // 提交
				submitSuggestion();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 提交反馈意见。
	 */
	public final void submitSuggestion() {
		Map<String, String> map = new HashMap<String, String>();
		String name = nameInput.getText().toString().trim();
		String tel = telInput.getText().toString().trim();
		String email = emailInput.getText().toString().trim();
		String content = contentInput.getText().toString().trim();
		// Name, tel and email may be empty; only content that is blank after trimming blocks the
		// request, with a 2000 ms message and no progress dialog.
		if (StringUtil.empty(content)) {
			Dialog.showMessage(context, R.string.toast_content_check, 2000L);
			return;
		}
		Dialog.showProgress(context, R.string.submit_info);
		map.put("name", name);
		map.put("tel", tel);
		map.put("email", email);
		map.put("content", content);
		// The trimmed map, turned into request params by ParamsBuilder, is posted to the
		// app/submitSuggestion action; the outcome arrives in the listeners set in setupContent.
		actionHelper.load(context, null, "true", "POST", "app/submitSuggestion",
				UrlBuilder.build(
						context, "app/submitSuggestion"), "", ParamsBuilder.build(context, map));
	}
}
