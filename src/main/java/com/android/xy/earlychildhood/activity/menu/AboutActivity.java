/*
 * Shows the about screen: onCreate inflates the layout, initView looks up the version label, and
 * initData then fills it with the localized version prefix followed by the installed app's version
 * name.
 */
package com.android.xy.earlychildhood.activity.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.xy.earlychildhood.R;
import com.android.xy.earlychildhood.base.BaseActivity;

import org.brisarex.android.util.AppUtil;

/**
 * 关于界面。
 */
public class AboutActivity extends BaseActivity {
	
	public TextView versionText; // 版本名称
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		initData();
		setupContent();
	}

	@Override
	public void initView() {
		versionText = (TextView) findViewById(R.id.tv_version);
	}

	@Override
	public void initData() {
		// initView must run first, because versionText is only set there and this line writes to
		// it.
		String versionName = AppUtil.getVersionName(context);
		versionText.setText(getResources().getString(R.string.label_version) + versionName);
	}
	
	@Override
	public void setupContent() {
		
	}
	
	@Override
	public void onClick(View v) {

	}
}
