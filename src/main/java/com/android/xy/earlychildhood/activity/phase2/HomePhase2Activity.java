/*
 * Shows the phase-two home menu: a vertical list of nine arithmetic topics, each opening a
 * practice screen, plus an optional banner ad. onCreate inflates the layout, and initView looks up
 * the list and the banner container. initData then builds the adapter from the parallel icon and
 * title arrays and maps each item position to its target screen. The banner is created and loaded
 * only when both preference checks pass, resized on configuration changes, and destroyed with the
 * activity. The activity is also the banner's listener, and each ad callback only logs under TAG.
 */
package com.android.xy.earlychildhood.activity.phase2;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.HomepageAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.android.xy.earlychildhood.R;
import com.android.xy.earlychildhood.activity.phase2.module.AddActivity;
import com.android.xy.earlychildhood.activity.phase2.module.AddIn100Activity;
import com.android.xy.earlychildhood.activity.phase2.module.KnowZeroActivity;
import com.android.xy.earlychildhood.activity.phase2.module.MinusActivity;
import com.android.xy.earlychildhood.activity.phase2.module.MinusIn100Activity;
import com.android.xy.earlychildhood.base.BaseActivity;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.LogUtil;

public class HomePhase2Activity extends BaseActivity implements
        UnifiedBannerADListener {

    public static final String TAG = LogUtil.makeLogTag(HomePhase2Activity.class);

    public RecyclerView recyclerView;
    public HomepageAdapter adapter;
    /**
     * Parallel to titleResIds: index i of each array is used for list row i, and the click switch
     * in initData follows the same order, so all three must change together.
     */
    public int[] iconResIds = {R.drawable.ic_0, R.drawable.ic_5, R.drawable.ic_5,
            R.drawable.ic_10, R.drawable.ic_10, R.drawable.ic_20, R.drawable.ic_20,
            R.drawable.ic_100, R.drawable.ic_100};
    /**
     * Indices 1–6 pair add and minus for 5, 10 and 20. The same strings are passed to the opened
     * screen, where AddActivity compares them to choose its number range.
     */
    public int[] titleResIds = {R.string.title_know_zero, R.string.title_add_within_5,
            R.string.title_minus_within_5, R.string.title_add_within_10, R.string.title_minus_within_10,
            R.string.title_add_within_20, R.string.title_minus_within_20,
            R.string.title_add_within_100, R.string.title_minus_within_100};

    ///banner
    public ViewGroup bannerContainer;
    /**
     * Null until createBannerView runs, which happens only when ads are enabled. That is why
     * onDestroy and onConfigurationChanged check it first.
     */
    public UnifiedBannerView bannerView;

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recycler_homepage);
        bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
    }

    /**
     * Replaces any existing banner: the old view is removed from the container and destroyed
     * before a new one is built, so bannerContainer holds at most one banner from here. It returns
     * the new view so the caller can chain loadAD.
     */
    public final UnifiedBannerView createBannerView() {
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
        bannerView.setRefresh(30);

        bannerContainer.addView(bannerView, createBannerLayoutParams());

        return bannerView;
    }

    /**
     * Uses the full display width and a 6.4:1 ratio. For example, a 1080-pixel-wide display gives
     * 1080 / 6.4 = 168.75, which rounds to a height of 169 pixels.
     */
    public final FrameLayout.LayoutParams createBannerLayoutParams() {
        Point outPoint = new Point();
        getWindowManager().getDefaultDisplay().getSize(outPoint);
        return new FrameLayout.LayoutParams(outPoint.x, Math.round(outPoint.x / 6.4f));
    }

    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }

    @Override
    public void onNoAD(AdError error) {
        String message = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg());
        Log.i(TAG, message);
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

    @Override
    public void initData() {
        // The strings are empty. The list's size of nine matches the nine icons and nine titles
        // set below.
        List<String> itemDataList = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            itemDataList.add("");
        }
        adapter = new HomepageAdapter(context, itemDataList,
                R.layout.layout_homepage_item2);
        adapter.setIcons(iconResIds);
        adapter.setTitles(titleResIds);
        adapter.setOnItemClickListener(new HomepageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions follow titleResIds order. Passing the title string lets one screen
                // class serve several ranges; for example, position 3 opens AddActivity with the
                // within-10 title, which AddActivity maps to range 10. Positions outside 0–8 do
                // nothing.
                switch (position) {
                    case 0:
                        ActivityUtil.toActivity(context, KnowZeroActivity.class,
                                getString(R.string.title_know_zero));
                        break;
                    case 1:
                        ActivityUtil.toActivity(context, AddActivity.class,
                                getString(R.string.title_add_within_5));
                        break;
                    case 2:
                        ActivityUtil.toActivity(context, MinusActivity.class,
                                getString(R.string.title_minus_within_5));
                        break;
                    case 3:
                        ActivityUtil.toActivity(context, AddActivity.class,
                                getString(R.string.title_add_within_10));
                        break;
                    case 4:
                        ActivityUtil.toActivity(context, MinusActivity.class,
                                getString(R.string.title_minus_within_10));
                        break;
                    case 5:
                        ActivityUtil.toActivity(context, AddActivity.class,
                                getString(R.string.title_add_within_20));
                        break;
                    case 6:
                        ActivityUtil.toActivity(context, MinusActivity.class,
                                getString(R.string.title_minus_within_20));
                        break;
                    case 7:
                        ActivityUtil.toActivity(context, AddIn100Activity.class,
                                getString(R.string.title_add_within_100));
                        break;
                    case 8:
                        ActivityUtil.toActivity(context, MinusIn100Activity.class,
                                getString(R.string.title_minus_within_100));
                        break;
                }
            }
        });

        // The adapter is attached only after its icons, titles and click listener are set.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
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

        setContentView(R.layout.activity_home_phase2);

        // initView must run first because initData reads recyclerView. setupContent does nothing
        // here.
        initView();
        setupContent();
        initData();

        // Ads are shown only when both prefs flags are true; otherwise bannerView stays null.
        if (prefs.isAdDisplay()) {
            if (prefs.isAdInit()) {
                createBannerView().loadAD();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guards the case where ads were off and no banner was created.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the banner size because the display width can change, for instance on
        // rotation when the activity handles the change itself, and the height follows from it.
        if (bannerView != null) {
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }
}
