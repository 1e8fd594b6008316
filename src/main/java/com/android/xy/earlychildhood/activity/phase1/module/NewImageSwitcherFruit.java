/*
 * Presents thirty fruit pictures through a horizontal thumbnail strip and a full-size pager
 * indexed by the same position, and plays a Chinese or English narration for the shown picture
 * when the matching panel is tapped. onCreate binds views, loads the strip and pager from four
 * parallel name arrays, installs the tap handlers and, if two preference flags allow it, attaches
 * a banner ad. The two MediaPlayer fields are shared state: page changes, thumbnail taps and focus
 * changes refill them for the current position, and the panel taps only start what is already
 * loaded. Every image and clip path is built from the app cache directory plus a fruit folder.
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

public class NewImageSwitcherFruit extends BaseActivity implements UnifiedBannerADListener {
    public final String logTag = LogUtil.makeLogTag(NewImageSwitcherFruit.class);
    public LinearLayout chineseLayout, englishLayout;
    public ViewPager pager;
    public RecyclerView thumbList;
    public ThumbnailAdapter thumbAdapter;
    /**
     * Pager data, one map per page with the full image path under "image", appended in imageNames
     * order by initData.
     */
    public List<Map<String, String>> imageItems = new ArrayList<>();

    /**
     * Null until first prepared and nulled again on destroy; each player only ever holds the clip
     * for the page currently shown.
     */
    public MediaPlayer chineseAudio = null, englishAudio = null;

    /**
     * thumbNames, imageNames, chineseAudioNames and englishAudioNames are read by the same index,
     * so all four need 30 entries in matching order; an index beyond the shortest array fails
     * inside the prepare methods' try blocks and leaves that player without a clip.
     */
    public String[] thumbNames = {"fruit_thumb_1.png", "fruit_thumb_2.png", "fruit_thumb_3.png", "fruit_thumb_4.png", "fruit_thumb_5.png", "fruit_thumb_6.png", "fruit_thumb_7.png", "fruit_thumb_8.png", "fruit_thumb_9.png", "fruit_thumb_10.png",
            "fruit_thumb_11.png", "fruit_thumb_12.png", "fruit_thumb_13.png", "fruit_thumb_14.png", "fruit_thumb_15.png", "fruit_thumb_16.png", "fruit_thumb_17.png", "fruit_thumb_18.png", "fruit_thumb_19.png", "fruit_thumb_20.png",
            "fruit_thumb_21.png", "fruit_thumb_22.png", "fruit_thumb_23.png", "fruit_thumb_24.png", "fruit_thumb_25.png", "fruit_thumb_26.png", "fruit_thumb_27.png", "fruit_thumb_28.png", "fruit_thumb_29.png", "fruit_thumb_30.png"};
    public String[] imageNames = {"fruit_1.jpg", "fruit_2.jpg", "fruit_3.jpg", "fruit_4.jpg", "fruit_5.jpg", "fruit_6.jpg", "fruit_7.jpg", "fruit_8.jpg", "fruit_9.jpg", "fruit_10.jpg",
            "fruit_11.jpg", "fruit_12.jpg", "fruit_13.jpg", "fruit_14.jpg", "fruit_15.jpg", "fruit_16.jpg", "fruit_17.jpg", "fruit_18.jpg", "fruit_19.jpg", "fruit_20.jpg",
            "fruit_21.jpg", "fruit_22.jpg", "fruit_23.jpg", "fruit_24.jpg", "fruit_25.jpg", "fruit_26.jpg", "fruit_27.jpg", "fruit_28.jpg", "fruit_29.jpg", "fruit_30.jpg"};
    public String[] chineseAudioNames = {"fruit_v1cn.ogg", "fruit_v2cn.ogg", "fruit_v3cn.ogg", "fruit_v4cn.ogg", "fruit_v5cn.ogg", "fruit_v6cn.ogg", "fruit_v7cn.ogg", "fruit_v8cn.ogg", "fruit_v9cn.ogg", "fruit_v10cn.ogg",
            "fruit_v11cn.ogg", "fruit_v12cn.ogg", "fruit_v13cn.ogg", "fruit_v14cn.ogg", "fruit_v15cn.ogg", "fruit_v16cn.ogg", "fruit_v17cn.ogg", "fruit_v18cn.ogg", "fruit_v19cn.ogg", "fruit_v20cn.ogg",
            "fruit_v21cn.ogg", "fruit_v22cn.ogg", "fruit_v23cn.ogg", "fruit_v24cn.ogg", "fruit_v25cn.ogg", "fruit_v26cn.ogg", "fruit_v27cn.ogg", "fruit_v28cn.ogg", "fruit_v29cn.ogg", "fruit_v30cn.ogg"};
    public String[] englishAudioNames = {"fruit_v1en.ogg", "fruit_v2en.ogg", "fruit_v3en.ogg", "fruit_v4en.ogg", "fruit_v5en.ogg", "fruit_v6en.ogg", "fruit_v7en.ogg",  "fruit_v8en.ogg", "fruit_v9en.ogg", "fruit_v10en.ogg",
            "fruit_v11en.ogg", "fruit_v12en.ogg", "fruit_v13en.ogg", "fruit_v14en.ogg", "fruit_v15en.ogg", "fruit_v16en.ogg", "fruit_v17en.ogg", "fruit_v18en.ogg", "fruit_v19en.ogg", "fruit_v20en.ogg",
            "fruit_v21en.ogg", "fruit_v22en.ogg", "fruit_v23en.ogg", "fruit_v24en.ogg", "fruit_v25en.ogg", "fruit_v26en.ogg", "fruit_v27en.ogg", "fruit_v28en.ogg", "fruit_v29en.ogg", "fruit_v30en.ogg"};

    public ViewGroup bannerContainer;
    public UnifiedBannerView banner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_image_switcher);

        initView();
        initData();
        setupContent();

        // Both flags on the inherited prefs must be true before any banner exists; with either
        // off, banner stays null for the rest of the activity's life.
        if (prefs.isAdDisplay() && prefs.isAdInit()) {
            loadBanner().loadAD();
        }
    }

    /**
     * Detaches and destroys any previous banner before creating a fresh one, so the container
     * holds at most one banner built by this method.
     */
    public final UnifiedBannerView loadBanner() {
        if (banner != null) {
            bannerContainer.removeView(banner);
            banner.destroy();
        }
        // 注意：如果开发者的banner不是始终展示在屏幕中的话，请关闭自动刷新，否则将导致曝光率过低。
        // 并且应该自行处理：当banner广告区域出现在屏幕后，再手动loadAD。
        banner = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
        // Turns on automatic refresh with an interval of 30, as the note above advises only for a
        // banner that stays visible.
        banner.setRefresh(30);
        bannerContainer.addView(banner, buildBannerParams());
        return banner;
    }

    /**
     * Width is the screen width and height is that width / 6.4, rounded; a 720-pixel-wide screen
     * gives 720 x 113 (112.5 rounded up).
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
        // After rotation or another configuration change the screen width may differ, so the
        // banner's size is recomputed from the current display.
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
     * Intentionally does nothing; clicks on the language panels are handled by listeners set in
     * setupContent.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {
        // 图片列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Construction asks for vertical, but this call overrides it, so thumbnails lay out in a
        // horizontal row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbList.setLayoutManager(layoutManager);
        thumbAdapter = new ThumbnailAdapter(context);
        thumbAdapter.setData(thumbNames, "fruit");//调用适配器内部的方法来传递参数，如果参数过多可以封装类传递
        thumbList.setAdapter(thumbAdapter);
        // 对recycleview每一项的点击处理
        thumbAdapter.setOnThumbnailClickListener(new ThumbnailAdapter.ThumbnailClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Switches the pager and reloads both clips for the tapped position, so
                        // even tapping the current page's thumbnail stops and reloads its
                        // narration.
                        pager.setCurrentItem(position);

                        prepareChineseAudio(position);
                        prepareEnglishAudio(position);
                    }
                });
        // 大图列表
        for (int i = 0; i < imageNames.length; i++) {
            Map<String, String> item_map = new HashMap<>();
            // Example: i = 29 gives <cache dir>/fruit/fruit_30.jpg.
            item_map.put("image", getCacheDir() + File.separator + "fruit" + File.separator + imageNames[i]);
            imageItems.add(item_map);
        }
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(context, imageItems);
        pager.setAdapter(pagerAdapter);
        // Because PageListener is added after this call, selecting page 0 loads no audio; the
        // first onWindowFocusChanged does that instead.
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(new PageListener());
        pager.setEnabled(false);
    }

    /**
     * Reacts to a new page by loading its two clips, smoothly scrolling the thumbnail strip to
     * that index and highlighting it through the adapter.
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
     * Points the Chinese player at the clip for a position and prepares it without playing. stop
     * then reset bring a player that already had a clip back to idle, which setDataSource needs;
     * prepare blocks until the file is ready. Errors such as a missing file or out-of-range
     * position are printed, and the player is left unprepared until the next successful call.
     */
    public final void prepareChineseAudio(int position) {
        if (chineseAudio == null) {
            chineseAudio = new MediaPlayer();
        }

        try {
            chineseAudio.stop();
            chineseAudio.reset();
            Uri uri = Uri.parse(getCacheDir() + File.separator + "fruit" + File.separator + chineseAudioNames[position]);
            chineseAudio.setDataSource(this, uri);
            chineseAudio.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of prepareChineseAudio for the English clip, kept on a separate player so one
     * language's load never disturbs the other's.
     */
    public final void prepareEnglishAudio(int position) {
        if (englishAudio == null) {
            englishAudio = new MediaPlayer();
        }

        try {
            englishAudio.stop();
            englishAudio.reset();
            Uri uri = Uri.parse(getCacheDir() + File.separator + "fruit" + File.separator + englishAudioNames[position]);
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
                    // Starting is skipped while the clip plays, so repeated taps do not restart
                    // it; a null or unprepared player makes this throw, and the catch only prints
                    // the error.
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
        // Each player is stopped if playing, released and nulled, then the banner is destroyed;
        // nulling ensures nothing calls into a released player afterwards.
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

        // A hint to the runtime to run garbage collection; it may run later or not at all.
        System.gc();
    }

    /**
     * Called on both focus gain and focus loss; each call reloads the clips for the pager's
     * current item, preparing page 0 at start-up and cutting off any clip that was playing.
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
        // Logs the failure's error code and message in one line using the default locale.
        Log.i(logTag, String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
    }
}
