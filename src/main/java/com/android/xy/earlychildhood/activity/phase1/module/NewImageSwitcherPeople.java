/*
 * Shows twenty pictures of people in a ViewPager, with a horizontal thumbnail strip below and two
 * tappable areas that play a Chinese or an English voice clip for the current picture. Every file
 * is looked up in a "people" folder under the app cache directory, and the four name arrays run in
 * parallel, so one index selects a matching image, thumbnail and pair of clips. Each page change,
 * whether by swipe, thumbnail tap or window focus change, resets and prepares both MediaPlayers
 * for the new index, leaving taps only to start playback. onCreate runs initView, initData and
 * setupContent in order, then attaches a refreshing banner ad only if the preferences allow it.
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

public class NewImageSwitcherPeople extends BaseActivity implements
		UnifiedBannerADListener {

	public final String logTag = LogUtil.makeLogTag(NewImageSwitcherPeople.class);

	public ViewPager viewPager;
	public RecyclerView galleryView;

	/**
	 * Filled in initData with one map per image, each holding its full cache path under the key
	 * "image"; list order follows imageNames, so page index and array index agree.
	 */
	public List<Map<String, String>> pagerItems = new ArrayList<Map<String, String>>();

	public ThumbnailAdapter thumbnailAdapter;

	public LinearLayout chineseLayout;
	public LinearLayout englishLayout;

	public MediaPlayer chinesePlayer;
	public MediaPlayer englishPlayer;

	/**
	 * 广告条
	 */
	public UnifiedBannerView banner;
	
	public ViewGroup bannerContainer;

	/**
	 * Handed to ThumbnailAdapter together with the folder "people"; entry i has to correspond to
	 * entry i of imageNames and of both audio arrays, since one index is passed to all of them.
	 */
	public String[] thumbnailNames = { "people_thumb_1.png",
			"people_thumb_2.png", "people_thumb_3.png", "people_thumb_4.png",
			"people_thumb_5.png", "people_thumb_6.png", "people_thumb_7.png",
			"people_thumb_8.png", "people_thumb_9.png", "people_thumb_10.png",
			"people_thumb_11.png", "people_thumb_12.png",
			"people_thumb_13.png", "people_thumb_14.png",
			"people_thumb_15.png", "people_thumb_16.png",
			"people_thumb_17.png", "people_thumb_18.png",
			"people_thumb_19.png", "people_thumb_20.png" };

	public String[] imageNames = { "people_1.jpg", "people_2.jpg",
			"people_3.jpg", "people_4.jpg", "people_5.jpg", "people_6.jpg",
			"people_7.jpg", "people_8.jpg", "people_9.jpg", "people_10.jpg",
			"people_11.jpg", "people_12.jpg", "people_13.jpg", "people_14.jpg",
			"people_15.jpg", "people_16.jpg", "people_17.jpg", "people_18.jpg",
			"people_19.jpg", "people_20.jpg", };

	/**
	 * Indexed by page position in prepareChineseAudio; an index with no entry throws inside that
	 * method's try block and is only printed.
	 */
	public String[] chineseAudioNames = { "people_v1cn.ogg",
			"people_v2cn.ogg", "people_v3cn.ogg", "people_v4cn.ogg",
			"people_v5cn.ogg", "people_v6cn.ogg", "people_v7cn.ogg",
			"people_v8cn.ogg", "people_v9cn.ogg", "people_v10cn.ogg",
			"people_v11cn.ogg", "people_v12cn.ogg", "people_v13cn.ogg",
			"people_v14cn.ogg", "people_v15cn.ogg", "people_v16cn.ogg",
			"people_v17cn.ogg", "people_v18cn.ogg", "people_v19cn.ogg",
			"people_v20cn.ogg" };
	public String[] englishAudioNames = { "people_v1en.ogg",
			"people_v2en.ogg", "people_v3en.ogg", "people_v4en.ogg",
			"people_v5en.ogg", "people_v6en.ogg", "people_v7en.ogg",
			"people_v8en.ogg", "people_v9en.ogg", "people_v10en.ogg",
			"people_v11en.ogg", "people_v12en.ogg", "people_v13en.ogg",
			"people_v14en.ogg", "people_v15en.ogg", "people_v16en.ogg",
			"people_v17en.ogg", "people_v18en.ogg", "people_v19en.ogg",
			"people_v20en.ogg" };

	/**
	 *
	 * @return 广告条view
	 */
	public final UnifiedBannerView createBanner() {
		// Any earlier banner is removed from the container and destroyed before a new one is
		// built, so only one stays attached.
		if (banner != null) {
			bannerContainer.removeView(banner);
			banner.destroy();
		}

		banner = new UnifiedBannerView(this, "BANNER_POS_ID_PLACEHOLDER",this);

		banner.setRefresh(30);

		// Relies on initView having set bannerContainer, which onCreate guarantees by calling
		// initView first.
		bannerContainer.addView(banner,createBannerLayoutParams());

		return banner;
	}

	public final FrameLayout.LayoutParams createBannerLayoutParams() {
		Point point = new Point();
		// Display size is read on every call, so a rotated screen yields a new width.
		this.getWindowManager().getDefaultDisplay().getSize(point);
		// Width-to-height ratio is 6.4 to 1: a 720-pixel-wide display gives 720 / 6.4 = 112.5,
		// which Math.round turns into 113.
		return new FrameLayout.LayoutParams(point.x, Math.round(point.x / 6.4f));
	}

	/**
	 * 准备播放中文语音文件
	 */
	public final void prepareChineseAudio(int position) {
		if (chinesePlayer == null) {
			chinesePlayer = new MediaPlayer();
		}
		try {
			// stop then reset return the player to idle before a new source is set; an error
			// anywhere in this block, such as a missing file or a bad index, is printed and leaves
			// the player unprepared.
			chinesePlayer.stop();
			chinesePlayer.reset();
			// Position 0 resolves to <cacheDir>/people/people_v1cn.ogg.
			Uri myUri = Uri.parse(getCacheDir() + File.separator + "people"
					+ File.separator + chineseAudioNames[position]);
			chinesePlayer.setDataSource(this, myUri);
			// prepare blocks the calling thread, in every caller here the UI thread, until the
			// clip is ready.
			chinesePlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 准备播放英文语音文件
	 */
	public final void prepareEnglishAudio(int position) {
		// Mirrors prepareChineseAudio with englishPlayer and englishAudioNames.
		if (englishPlayer == null) {
			englishPlayer = new MediaPlayer();
		}
		try {
			englishPlayer.stop();
			englishPlayer.reset();
			Uri myUri = Uri.parse(getCacheDir() + File.separator + "people"
					+ File.separator + englishAudioNames[position]);
			englishPlayer.setDataSource(this, myUri);
			englishPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initView() {
		galleryView = (RecyclerView) findViewById(R.id.rv_gallery);
		chineseLayout = (LinearLayout) findViewById(R.id.llyt_chinese);
		englishLayout = (LinearLayout) findViewById(R.id.llyt_english);
		viewPager = (ViewPager) findViewById(R.id.view_pager);

		// createBanner adds its view to this container, so this lookup must run first.
		bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
	}

	@Override
	public void onADClicked() {
		Log.i(logTag, "onADClicked");
	}

	@Override
	public void onADClosed() {
		Log.i(logTag, "onADClosed");
	}

	@Override
	public void onADExposure() {
		Log.i(logTag, "onADExposure");
	}

	@Override
	public void onADLeftApplication() {
		Log.i(logTag, "onADLeftApplication");
	}

	@Override
	public void onADReceive() {
		Log.i(logTag, "onADReceive");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 请注意如果开发者的banner不是始终展示在屏幕中的话，请关闭该逻辑。此处认为banner始终在屏幕中
		if (banner != null) {
			// New layout params taken from the new display size keep the banner's 6.4 to 1
			// proportions after rotation.
			banner.setLayoutParams(createBannerLayoutParams());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_image_switcher);

		// initData and setupContent both touch views found by initView, so this order must hold.
		initView();
		initData();
		setupContent();
		// prefs belongs to BaseActivity; with either flag false, banner is never created and stays
		// null, which onConfigurationChanged and onDestroy allow for.
		if (prefs.isAdDisplay() && prefs.isAdInit()) {
			createBanner().loadAD();

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// A player is stopped here if it is playing, then released and cleared.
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

		// Null when ads were not shown in onCreate.
		if (banner != null) {
			banner.destroy();
		}

		System.gc();

	}

	@Override
	public void onNoAD(AdError error) {
		Log.i(logTag, String.format(Locale.getDefault(),
				"onNoAD, error code: %d, error msg: %s",
				error.getErrorCode(), error.getErrorMsg()));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// This runs on every focus gain and loss. Each call re-prepares both players for the
		// page on screen.
		prepareChineseAudio(viewPager.getCurrentItem());
		prepareEnglishAudio(viewPager.getCurrentItem());

	}

	//初始化数据
	@Override
	public void initData() {
		// 下方的thumbnail
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		// Replaces the VERTICAL orientation passed to the constructor, making the thumbnail strip
		// horizontal.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		galleryView.setLayoutManager(layoutManager);

		thumbnailAdapter = new ThumbnailAdapter(context);
		thumbnailAdapter.setData(thumbnailNames, "people");
		galleryView.setAdapter(thumbnailAdapter);

		thumbnailAdapter.setOnThumbnailClickListener(new ThumbnailAdapter.ThumbnailClickListener() {

			@Override
			public void onItemClick(int position) {
				// 当图片被点击之后，需要将ViewPager移动到被点击的位置
				viewPager.setCurrentItem(position);
				// When the tapped thumbnail is the page already shown, setCurrentItem fires no
				// onPageSelected, so these calls are the ones that reload the clips.
				prepareChineseAudio(position);
				prepareEnglishAudio(position);
			}
		});

		// 创建ViewPager
		for (int i = 0; i < imageNames.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			// For i = 0 the stored path is <cacheDir>/people/people_1.jpg.
			map.put("image", getCacheDir() + File.separator + "people"
					+ File.separator + imageNames[i]);
			pagerItems.add(map);
		}

		ImagePagerAdapter adapter = new ImagePagerAdapter(context, pagerItems);
		viewPager.setAdapter(adapter);
		// Set before the page listener is registered, so no onPageSelected fires for page 0; its
		// clips are first prepared in onWindowFocusChanged.
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new PageChangeListener());
		viewPager.setEnabled(false);
	}

	//监听
	@Override
	public void setupContent() {
		chineseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// A tap before the first prepare finds chinesePlayer still null, because only
					// prepareChineseAudio creates it; that exception and any other are caught and
					// printed. A clip already playing is not restarted.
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
					// Handled exactly like the Chinese area, but with englishPlayer.
					if (!englishPlayer.isPlaying()) {
						englishPlayer.start();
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

	/**
	 * Ties clip loading and thumbnail selection to the pager; the other two callbacks do nothing.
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

			// Called on a swipe or on a setCurrentItem that changes the page; both clips are
			// prepared for the new index, then the strip scrolls to its thumbnail and marks it
			// selected.
			prepareChineseAudio(position);
			prepareEnglishAudio(position);

			// 获取当前view的时候需要注意
			galleryView.smoothScrollToPosition(position);
			// 设置选中项
			thumbnailAdapter.setSelectedPosition(position);
		}

	}

}
