/*
 * Shows a swipeable pager of 44 animal pictures read from the animal folder in the app cache
 * directory, with a horizontal thumbnail strip, three MediaPlayers (a sound clip plus Chinese and
 * English spoken names) and an optional ad banner. All per-animal arrays are indexed by the same
 * page position, so page i uses entry i of each list. Every page change, thumbnail tap or window
 * focus change stops and re-prepares all three players for the current position. Taps on the
 * language rows or the submit action only start a player that is already prepared. onCreate must
 * run initView before initData and setupContent, since both use the views it looks up.
 */
package com.android.xy.earlychildhood.activity.phase1.module;

import android.content.res.Configuration;
import android.graphics.Bitmap;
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

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.util.LogUtil;

public class NewImageSwitcherAnimal extends BaseActivity implements UnifiedBannerADListener {

    public final String logTag = LogUtil.makeLogTag(NewImageSwitcherAnimal.class);

    //动物文件名
    public static String[] thumbnailFiles = {
            "animal_thumb_1.png", "animal_thumb_2.png", "animal_thumb_3.png", "animal_thumb_4.png", "animal_thumb_5.png",
            "animal_thumb_6.png", "animal_thumb_7.png", "animal_thumb_8.png", "animal_thumb_9.png", "animal_thumb_10.png",
            "animal_thumb_11.png", "animal_thumb_12.png", "animal_thumb_13.png", "animal_thumb_14.png", "animal_thumb_15.png",
            "animal_thumb_16.png", "animal_thumb_17.png", "animal_thumb_18.png", "animal_thumb_19.png", "animal_thumb_20.png",
            "animal_thumb_21.png", "animal_thumb_22.png", "animal_thumb_23.png", "animal_thumb_24.png", "animal_thumb_25.png",
            "animal_thumb_26.png", "animal_thumb_27.png", "animal_thumb_28.png", "animal_thumb_29.png", "animal_thumb_30.png",
            "animal_thumb_31.png", "animal_thumb_32.png", "animal_thumb_33.png", "animal_thumb_34.png", "animal_thumb_35.png",
            "animal_thumb_36.png", "animal_thumb_37.png", "animal_thumb_38.png", "animal_thumb_39.png", "animal_thumb_40.png",
            "animal_thumb_41.png", "animal_thumb_42.png", "animal_thumb_43.png", "animal_thumb_44.png"};
    /**
     * Full-size images; initData turns each name into a path of cacheDir/animal/name, giving the
     * pager 44 pages.
     */
    public static String[] imageFiles = {
            "animal_1.jpg", "animal_2.jpg", "animal_3.jpg", "animal_4.jpg", "animal_5.jpg",
            "animal_6.jpg", "animal_7.jpg", "animal_8.jpg", "animal_9.jpg", "animal_10.jpg",
            "animal_11.jpg", "animal_12.jpg", "animal_13.jpg", "animal_14.jpg", "animal_15.jpg",
            "animal_16.jpg", "animal_17.jpg", "animal_18.jpg", "animal_19.jpg", "animal_20.jpg",
            "animal_21.jpg", "animal_22.jpg", "animal_23.jpg", "animal_24.jpg", "animal_25.jpg",
            "animal_26.jpg", "animal_27.jpg", "animal_28.jpg", "animal_29.jpg", "animal_30.jpg",
            "animal_31.jpg", "animal_32.jpg", "animal_33.jpg", "animal_34.jpg", "animal_35.jpg",
            "animal_36.jpg", "animal_37.jpg", "animal_38.jpg", "animal_39.jpg", "animal_40.jpg",
            "animal_41.jpg", "animal_42.jpg", "animal_43.jpg", "animal_44.jpg"};
    /**
     * Sound clips for the submit action. There are 33 names against 44 pages: for a position of 33
     * or more, voiceFiles[position] throws inside prepareVoice's try block, so voiceAvailable ends
     * false and submit shows the missing-voice message instead.
     */
    public static String[] voiceFiles = {
            "va1.ogg", "va2.ogg", "va3.ogg", "va4.ogg", "va5.ogg",
            "va6.ogg", "va7.ogg", "va8.ogg", "va9.ogg", "va10.ogg",
            "va11.ogg", "va12.ogg", "va13.ogg", "va14.ogg", "va15.ogg",
            "va16.ogg", "va17.ogg", "va18.ogg", "va19.ogg", "va20.ogg",
            "va21.ogg", "va22.ogg", "va23.ogg", "va24.ogg", "va25.ogg",
            "va26.ogg", "va27.ogg", "va28.ogg", "va29.ogg", "va30.ogg",
            "va31.ogg", "va32.ogg", "va33.ogg"
    };
    /**
     * Chinese spoken names, one per page, played by tapping chineseLayout.
     */
    public static String[] chineseVoiceFiles = {
            "animal_v1cn.ogg", "animal_v2cn.ogg", "animal_v3cn.ogg", "animal_v4cn.ogg", "animal_v5cn.ogg",
            "animal_v6cn.ogg", "animal_v7cn.ogg", "animal_v8cn.ogg", "animal_v9cn.ogg", "animal_v10cn.ogg",
            "animal_v11cn.ogg", "animal_v12cn.ogg", "animal_v13cn.ogg", "animal_v14cn.ogg", "animal_v15cn.ogg",
            "animal_v16cn.ogg", "animal_v17cn.ogg", "animal_v18cn.ogg", "animal_v19cn.ogg", "animal_v20cn.ogg",
            "animal_v21cn.ogg", "animal_v22cn.ogg", "animal_v23cn.ogg", "animal_v24cn.ogg", "animal_v25cn.ogg",
            "animal_v26cn.ogg", "animal_v27cn.ogg", "animal_v28cn.ogg", "animal_v29cn.ogg", "animal_v30cn.ogg",
            "animal_v31cn.ogg", "animal_v32cn.ogg", "animal_v33cn.ogg", "animal_v34cn.ogg", "animal_v35cn.ogg",
            "animal_v36cn.ogg", "animal_v37cn.ogg", "animal_v38cn.ogg", "animal_v39cn.ogg", "animal_v40cn.ogg",
            "animal_v41cn.ogg", "animal_v42cn.ogg", "animal_v43cn.ogg", "animal_v44cn.ogg",
    };
    /**
     * English spoken names, one per page, played by tapping englishLayout.
     */
    public static String[] englishVoiceFiles = {
            "animal_v1en.ogg", "animal_v2en.ogg", "animal_v3en.ogg", "animal_v4en.ogg", "animal_v5en.ogg",
            "animal_v6en.ogg", "animal_v7en.ogg", "animal_v8en.ogg", "animal_v9en.ogg", "animal_v10en.ogg",
            "animal_v11en.ogg", "animal_v12en.ogg", "animal_v13en.ogg", "animal_v14en.ogg", "animal_v15en.ogg",
            "animal_v16en.ogg", "animal_v17en.ogg", "animal_v18en.ogg", "animal_v19en.ogg", "animal_v20en.ogg",
            "animal_v21en.ogg", "animal_v22en.ogg", "animal_v23en.ogg", "animal_v24en.ogg", "animal_v25en.ogg",
            "animal_v26en.ogg", "animal_v27en.ogg", "animal_v28en.ogg", "animal_v29en.ogg", "animal_v30en.ogg",
            "animal_v31en.ogg", "animal_v32en.ogg", "animal_v33en.ogg", "animal_v34en.ogg", "animal_v35en.ogg",
            "animal_v36en.ogg", "animal_v37en.ogg", "animal_v38en.ogg", "animal_v39en.ogg", "animal_v40en.ogg",
            "animal_v41en.ogg", "animal_v42en.ogg", "animal_v43en.ogg", "animal_v44en.ogg",
    };

