/*
 * Shows a gallery of flower pictures as a horizontal thumbnail strip and a full-size pager that
 * share one position index, with a Chinese and an English narration clip for the current picture
 * that play when the matching panel is tapped. onCreate binds the views, fills the strip and pager
 * from four parallel name arrays, wires the tap handlers, then adds a banner ad only when
 * preferences allow it. Each page change, thumbnail tap or window focus change re-prepares both
 * MediaPlayer fields for that position, so a tap only has to start a clip that is already loaded.
 * All media is read from a flower folder under the app cache directory.
 */
package com.android.xy.earlychildhood.activity.phase1.module;

import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import adapter.ImagePagerAdapter;
import adapter.ThumbnailAdapter;

import com.android.xy.earlychildhood.R;
import com.android.xy.earlychildhood.base.BaseActivity;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.brisarex.android.util.LogUtil;

public class NewImageSwitcherFlower extends BaseActivity implements UnifiedBannerADListener {
    public final String logTag = LogUtil.makeLogTag(NewImageSwitcherFlower.class);
    public LinearLayout chineseLayout, englishLayout;
    public ViewPager pager;
    public RecyclerView thumbList;
    public ThumbnailAdapter thumbAdapter;
    /**
     * One map per pager page, holding the full image path under the key "image"; it is filled once
     * in initData, so its order follows imageNames.
     */
    public List<Map<String, String>> imageItems = new ArrayList<>();

    /**
     * Created lazily by the prepare methods and set back to null in onDestroy; each player holds
     * at most one clip, the one for the current page.
     */
    public MediaPlayer chineseAudio = null, englishAudio = null;

    /**
     * The four name arrays are parallel: index i in each names the thumbnail, picture and two
     * clips of item i, so all must keep the same length (20 here) and order. A position past that
     * length makes the prepare methods throw inside their try and leaves the player unprepared.
     */
    public String[] thumbNames = {"flower_thumb_1.png", "flower_thumb_2.png", "flower_thumb_3.png", "flower_thumb_4.png", "flower_thumb_5.png", "flower_thumb_6.png", "flower_thumb_7.png", "flower_thumb_8.png", "flower_thumb_9.png",
            "flower_thumb_10.png", "flower_thumb_11.png", "flower_thumb_12.png", "flower_thumb_13.png", "flower_thumb_14.png", "flower_thumb_15.png", "flower_thumb_16.png", "flower_thumb_17.png", "flower_thumb_18.png",
            "flower_thumb_19.png", "flower_thumb_20.png"};
    public String[] imageNames = {"flower_1.jpg", "flower_2.jpg", "flower_3.jpg", "flower_4.jpg", "flower_5.jpg", "flower_6.jpg", "flower_7.jpg", "flower_8.jpg", "flower_9.jpg",
            "flower_10.jpg", "flower_11.jpg", "flower_12.jpg", "flower_13.jpg", "flower_14.jpg", "flower_15.jpg", "flower_16.jpg", "flower_17.jpg", "flower_18.jpg",
            "flower_19.jpg", "flower_20.jpg"};
    public String[] chineseAudioNames = {"flower_v1cn.ogg", "flower_v2cn.ogg", "flower_v3cn.ogg", "flower_v4cn.ogg", "flower_v5cn.ogg", "flower_v6cn.ogg", "flower_v7cn.ogg",
            "flower_v8cn.ogg", "flower_v9cn.ogg", "flower_v10cn.ogg", "flower_v11cn.ogg", "flower_v12cn.ogg", "flower_v13cn.ogg", "flower_v14cn.ogg",
            "flower_v15cn.ogg", "flower_v16cn.ogg", "flower_v17cn.ogg", "flower_v18cn.ogg", "flower_v19cn.ogg", "flower_v20cn.ogg"};
    public String[] englishAudioNames = {"flower_v1en.ogg", "flower_v2en.ogg", "flower_v3en.ogg", "flower_v4en.ogg", "flower_v5en.ogg", "flower_v6en.ogg", "flower_v7en.ogg",
            "flower_v8en.ogg", "flower_v9en.ogg", "flower_v10en.ogg", "flower_v11en.ogg", "flower_v12en.ogg", "flower_v13en.ogg", "flower_v14en.ogg",
            "flower_v15en.ogg", "flower_v16en.ogg", "flower_v17en.ogg", "flower_v18en.ogg", "flower_v19en.ogg", "flower_v20en.ogg"};

