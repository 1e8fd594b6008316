/*
 * Shows a swipeable gallery of 20 traffic pictures with a horizontal thumbnail strip, plus one tap
 * target that plays a Chinese clip and one that plays an English clip for the current picture.
 * Every image and audio path is built from the app cache directory under a "traffic" folder. The
 * pager position is the single index used for the thumbnail, the image and both clips. Selecting a
 * page, from a swipe or a thumbnail tap, reloads both media players for that index and moves the
 * thumbnail highlight to match. When two preference flags allow it, a full-width banner ad is
 * added to a container and is released in onDestroy.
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

public class NewImageSwitcherTraffic extends BaseActivity implements UnifiedBannerADListener {

    public final String TAG = LogUtil.makeLogTag(NewImageSwitcherTraffic.class);

    public RecyclerView thumb_list;
    public ViewPager viewPager;
    public LinearLayout chineseLayout;
    public LinearLayout englishLayout;
    public MediaPlayer chineseMedia;
    public MediaPlayer englishMedia;

    public ThumbnailAdapter thumbAdapter;
    /**
     * One map per pager page, each holding only the key "image" with the full cached file path;
     * filled in order by initData and handed to the pager adapter.
     */
    public List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();

    /**
     * Passed to the thumbnail adapter together with the thumbnail file names.
     */
    private final String STR_THUMB = "traffic";
    /**
     * This array, mainImage and both audio arrays are index-aligned with 20 entries each, because
     * one position indexes all four; adding or removing a page means editing all four in the same
     * order.
     */
    public String[] thumbnailsImage = {
            "traffic_thumb_1.png",
            "traffic_thumb_2.png",
            "traffic_thumb_3.png",
            "traffic_thumb_4.png",
            "traffic_thumb_5.png",
            "traffic_thumb_6.png",
            "traffic_thumb_7.png",
            "traffic_thumb_8.png",
            "traffic_thumb_9.png",
            "traffic_thumb_10.png",
            "traffic_thumb_11.png",
            "traffic_thumb_12.png",
            "traffic_thumb_13.png",
            "traffic_thumb_14.png",
            "traffic_thumb_15.png",
            "traffic_thumb_16.png",
            "traffic_thumb_17.png",
            "traffic_thumb_18.png",
            "traffic_thumb_19.png",
            "traffic_thumb_20.png",
    };

    public String[] mainImage = {
            "traffic_1.jpg",
            "traffic_2.jpg",
            "traffic_3.jpg",
            "traffic_4.jpg",
            "traffic_5.jpg",
            "traffic_6.jpg",
            "traffic_7.jpg",
            "traffic_8.jpg",
            "traffic_9.jpg",
            "traffic_10.jpg",
            "traffic_11.jpg",
            "traffic_12.jpg",
            "traffic_13.jpg",
            "traffic_14.jpg",
            "traffic_15.jpg",
            "traffic_16.jpg",
            "traffic_17.jpg",
            "traffic_18.jpg",
            "traffic_19.jpg",
            "traffic_20.jpg",
    };

    public String[] mainAudioChinese = {
            "traffic_v1cn.ogg",
            "traffic_v2cn.ogg",
            "traffic_v3cn.ogg",
            "traffic_v4cn.ogg",
            "traffic_v5cn.ogg",
            "traffic_v6cn.ogg",
            "traffic_v7cn.ogg",
            "traffic_v8cn.ogg",
            "traffic_v9cn.ogg",
            "traffic_v10cn.ogg",
            "traffic_v11cn.ogg",
            "traffic_v12cn.ogg",
            "traffic_v13cn.ogg",
            "traffic_v14cn.ogg",
            "traffic_v15cn.ogg",
            "traffic_v16cn.ogg",
            "traffic_v17cn.ogg",
            "traffic_v18cn.ogg",
            "traffic_v19cn.ogg",
            "traffic_v20cn.ogg",
    };

    public String[] mainAudioEnglish = {
            "traffic_v1en.ogg",
            "traffic_v2en.ogg",
            "traffic_v3en.ogg",
            "traffic_v4en.ogg",
            "traffic_v5en.ogg",
            "traffic_v6en.ogg",
            "traffic_v7en.ogg",
            "traffic_v8en.ogg",
            "traffic_v9en.ogg",
            "traffic_v10en.ogg",
            "traffic_v11en.ogg",
            "traffic_v12en.ogg",
            "traffic_v13en.ogg",
            "traffic_v14en.ogg",
            "traffic_v15en.ogg",
            "traffic_v16en.ogg",
            "traffic_v17en.ogg",
            "traffic_v18en.ogg",
            "traffic_v19en.ogg",
            "traffic_v20en.ogg",
    };

    public ViewGroup bannerContainer;
    public UnifiedBannerView banner;

    /**
     * 创建 UnifiedBannerView 实例
     */
    @SuppressWarnings("UnusedReturnValue")
    public final UnifiedBannerView createBanner() {
        // Removing and destroying any earlier banner before building a new one keeps at most one
        // banner in the container.
        if (banner != null) {
            bannerContainer.removeView(banner);
            banner.destroy();
        }
        // 1. 创建这个类
        banner = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
        // 2. 开启自动刷新功能
        banner.setRefresh(30);
        // 3. 使用实例做一些事情
        bannerContainer.addView(banner, buildBannerLayoutParams());
        // Returned so onCreate can chain loadAD on the new instance.
        return banner;
    }

    /**
     * 获取横幅广告的布局参数
     * @return FrameLayout.LayoutParams
     */
    public final FrameLayout.LayoutParams buildBannerLayoutParams() {
        // Width is the full display width and height is width divided by 6.4, rounded; a 1080 px
        // wide display gives 1080 / 6.4 = 168.75, so 169 px.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.4F));
    }

    /**
     * 横幅广告加载成功
     */
    @Override
    public void onADReceive() {
        Log.i(TAG, "onADReceive");
    }

    /**
     * 横幅广告曝光
     */
    @Override
    public void onADExposure() {
        Log.i(TAG, "onADExposure");
    }

    /**
     * 点击横幅广告
     */
    @Override
    public void onADClicked() {
        Log.i(TAG, "onADClicked");
    }

    /**
     * 横幅广告被用户关闭
     */
    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed");
    }

    /**
     * 横幅广告加载失败
     * @param adError 错误对象
     */
    @Override
    public void onNoAD(AdError adError) {
        // The error code and message come from the SDK's AdError and are only logged.
        String str = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg());
        Log.i(TAG, str);
    }

    /**
     * 广告离开应用时回调
     */
    @Override
    public void onADLeftApplication() {
        Log.i(TAG, "onADLeftApplication");
    }

    /**
     * 动态改变横幅广告的显示尺寸（注意：一定要在重新布局时调用）
     *
     * @param newConfig 新的显示参数
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Display width changes on rotation, so the size is recomputed from the new display width.
        if (banner != null) {
            banner.setLayoutParams(buildBannerLayoutParams());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because initData and setupContent dereference the views it looks
        // up.
        setContentView(R.layout.activity_new_image_switcher);
        initView();			//获得控件
        initData();			//内容设置
        setupContent();		//控件监听

        // The banner is created only when both flags are true; otherwise banner stays null, and
        // onDestroy and onConfigurationChanged skip it.
        if (prefs.isAdDisplay() && prefs.isAdInit()) {
            createBanner().loadAD();		//显示横幅广告
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each player is stopped only while playing, then released and nulled so its native
        // resources are freed with the activity.
        try {
            if (chineseMedia != null) {
                if (chineseMedia.isPlaying()) {
                    chineseMedia.stop();
                }
                chineseMedia.release();
                chineseMedia = null;
            }
        } catch (Exception e) {
            chineseMedia.stop();
            chineseMedia.release();
            chineseMedia = null;
        }

        try {
            if (englishMedia != null) {
                if (englishMedia.isPlaying()) {
                    englishMedia.stop();
                }
                englishMedia.release();
                englishMedia = null;
            }
        } catch (Exception e) {
            englishMedia.stop();
            englishMedia.release();
            englishMedia = null;
        }

        // The banner is destroyed here, though its view is not removed from the container.
        if (banner != null) {
            banner.destroy();
        }
        System.gc();
    }

    public final void loadChineseAudio(int index) {
        // Players are created lazily, so the first load for any page also builds the player.
        if (chineseMedia == null) {
            chineseMedia = new MediaPlayer();
        }

        try {
            // reset returns the player to its idle state, which setDataSource requires; any clip
            // already playing stops here, so a page change silences the previous page.
            chineseMedia.stop();
            chineseMedia.reset();
            // For index 2 this yields the cache directory followed by /traffic/traffic_v3cn.ogg.
            String audioPath = getCacheDir() + File.separator + "traffic" + File.separator + mainAudioChinese[index];
            Uri uri = Uri.parse(audioPath);
            chineseMedia.setDataSource(this, uri);
            // prepare is synchronous; if any step throws, the trace is printed and the player
            // stays unprepared, so a later tap's start call ends in that click handler's catch.
            chineseMedia.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadChineseAudio, reading from mainAudioEnglish.
     */
    public final void loadEnglishAudio(int index) {
        if (englishMedia == null) {
            englishMedia = new MediaPlayer();
        }

        try {
            englishMedia.stop();
            englishMedia.reset();
            String audioPath = getCacheDir() + File.separator + "traffic" + File.separator + mainAudioEnglish[index];
            Uri uri = Uri.parse(audioPath);
            englishMedia.setDataSource(this, uri);
            englishMedia.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both gaining and losing focus and reloads both clips for the current page, which
        // also stops any clip in progress; this is what loads page 0's audio at startup.
        loadChineseAudio(viewPager.getCurrentItem());
        loadEnglishAudio(viewPager.getCurrentItem());
    }

    @Override
    public void initView() {
        //获得recyleview的控件
        thumb_list = (RecyclerView) findViewById(R.id.rv_gallery);
        chineseLayout = (LinearLayout) findViewById(R.id.llyt_chinese);
        englishLayout = (LinearLayout) findViewById(R.id.llyt_english);
        viewPager=(ViewPager)findViewById(R.id.view_pager);
        bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
    }

    @Override
    public void initData() {
        // setOrientation on the next line overrides the constructor's VERTICAL, so the strip
        // scrolls horizontally.
        LinearLayoutManager layoutMgr = new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false);
        layoutMgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumb_list.setLayoutManager(layoutMgr);
        thumbAdapter = new ThumbnailAdapter(context);
        thumbAdapter.setData(thumbnailsImage, STR_THUMB);
        thumb_list.setAdapter(thumbAdapter);
        // A thumbnail tap moves the pager and loads audio directly; when the index differs from
        // the current page, setCurrentItem also fires onPageSelected, which loads the same clips
        // again and updates the strip.
        thumbAdapter.setOnThumbnailClickListener(new ThumbnailAdapter.ThumbnailClickListener() {
            @Override
            public void onItemClick(int index) {
                viewPager.setCurrentItem(index);
                loadChineseAudio(index);
                loadEnglishAudio(index);
            }
        });

        // Builds one path entry per mainImage name, keeping the pager's page count equal to that
        // array's length.
        for (int i = 0; i < mainImage.length; i++){
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("image", getCacheDir() + File.separator + "traffic" + File.separator + mainImage[i]);
            listItems.add(maps);
        }

        ImagePagerAdapter adapter=new ImagePagerAdapter(context, listItems);
        viewPager.setAdapter(adapter);
        // The listener is added after setting page 0, so no onPageSelected fires for the initial
        // page.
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
                    // A tap starts the clip only when it is not already playing, so repeated taps
                    // neither restart nor stack playback; a tap before any load has created the
                    // player throws, and the catch only prints the trace.
                    if (!chineseMedia.isPlaying()) {
                        chineseMedia.start();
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
                    // Same rule as the Chinese tap target, applied to the English player.
                    if (!englishMedia.isPlaying()) {
                        englishMedia.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    //监听事件
    public class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Every selection, by swipe or by setCurrentItem, reloads both clips for the new index,
         * scrolls the thumbnail strip to it and marks it selected in the adapter.
         */
        @Override
        public void onPageSelected(int position) {
            loadChineseAudio(position);
            loadEnglishAudio(position);
            thumb_list.smoothScrollToPosition(position);
            thumbAdapter.setSelectedPosition(position);
        }

    }
}
