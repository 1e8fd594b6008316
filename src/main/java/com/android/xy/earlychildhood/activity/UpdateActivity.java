/*
 * Sets the activity_update layout, then runs the BaseActivity hooks initView, initData and
 * setupContent in that order; they and onClick have empty bodies here, so the screen shows only
 * its layout.
 */
package com.android.xy.earlychildhood.activity;

import android.os.Bundle;
import android.view.View;

import com.android.xy.earlychildhood.R;
import com.android.xy.earlychildhood.base.BaseActivity;

/**
 * 更新下载界面，由下载进度通知打开。
 */
public class UpdateActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		initView();
		initData();
		setupContent();
	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void setupContent() {
	}

	@Override
	public void onClick(View v) {
	}
}
