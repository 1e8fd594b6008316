/*
 * Presents 20 everyday-life pictures in a pager, with a sideways thumbnail strip and two buttons
 * that replay a Chinese or an English recording for the current picture, plus an optional banner
 * ad. onCreate calls initView, initData and setupContent in that order. A page change, whether by
 * swiping or by a thumbnail click, reloads both MediaPlayers with the clips at the new index and
 * syncs the strip highlight. The buttons never load audio themselves and only start what is
 * already prepared. All pictures and clips are read from the "daily" subfolder of the cache
 * directory, using four parallel arrays indexed by page.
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
 * Receives the banner's callbacks itself by implementing UnifiedBannerADListener.
 */
public class NewImageSwitcherDaily extends BaseActivity implements UnifiedBannerADListener {

  // 输出日志的TAG
  public final String logTag = LogUtil.makeLogTag(NewImageSwitcherDaily.class);

  public ViewPager mViewPager;                                               //页卡内容
  /**
   * The list holds one single-entry map per picture, keyed "image", in the same order as the pages
   * and audio arrays.
   */
  public List<Map<String, String>> mImageItems = new ArrayList<>();    //一个Map里面存储一个Image
  /**
   * Lazily created by the prepare methods and released in onDestroy. They are null before the
   * first preparation and after destruction.
   */
  public MediaPlayer mChinesePlayer;
  public MediaPlayer mEnglishPlayer;

  public RecyclerView mGalleryView;
  public LinearLayout mChineseLayout;
  public LinearLayout mEnglishLayout;
  public ThumbnailAdapter mAdapter;

  public ViewGroup bannerContainer;
  public UnifiedBannerView bv;

  /**
   * Index i of thumnailArray, imageArray, voiceCNArray and voiceENArray all describe page i, so
   * the four arrays must stay the same length (20) and order.
   */
  public String[] thumnailArray = new String[]{
          "daily_thumb_1.png",
          "daily_thumb_2.png",
          "daily_thumb_3.png",
          "daily_thumb_4.png",
          "daily_thumb_5.png",
          "daily_thumb_6.png",
          "daily_thumb_7.png",
          "daily_thumb_8.png",
          "daily_thumb_9.png",
          "daily_thumb_10.png",
          "daily_thumb_11.png",
          "daily_thumb_12.png",
          "daily_thumb_13.png",
          "daily_thumb_14.png",
          "daily_thumb_15.png",
          "daily_thumb_16.png",
          "daily_thumb_17.png",
          "daily_thumb_18.png",
          "daily_thumb_19.png",
          "daily_thumb_20.png"
  };
  public String[] imageArray = new String[]{
          "daily_1.jpg",
          "daily_2.jpg",
          "daily_3.jpg",
          "daily_4.jpg",
          "daily_5.jpg",
          "daily_6.jpg",
          "daily_7.jpg",
          "daily_8.jpg",
          "daily_9.jpg",
          "daily_10.jpg",
          "daily_11.jpg",
          "daily_12.jpg",
          "daily_13.jpg",
          "daily_14.jpg",
          "daily_15.jpg",
          "daily_16.jpg",
          "daily_17.jpg",
          "daily_18.jpg",
          "daily_19.jpg",
          "daily_20.jpg"
  };
  public String[] voiceCNArray = new String[]{
          "daily_v1cn.ogg",
          "daily_v2cn.ogg",
          "daily_v3cn.ogg",
          "daily_v4cn.ogg",
          "daily_v5cn.ogg",
          "daily_v6cn.ogg",
          "daily_v7cn.ogg",
          "daily_v8cn.ogg",
          "daily_v9cn.ogg",
          "daily_v10cn.ogg",
          "daily_v11cn.ogg",
          "daily_v12cn.ogg",
          "daily_v13cn.ogg",
          "daily_v14cn.ogg",
          "daily_v15cn.ogg",
          "daily_v16cn.ogg",
          "daily_v17cn.ogg",
          "daily_v18cn.ogg",
          "daily_v19cn.ogg",
          "daily_v20cn.ogg"
  };
  public String[] voiceENArray = new String[]{
          "daily_v1en.ogg",
          "daily_v2en.ogg",
          "daily_v3en.ogg",
          "daily_v4en.ogg",
          "daily_v5en.ogg",
          "daily_v6en.ogg",
          "daily_v7en.ogg",
          "daily_v8en.ogg",
          "daily_v9en.ogg",
          "daily_v10en.ogg",
          "daily_v11en.ogg",
          "daily_v12en.ogg",
          "daily_v13en.ogg",
          "daily_v14en.ogg",
          "daily_v15en.ogg",
          "daily_v16en.ogg",
          "daily_v17en.ogg",
          "daily_v18en.ogg",
          "daily_v19en.ogg",
          "daily_v20en.ogg"
  };

