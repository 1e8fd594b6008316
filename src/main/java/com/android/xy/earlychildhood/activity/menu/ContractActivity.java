/*
 * Shows the agreement screen, which is just the inflated layout; the init hooks that BaseActivity
 * requires are empty and no clicks are handled.
 */
package com.android.xy.earlychildhood.activity.menu;

import android.os.Bundle;
import android.view.View;

import com.android.xy.earlychildhood.R;
import com.android.xy.earlychildhood.base.BaseActivity;

/**
 * 协议界面。
 */
public class ContractActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract);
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