    public RecyclerView galleryView;
    public ThumbnailAdapter galleryAdapter;
    public LinearLayout chineseLayout;
    public LinearLayout englishLayout;
    public ViewPager viewPager;

    /**
     * The prepare methods create these players lazily and reuse them across pages; onDestroy
     * releases them.
     */
    public MediaPlayer voicePlayer;
    public MediaPlayer chinesePlayer;
    public MediaPlayer englishPlayer;

    /**
     * Pager data: one map per image, holding its absolute file path under the key image. It is
     * filled once in initData.
     */
    public List<Map<String, String>> imageItems = new ArrayList<>();

    public Bitmap cachedBitmap = null;

    /**
     * Written by prepareVoice: true after a successful prepare and false when any step throws.
     * onSubmitClicked reads it to choose between playing and showing a message.
     */
    public boolean voiceAvailable = true;

    public ViewGroup bannerContainer;
    public UnifiedBannerView banner;

    /**
     * Removes and destroys any existing banner before making a new one, so the container holds at
     * most one. The new view gets this activity as its listener and is added with the size from
     * createBannerLayoutParams. The caller still has to call loadAD on the returned view, as
     * onCreate does.
     */
    public final UnifiedBannerView recreateBanner() {
        if (this.banner != null) {
            this.bannerContainer.removeView(this.banner);
            this.banner.destroy();
        }
        this.banner = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
        this.banner.setRefresh(30);
        this.bannerContainer.addView(this.banner, createBannerLayoutParams());
        return this.banner;
    }

