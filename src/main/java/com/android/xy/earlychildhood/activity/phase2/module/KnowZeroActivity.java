/*
 * Shows the activity_know_zero layout and, when both ad preference flags are set, a banner ad in
 * bannerContainer. onCreate only inflates the layout and binds the container. initData,
 * setupContent and onClick are empty, so nothing on screen reacts to taps. reloadBanner creates
 * and attaches the banner, onConfigurationChanged resizes it and onDestroy releases it.
 */
package com.android.xy.earlychildhood.activity.phase2.module;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.xy.earlychildhood.R;
import com.android.xy.earlychildhood.base.BaseActivity;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

import org.brisarex.android.util.LogUtil;

public class KnowZeroActivity extends BaseActivity implements UnifiedBannerADListener {

    public static final String TAG = LogUtil.makeLogTag(KnowZeroActivity.class);

    public ViewGroup bannerContainer;
    public UnifiedBannerView bannerView;

    @Override
    public void initView() {
        bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_know_zero);
        // initData and setupContent are not called here; both are empty, so skipping them changes
        // nothing.
        initView();

        // bannerView stays null unless both flags hold, which the null checks in onDestroy and
        // onConfigurationChanged rely on.
        if(prefs.isAdDisplay() && prefs.isAdInit()){
            bannerView = reloadBanner();
            bannerView.loadAD();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bannerView != null){
            bannerView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(bannerView != null){
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    /**
     * Removes and destroys any earlier banner before creating a fresh one, so the container never
     * holds two, then attaches it at the computed size.
     */
    public final UnifiedBannerView reloadBanner() {
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
        // 设置广告轮播时间，单位为s
        bannerView.setRefresh(30);
        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }

    /**
     * Full display width, with height width / 6.4 rounded; a 720 px wide display gives 112.5,
     * rounded to 113 px.
     */
    public final FrameLayout.LayoutParams createBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(
                screenSize.x,
                Math.round(screenSize.x / 6.4F));
    }

    @Override
    public void onNoAD(AdError error) {
        Log.i(TAG, String.format(
                Locale.getDefault(),
                "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(),
                error.getErrorMsg()));
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }
}
