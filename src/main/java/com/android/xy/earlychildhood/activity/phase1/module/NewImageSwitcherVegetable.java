/*
 * Shows 34 vegetable pictures in a ViewPager, with a horizontal thumbnail strip below them and two
 * tap areas that play the Chinese or English audio for the current picture. Index i of the four
 * file-name arrays describes the same vegetable, and all files are read from the "vegetable"
 * folder inside the app's cache directory. Swiping, tapping a thumbnail and a window-focus change
 * all re-prepare both MediaPlayers for the current page, so a tap only replays audio that is
 * already loaded. A banner ad is created only when both ad preferences allow it. Its height
 * follows the screen width, and the players and the banner are released in onDestroy.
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

/**
 * 描述：蔬菜类
 */
public class NewImageSwitcherVegetable extends BaseActivity
        implements UnifiedBannerADListener {

    public final String logTag = LogUtil.makeLogTag(NewImageSwitcherVegetable.class);
    public ViewPager viewPager;
    public MediaPlayer chinesePlayer;
    public MediaPlayer englishPlayer;
    /**
     * Holds one map per picture, with the key "image" mapped to the picture's full path. initData
     * fills it in imageFileNames order for ImagePagerAdapter.
     */
    public List<Map<String, String>> imageItems = new ArrayList<>();
    /**
     * All four arrays hold 34 entries and must keep the same order and length. A pager position
     * indexes the audio arrays, and an out-of-range index is caught in the prepare methods, which
     * leaves that player without a source.
     */
    public String[] thumbFileNames = new String[]{"vegetable_thumb_1.png", "vegetable_thumb_2.png", "vegetable_thumb_3.png", "vegetable_thumb_4.png",
            "vegetable_thumb_5.png", "vegetable_thumb_6.png", "vegetable_thumb_7.png", "vegetable_thumb_8.png",
            "vegetable_thumb_9.png", "vegetable_thumb_10.png", "vegetable_thumb_11.png", "vegetable_thumb_12.png",
            "vegetable_thumb_13.png", "vegetable_thumb_14.png", "vegetable_thumb_15.png", "vegetable_thumb_16.png",
            "vegetable_thumb_17.png", "vegetable_thumb_18.png", "vegetable_thumb_19.png", "vegetable_thumb_20.png",
            "vegetable_thumb_21.png", "vegetable_thumb_22.png", "vegetable_thumb_23.png", "vegetable_thumb_24.png",
            "vegetable_thumb_25.png", "vegetable_thumb_26.png", "vegetable_thumb_27.png", "vegetable_thumb_28.png",
            "vegetable_thumb_29.png", "vegetable_thumb_30.png", "vegetable_thumb_31.png", "vegetable_thumb_32.png",
            "vegetable_thumb_33.png", "vegetable_thumb_34.png"};
    public String[] imageFileNames = new String[]{"vegetable_1.jpg", "vegetable_2.jpg", "vegetable_3.jpg", "vegetable_4.jpg",
            "vegetable_5.jpg", "vegetable_6.jpg", "vegetable_7.jpg", "vegetable_8.jpg",
            "vegetable_9.jpg", "vegetable_10.jpg", "vegetable_11.jpg", "vegetable_12.jpg",
            "vegetable_13.jpg", "vegetable_14.jpg", "vegetable_15.jpg", "vegetable_16.jpg",
            "vegetable_17.jpg", "vegetable_18.jpg", "vegetable_19.jpg", "vegetable_20.jpg",
            "vegetable_21.jpg", "vegetable_22.jpg", "vegetable_23.jpg", "vegetable_24.jpg",
            "vegetable_25.jpg", "vegetable_26.jpg", "vegetable_27.jpg", "vegetable_28.jpg",
            "vegetable_29.jpg", "vegetable_30.jpg", "vegetable_31.jpg", "vegetable_32.jpg",
            "vegetable_33.jpg", "vegetable_34.jpg"};
    //配置语音
    public String[] chineseAudioFiles = new String[]{"vegetable_v1cn.ogg", "vegetable_v2cn.ogg", "vegetable_v3cn.ogg", "vegetable_v4cn.ogg",
            "vegetable_v5cn.ogg", "vegetable_v6cn.ogg", "vegetable_v7cn.ogg", "vegetable_v8cn.ogg",
            "vegetable_v9cn.ogg", "vegetable_v10cn.ogg", "vegetable_v11cn.ogg", "vegetable_v12cn.ogg",
            "vegetable_v13cn.ogg", "vegetable_v14cn.ogg", "vegetable_v15cn.ogg", "vegetable_v16cn.ogg",
            "vegetable_v17cn.ogg", "vegetable_v18cn.ogg", "vegetable_v19cn.ogg", "vegetable_v20cn.ogg",
            "vegetable_v21cn.ogg", "vegetable_v22cn.ogg", "vegetable_v23cn.ogg", "vegetable_v24cn.ogg",
            "vegetable_v25cn.ogg", "vegetable_v26cn.ogg", "vegetable_v27cn.ogg", "vegetable_v28cn.ogg",
            "vegetable_v29cn.ogg", "vegetable_v30cn.ogg", "vegetable_v31cn.ogg", "vegetable_v32cn.ogg",
            "vegetable_v33cn.ogg", "vegetable_v34cn.ogg"};
    public String[] englishAudioFiles = new String[]{"vegetable_v1en.ogg", "vegetable_v2en.ogg", "vegetable_v3en.ogg", "vegetable_v4en.ogg",
            "vegetable_v5en.ogg", "vegetable_v6en.ogg", "vegetable_v7en.ogg", "vegetable_v8en.ogg",
            "vegetable_v9en.ogg", "vegetable_v10en.ogg", "vegetable_v11en.ogg", "vegetable_v12en.ogg",
            "vegetable_v13en.ogg", "vegetable_v14en.ogg", "vegetable_v15en.ogg", "vegetable_v16en.ogg",
            "vegetable_v17en.ogg", "vegetable_v18en.ogg", "vegetable_v19en.ogg", "vegetable_v20en.ogg",
            "vegetable_v21en.ogg", "vegetable_v22en.ogg", "vegetable_v23en.ogg", "vegetable_v24en.ogg",
            "vegetable_v25en.ogg", "vegetable_v26en.ogg", "vegetable_v27en.ogg", "vegetable_v28en.ogg",
            "vegetable_v29en.ogg", "vegetable_v30en.ogg", "vegetable_v31en.ogg", "vegetable_v32en.ogg",
            "vegetable_v33en.ogg", "vegetable_v34en.ogg"};
    public RecyclerView galleryView;
    public ThumbnailAdapter thumbnailAdapter;
    //广告
    public UnifiedBannerView bannerView;
    /**
     * The FrameLayout-style parent that createBannerView adds the banner to and removes it from.
     */
    public ViewGroup bannerContainer;

    public LinearLayout chineseLayout;
    public LinearLayout englishLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initData and setupContent, because those two use the views it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_image_switcher);

        initView();
        initData();
        setupContent();

        // Both flags from the inherited prefs must be true before any banner is built or loaded.
        if (prefs.isAdDisplay() && prefs.isAdInit()) {
            createBannerView().loadAD();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs both when focus is gained and when it is lost, so any clip that is playing is
        // stopped and reloaded. It is also the first place the players are created, because the
        // initial page 0 fires no onPageSelected.
        super.onWindowFocusChanged(hasFocus);

        prepareChineseAudio(viewPager.getCurrentItem());
        prepareEnglishAudio(viewPager.getCurrentItem());
    }

    @Override
    public void initView() {
        galleryView = findViewById(R.id.rv_gallery);
        chineseLayout = findViewById(R.id.llyt_chinese);
        englishLayout = findViewById(R.id.llyt_english);
        viewPager = findViewById(R.id.view_pager);
        bannerContainer = findViewById(R.id.bannerContainer);
    }

    @Override
    public void initData() {
        //显示缩略图
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryView.setLayoutManager(layoutManager);
        thumbnailAdapter = new ThumbnailAdapter(context);
        thumbnailAdapter.setData(thumbFileNames, "vegetable");
        galleryView.setAdapter(thumbnailAdapter);
        // setCurrentItem also fires onPageSelected when the page changes, so audio is prepared
        // twice in that case. The explicit calls still reload the audio when the page tapped is
        // already current.
        thumbnailAdapter.setOnThumbnailClickListener(new ThumbnailAdapter
                .ThumbnailClickListener() {
            @Override
            public void onItemClick(int position) {
                viewPager.setCurrentItem(position);
                prepareChineseAudio(position);
                prepareEnglishAudio(position);
            }
        });
        //显示图片
        for (int i = 0; i < imageFileNames.length; i++) {
            Map<String, String> listItem = new HashMap<>();
            // For i = 0 this gives <cacheDir>/vegetable/vegetable_1.jpg.
            listItem.put("image", getCacheDir() + File.separator + "vegetable" + File.separator + imageFileNames[i]);
            imageItems.add(listItem);
        }

        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(context, imageItems);
        viewPager.setAdapter(pagerAdapter);
        // This is set before the listener is attached, so no page-change callback fires for the
        // first page.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setEnabled(false);
    }

    @Override
    public void setupContent() {
        chineseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Until prepareChineseAudio has run, the player is null; the exception is caught
                    // and the tap does nothing. A player that is already playing is not restarted.
                    if (!chinesePlayer.isPlaying()) {
                        chinesePlayer.start();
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
                    // After a clip has finished, start() plays it again from the beginning. The
                    // same null handling applies here as in the Chinese handler.
                    if (!englishPlayer.isPlaying()) {
                        englishPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both tap areas use the listeners set in setupContent, and nothing else is routed here.
     */
    @Override
    public void onClick(View view) {

    }
    
    //创建显示广告的横幅
    public final UnifiedBannerView createBannerView() {
        // Removing and destroying the previous banner keeps at most one banner in the container
        // when this is called again.
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
        // Passes 30 as the banner's refresh setting.
        bannerView.setRefresh(30);
        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }

    //根据屏幕宽度设置广告高度
    public final FrameLayout.LayoutParams createBannerLayoutParams() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // The height is the width divided by 6.4, so a 1080-pixel-wide screen gives round(168.75)
        // = 169 pixels.
        return new FrameLayout.LayoutParams(point.x, Math.round(point.x / 6.40f));
    }
    
    //准备中文语音
    public final void prepareChineseAudio(int position) {
        // The player is created lazily on the first call and then reused for every page.
        if (chinesePlayer == null) {
            chinesePlayer = new MediaPlayer();
        }
        try {
            chinesePlayer.stop();
            // reset() returns the player to the idle state, the only state in which setDataSource
            // is accepted.
            chinesePlayer.reset();
            // Position 0 resolves to <cacheDir>/vegetable/vegetable_v1cn.ogg.
            Uri uri = Uri.parse(getCacheDir() + File.separator + "vegetable" + File.separator + chineseAudioFiles[position]);
            chinesePlayer.setDataSource(this, uri);
            // prepare() loads synchronously on the calling thread. If the file cannot be loaded,
            // the exception is printed and the player stays unprepared, so a later start() in the
            // tap handler throws and is caught there.
            chinesePlayer.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //准备英文语音
    public final void prepareEnglishAudio(int position) {
        // The player is created lazily on the first call, like the Chinese one.
        if (englishPlayer == null) {
            englishPlayer = new MediaPlayer();
        }
        try {
            // This follows the same sequence as prepareChineseAudio, using englishAudioFiles.
            englishPlayer.stop();
            englishPlayer.reset();
            Uri uri = Uri.parse(getCacheDir() + File.separator + "vegetable" + File.separator + englishAudioFiles[position]);
            Log.i(logTag, "uri={}" + uri.toString());
            englishPlayer.setDataSource(this, uri);
            englishPlayer.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bannerView != null) {
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Each player is stopped only if it is playing, then released and nulled, so no native
            // player outlives the activity.
            if (chinesePlayer != null) {
                if (chinesePlayer.isPlaying()) {
                    chinesePlayer.stop();
                }
                chinesePlayer.release();
                chinesePlayer = null;
            }
        } catch (Exception e) {
            chinesePlayer.stop();
            chinesePlayer.release();
            chinesePlayer = null;
        }

        try {
            if (englishPlayer != null) {
                if (englishPlayer.isPlaying()) {
                    englishPlayer.stop();
                }
                englishPlayer.release();
                englishPlayer = null;
            }
        } catch (Exception e) {
            englishPlayer.stop();
            englishPlayer.release();
            englishPlayer = null;
        }

        // Frees the banner view created by createBannerView.
        if (bannerView != null) {
            bannerView.destroy();
        }
        System.gc();
    }

    /**
     * Receives page changes from swipes and from setCurrentItem calls. It keeps the audio, the
     * thumbnail scroll position and the thumbnail highlight on the same index.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            prepareChineseAudio(position);
            prepareEnglishAudio(position);
            // This scrolls the strip so that the selected thumbnail is visible, and
            // setSelectedPosition then marks it as selected.
            galleryView.smoothScrollToPosition(position);
            thumbnailAdapter.setSelectedPosition(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
    
    //横幅广告监听
    @Override
    public void onADReceive() {
        // The banner callbacks only write their event name to the log.
        Log.i(logTag, "onADReceive");
    }

    @Override
    public void onNoAD(AdError error) {
        // Puts the ad error's code and message into a single log line, formatted with the device's
        // default locale.
        String msg = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg());
        Log.i(logTag, msg);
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

}