  // onCreate() 初始化 Vars
  @Override
  public void initData() {
    LinearLayoutManager manager = new LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false);
    // Built vertical, then turned horizontal here, so the gallery scrolls left and right.
    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mGalleryView.setLayoutManager(manager);

    mAdapter = new ThumbnailAdapter(context);
    mAdapter.setData(thumnailArray, "daily");
    mGalleryView.setAdapter(mAdapter);

    mAdapter.setOnThumbnailClickListener(new ThumbnailAdapter.ThumbnailClickListener() {

      @Override
      public void onItemClick(int position) {
        // If the page really changes, onPageSelected loads these clips first. The following calls
        // also handle tapping the thumbnail of the page already shown.
        mViewPager.setCurrentItem(position);
        prepareChineseAudio(position);
        prepareEnglishAudio(position);
      }
    });

    // 预加载内容
    for (int i = 0; i < imageArray.length; i++) {
      Map<String, String> image = new HashMap<String, String>();
      // Index 19, for example, becomes the cache directory, then "daily", then "daily_20.jpg".
      image.put("image", getCacheDir() + File.separator + "daily" + File.separator + imageArray[i]);
      mImageItems.add(image);
    }

    ImagePagerAdapter adapter = new ImagePagerAdapter(context, mImageItems);
    mViewPager.setAdapter(adapter);
    mViewPager.setCurrentItem(0);
    // The listener is added after the initial setCurrentItem(0), so page 0 is not passed through
    // onPageSelected. onWindowFocusChanged loads its audio instead.
    mViewPager.addOnPageChangeListener(new PageChangeListener());