    /**
     * Sizes the banner to the full display width at a 6.4:1 ratio; for a width of 1080 px the
     * height is Math.round(168.75) = 169 px.
     */
    public final FrameLayout.LayoutParams createBannerLayoutParams() {
        Point windowSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(windowSize);
        return new FrameLayout.LayoutParams(windowSize.x, Math.round(windowSize.x / 6.4f));
    }

    /**
     * Tears down in this order: the three players, the cached bitmap, then the banner. Each player
     * field is set to null after release, so nothing later reuses a released player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Each player is stopped if it is playing, then released and cleared.
            if (this.chinesePlayer != null) {
                if (this.chinesePlayer.isPlaying()) {
                    this.chinesePlayer.stop();
                }
                this.chinesePlayer.release();
                this.chinesePlayer = null;
            }
        } catch (Exception e) {
            this.chinesePlayer.stop();
            this.chinesePlayer.release();
            this.chinesePlayer = null;
        }
        try {
            if (this.englishPlayer != null) {
                if (this.englishPlayer.isPlaying()) {
                    this.englishPlayer.stop();
                }
                this.englishPlayer.release();
                this.englishPlayer = null;
            }
        } catch (Exception e) {
            this.englishPlayer.stop();
            this.englishPlayer.release();
            this.englishPlayer = null;
        }
        try {
            if (this.voicePlayer != null) {
                if (this.voicePlayer.isPlaying()) {
                    this.voicePlayer.stop();
                }
                this.voicePlayer.release();
                this.voicePlayer = null;
            }
        } catch (Exception e) {
            this.voicePlayer.stop();
            this.voicePlayer.release();
            this.voicePlayer = null;
        }
        // Recycles only a bitmap that is not already recycled; after recycle its pixel memory is
        // freed and it can no longer be drawn.
        if (this.cachedBitmap != null && !this.cachedBitmap.isRecycled()) {
            this.cachedBitmap.recycle();
            this.cachedBitmap = null;
        }
        if (this.banner != null) {
            this.banner.destroy();
        }
        System.gc();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Runs both when focus is gained and when it is lost. Each call re-prepares all three players
     * for the current page, which also stops any clip that is playing. This is the first place the
     * players are prepared, because the setCurrentItem(0) call in initData runs before the page
     * listener is added.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        prepareVoice(viewPager.getCurrentItem());
        prepareChineseVoice(viewPager.getCurrentItem());
        prepareEnglishVoice(viewPager.getCurrentItem());
    }

    @Override
    public void initView() {
        galleryView = (RecyclerView) findViewById(R.id.rv_gallery);
        chineseLayout = (LinearLayout) findViewById(R.id.llyt_chinese);
        englishLayout = (LinearLayout) findViewById(R.id.llyt_english);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
    }

    @Override
    public void initData() {
        showSubmitTextRes(R.string.action_voice);
        // gallery thumbnail set up
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // This overrides the VERTICAL passed to the constructor, so the thumbnail strip scrolls
        // horizontally.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryView.setLayoutManager(linearLayoutManager);
        galleryAdapter = new ThumbnailAdapter(context);
        galleryAdapter.setData(thumbnailFiles, "animal");
        galleryView.setAdapter(galleryAdapter);
        // A thumbnail tap moves the pager and prepares the voices for that position directly.
        // Tapping the thumbnail of the page already shown therefore still resets the players to
        // its clips.
        galleryAdapter.setOnThumbnailClickListener(new ThumbnailAdapter.ThumbnailClickListener() {
            @Override
            public void onItemClick(int position) {
                viewPager.setCurrentItem(position);
                prepareVoice(position);
                prepareChineseVoice(position);
                prepareEnglishVoice(position);
            }
        });
        // view pager set up
        for (int i = 0; i < imageFiles.length; i++) {
            Map<String, String> item = new HashMap<>();
            item.put("image", getCacheDir() + File.separator + "animal" + File.separator + imageFiles[i]);
            imageItems.add(item);
        }
        // initiate viewPager Adapter
        ImagePagerAdapter adapter = new ImagePagerAdapter(context, imageItems);
        viewPager.setAdapter(adapter);
        // Page 0 is selected before the listener is added, so onPageSelected does not fire for the
        // first page.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setEnabled(false);
    }

    @Override
    public void setupContent() {
        // The language rows only start playback, and preparation happens elsewhere. A tap while
        // the clip is playing is ignored rather than restarting it, and any exception is caught
        // and printed.
        chineseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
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
            public void onClick(View view) {
                try {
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
     * voiceAvailable is reset first so that a false from an earlier page does not carry over.
     * Calling stop and then reset returns the player to the idle state that setDataSource
     * requires. prepare is synchronous, so on return the clip can start at once. Any exception,
     * including an index past the 33 entries of voiceFiles, leaves voiceAvailable false.
     */
    public final void prepareVoice(int position) {
        voiceAvailable = true;
        if (voicePlayer == null) {
            voicePlayer = new MediaPlayer();
        }
        try {
            voicePlayer.stop();
            voicePlayer.reset();
            Uri voiceUri = Uri.parse(getCacheDir() + File.separator + "animal" + File.separator + voiceFiles[position]);
            voicePlayer.setDataSource(this, voiceUri);
            voicePlayer.prepare();
        } catch (Exception e) {
            voiceAvailable = false;
        }
    }