    public ViewGroup bannerContainer;
    public UnifiedBannerView banner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_image_switcher);

        initView();
        initData();
        setupContent();

        // prefs is inherited; the banner is created only when both flags are set, and otherwise
        // banner stays null and the null checks in onConfigurationChanged and onDestroy skip it.
        if (prefs.isAdDisplay() && prefs.isAdInit()) {
            loadBanner().loadAD();
        }
    }

    /**
     * Replaces any existing banner: the old view is detached and destroyed before a new one is
     * built, so repeated calls never leave two banners in the container.
     */
    public final UnifiedBannerView loadBanner() {
        if (banner != null) {
            bannerContainer.removeView(banner);
            banner.destroy();
        }
        // 注意：如果开发者的banner不是始终展示在屏幕中的话，请关闭自动刷新，否则将导致曝光率过低。
        // 并且应该自行处理：当banner广告区域出现在屏幕后，再手动loadAD。
        banner = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
        // Sets the automatic refresh interval to 30, which the note above says suits a banner that
        // stays on screen.
        banner.setRefresh(30);
        bannerContainer.addView(banner, buildBannerParams());
        return banner;
    }

    /**
     * The banner spans the full screen width and is width / 6.4 tall, rounded; for a
     * 1080-pixel-wide screen that gives 1080 x 169 (168.75 rounded).
     */
    public final FrameLayout.LayoutParams buildBannerParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // 横幅高度 = 屏幕宽度 / 6.4
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Re-measures the banner after a configuration change such as rotation, because the width
        // it was sized for may have changed.
        if (banner != null) {
            banner.setLayoutParams(buildBannerParams());
        }
    }

    @Override
    public void initView() {
        thumbList = (RecyclerView) findViewById(R.id.rv_gallery);
        chineseLayout = (LinearLayout) findViewById(R.id.llyt_chinese);
        englishLayout = (LinearLayout) findViewById(R.id.llyt_english);
        pager = (ViewPager) findViewById(R.id.view_pager);
        bannerContainer = this.findViewById(R.id.bannerContainer);
    }

    /**
     * Left empty; the two language panels get their own listeners in setupContent.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {
        // 图片列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The manager is built vertical and then switched, so the strip ends up scrolling
        // horizontally.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbList.setLayoutManager(layoutManager);
        thumbAdapter = new ThumbnailAdapter(context);
        thumbAdapter.setData(thumbNames, "flower");//调用适配器内部的方法来传递参数，如果参数过多可以封装类传递
        thumbList.setAdapter(thumbAdapter);
        // 对recycleview每一项的点击处理
        thumbAdapter.setOnThumbnailClickListener(new ThumbnailAdapter.ThumbnailClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Moves the pager, then loads both clips for this position; a tap on the
                        // thumbnail of the page already shown still reloads its clips, which stops
                        // any clip in progress.
                        pager.setCurrentItem(position);

                        prepareChineseAudio(position);
                        prepareEnglishAudio(position);
                    }
                });
        // 大图列表
        for (int i = 0; i < imageNames.length; i++) {
            Map<String, String> item_map = new HashMap<>();
            // Example: i = 0 gives <cache dir>/flower/flower_1.jpg.
            item_map.put("image", getCacheDir() + File.separator + "flower" + File.separator + imageNames[i]);
            imageItems.add(item_map);
        }
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(context, imageItems);
        pager.setAdapter(pagerAdapter);
        // The page listener is attached only after this initial selection, so page 0's clips are
        // not prepared here; onWindowFocusChanged prepares them once the window gets focus.
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(new PageListener());
        pager.setEnabled(false);
    }

    /**
     * Keeps thumbnails and audio in step with the pager: for each newly selected page it loads
     * that page's two clips, scrolls the strip to the same index and marks it selected.
     */
    public class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            prepareChineseAudio(i);
            prepareEnglishAudio(i);

            //当ViewPager页面改变,RecycleView会滚动到对应的页面
            thumbList.smoothScrollToPosition(i);
            thumbAdapter.setSelectedPosition(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Loads the Chinese clip for a position without starting it. reset returns a reused player to
     * the idle state so setDataSource can be called again, and prepare is synchronous, so the clip
     * can start as soon as this returns. Any failure, such as a missing file or an index out of
     * range, is only printed and leaves the player unprepared.
     */
    public final void prepareChineseAudio(int position) {
        if (chineseAudio == null) {
            chineseAudio = new MediaPlayer();
        }

        try {
            chineseAudio.stop();
            chineseAudio.reset();
            Uri uri = Uri.parse(getCacheDir() + File.separator + "flower" + File.separator + chineseAudioNames[position]);
            chineseAudio.setDataSource(this, uri);
            chineseAudio.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as prepareChineseAudio for the English clip, using its own player so the two
     * languages never share playback state.
     */
    public final void prepareEnglishAudio(int position) {
        if (englishAudio == null) {
            englishAudio = new MediaPlayer();
        }

        try {
            englishAudio.stop();
            englishAudio.reset();
            Uri uri = Uri.parse(getCacheDir() + File.separator + "flower" + File.separator + englishAudioNames[position]);
            englishAudio.setDataSource(this, uri);
            englishAudio.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupContent() {
        chineseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The isPlaying check makes a tap during playback do nothing rather than
                    // restart the clip; if the player is null or unprepared the call throws and
                    // the exception is only printed.
                    if (!chineseAudio.isPlaying()) {
                        chineseAudio.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        englishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!englishAudio.isPlaying()) {
                        englishAudio.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops and releases each player, then destroys the banner; each player field is set to
        // null after release so later code cannot reuse a released player.
        super.onDestroy();
        try {
            if (chineseAudio != null) {
                if (chineseAudio.isPlaying()) {
                    chineseAudio.stop();
                }
                chineseAudio.release();
                chineseAudio = null;
            }
        } catch (Exception e) {
            chineseAudio.stop();
            chineseAudio.release();
            chineseAudio = null;
        }

        try {
            if (englishAudio != null) {
                if (englishAudio.isPlaying()) {
                    englishAudio.stop();
                }
                englishAudio.release();
                englishAudio = null;
            }
        } catch (Exception e) {
            englishAudio.stop();
            englishAudio.release();
            englishAudio = null;
        }

        if (banner != null) {
            banner.destroy();
        }

        // Only asks the runtime to collect garbage; the runtime decides whether and when a
        // collection actually runs.
        System.gc();
    }

    /**
     * Runs both when focus is gained and when it is lost, reloading the current page's clips each
     * time; this is what first prepares page 0, and it also stops any clip that was playing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        prepareChineseAudio(pager.getCurrentItem());
        prepareEnglishAudio(pager.getCurrentItem());
    }

    @Override
    public void onADReceive() {
        Log.i(logTag, "onADReceive");
    }

    @Override
    public void onADExposure() {
        Log.i(logTag, "onADExposure");
    }

    @Override
    public void onADClosed() {
        Log.i(logTag, "onADClosed");
    }

    @Override
    public void onADClicked() {
        Log.i(logTag, "onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        Log.i(logTag, "onADLeftApplication");
    }

    @Override
    public void onNoAD(AdError adError) {
        // Puts the error code and message into one log line, formatted with the default locale.
        Log.i(logTag, String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
    }

}