    mViewPager.setEnabled(false);
  }

  // setContentView()执行完初始化Views
  @Override
  public void initView() {
    // Must run before initData and setupContent, which use these views directly.
    mGalleryView = (RecyclerView) findViewById(R.id.rv_gallery);
    mChineseLayout = (LinearLayout) findViewById(R.id.llyt_chinese);
    mEnglishLayout = (LinearLayout) findViewById(R.id.llyt_english);
    mViewPager = (ViewPager) findViewById(R.id.view_pager);

    bannerContainer = (ViewGroup)this.findViewById(R.id.bannerContainer);
  }

  // setContentView()执行完初始化Views后setup各种Listeners
  @Override
  public void setupContent() {
    mChineseLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A null or unprepared player makes start throw, and the catch prints it. An already
        // playing clip is left running and not restarted.
        try {
          if (!mChinesePlayer.isPlaying()) {
            mChinesePlayer.start();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    mEnglishLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          if (!mEnglishPlayer.isPlaying()) {
            mEnglishPlayer.start();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_image_switcher);

    // Views must exist before the adapters are attached, and the adapters before the listeners are
    // set.
    initView();
    initData();
    setupContent();

    // The banner is built only when ads are both enabled and initialised. Otherwise bv stays null
    // for the rest of the activity's life.
    if (prefs.isAdDisplay() && prefs.isAdInit()) {
      bv = this.createBanner();
      bv.loadAD();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (bv != null) {
      // The width is re-read from the display so the banner keeps its 6.4:1 shape after a
      // configuration change.
      bv.setLayoutParams(this.getBannerLayoutParams());
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      // A player that is playing is stopped first. Each is then released and set to null.
      if (mChinesePlayer != null) {
        if (mChinesePlayer.isPlaying()) {
          mChinesePlayer.stop();
        }
        mChinesePlayer.release();
        mChinesePlayer = null;
      }
    } catch (Exception e) {
      mChinesePlayer.stop();
      mChinesePlayer.release();
      mChinesePlayer = null;
    }

    try {
      if (mEnglishPlayer != null) {
        if (mEnglishPlayer.isPlaying()) {
          mEnglishPlayer.stop();
        }
        mEnglishPlayer.release();
        mEnglishPlayer = null;
      }
    } catch (Exception e) {
      mEnglishPlayer.stop();
      mEnglishPlayer.release();
      mEnglishPlayer = null;
    }

    if (bv != null) {
      bv.destroy();
    }
    System.gc();
  }

  @Override
  public void onClick(View view) {

  }

  /**
   * 添加页卡切换监听器
   */
  public class PageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
      // Keeps audio, thumbnail scroll position and selection highlight on the newly selected
      // index.
      prepareChineseAudio(position);
      prepareEnglishAudio(position);
      mGalleryView.smoothScrollToPosition(position);
      mAdapter.setSelectedPosition(position);
    }

  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Because onCreate loads no audio, the first focus gain is what first creates and prepares the
    // players.
    super.onWindowFocusChanged(hasFocus);
    // Runs on every focus gain and loss. Each call reloads the audio of the page on screen into
    // both players.
    prepareChineseAudio(mViewPager.getCurrentItem());
    prepareEnglishAudio(mViewPager.getCurrentItem());
  }

/**
 * 创建横幅广告
 */
  public final UnifiedBannerView createBanner() {
    // Detaches and destroys any earlier banner first, so repeated calls never stack banners in the
    // container.
    if (bv != null) {
      bannerContainer.removeView(bv);
      bv.destroy();
    }

    bv = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
    bv.setRefresh(30);
    bannerContainer.addView(bv, this.getBannerLayoutParams());

    return bv;
  }

  public final FrameLayout.LayoutParams getBannerLayoutParams() {
    Point screenSize = new Point();
    getWindowManager().getDefaultDisplay().getSize(screenSize);
    // Height is width / 6.4, rounded. For example, a width of 720 gives 112.5, which rounds to
    // 113.
    return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4F));
  }

  @Override
  public void onADReceive() {
    Log.i(logTag, "onADReceive");
  }

  @Override
  public void onNoAD(AdError error) {
    // The error code and message from the ad SDK are formatted in the default locale and only
    // logged.
    String msg = String.format(
            Locale.getDefault(),"onNoAD, error code: %d, error msg: %s",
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

  /**
   * One player is reused for every page. Any exception, including a position at or past 20, is
   * caught and printed, which leaves the player without a loaded clip.
   */
  public final void prepareChineseAudio(int position) {
    if (mChinesePlayer == null) {
      mChinesePlayer = new MediaPlayer();
    }

    try {
      mChinesePlayer.stop();
      // reset brings the player back to idle from any state that stop left it in, so setDataSource
      // can follow.
      mChinesePlayer.reset();
      Uri uri = Uri.parse(getCacheDir() + File.separator + "daily" + File.separator + voiceCNArray[position]);
      mChinesePlayer.setDataSource(this, uri);
      // Synchronous prepare blocks the caller until the clip is loaded, so a later button press
      // can start it at once.
      mChinesePlayer.prepare();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Mirrors prepareChineseAudio, using the English player and voiceENArray.
   */
  public final void prepareEnglishAudio(int position) {
    if (mEnglishPlayer == null) {
      mEnglishPlayer = new MediaPlayer();
    }

    try {
      mEnglishPlayer.stop();
      mEnglishPlayer.reset();
      Uri uri = Uri.parse(getCacheDir() + File.separator + "daily" + File.separator + voiceENArray[position]);
      mEnglishPlayer.setDataSource(this, uri);
      mEnglishPlayer.prepare();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