    /**
     * Runs the same stop, reset, set-source and prepare sequence for the Chinese clip, but
     * failures are only printed; unlike prepareVoice, no flag records them.
     */
    public final void prepareChineseVoice(int position) {
        if (chinesePlayer == null) {
            chinesePlayer = new MediaPlayer();
        }
        try {
            chinesePlayer.stop();
            chinesePlayer.reset();
            Uri voiceUri = Uri.parse(getCacheDir() + File.separator + "animal" + File.separator + chineseVoiceFiles[position]);
            chinesePlayer.setDataSource(this, voiceUri);
            chinesePlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * English counterpart of prepareChineseVoice, reading englishVoiceFiles at the same position.
     */
    public final void prepareEnglishVoice(int position) {
        if (englishPlayer == null) {
            englishPlayer = new MediaPlayer();
        }
        try {
            englishPlayer.stop();
            englishPlayer.reset();
            Uri voiceUri = Uri.parse(getCacheDir() + File.separator + "animal" + File.separator + englishVoiceFiles[position]);
            englishPlayer.setDataSource(this, voiceUri);
            englishPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the current page's sound clip when the last prepareVoice succeeded; otherwise it shows
     * the missing-voice message with a duration argument of 2000. A press during playback is
     * ignored.
     */
    @Override
    public void onSubmitClicked() {
        try {
            if (voiceAvailable) {
                if (!voicePlayer.isPlaying()) {
                    voicePlayer.start();
                }
            } else {
                Dialog.showMessage(context, R.string.toast_voice_is_not_exist, 2000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: initView fills the view fields that initData and setupContent use. The banner
     * is built and loaded only when both ad preferences are on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_image_switcher);
        initView();
        initData();
        setupContent();
        if (prefs.isAdDisplay() && prefs.isAdInit()) {
            recreateBanner().loadAD();
        }
    }

    /**
     * Recomputes the banner size when the configuration changes without recreating the activity,
     * because createBannerLayoutParams reads the current display width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.banner != null) {
            this.banner.setLayoutParams(createBannerLayoutParams());
        }
    }

    /**
     * The ad callbacks only log their event under logTag; they change no screen state.
     */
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

    /**
     * Logs the SDK's error code and message, formatted with the default locale, when no ad is
     * returned.
     */
    @Override
    public void onNoAD(AdError adError) {
        Log.i(logTag, String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(),
                adError.getErrorMsg()));
    }

    /**
     * Keeps the players and the thumbnail strip in step with the pager. Each newly selected page
     * re-prepares all three clips, scrolls the strip to that thumbnail and marks it as selected.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int i) {
            prepareVoice(i);
            prepareChineseVoice(i);
            prepareEnglishVoice(i);
            galleryView.smoothScrollToPosition(i);
            galleryAdapter.setSelectedPosition(i);
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }
}
