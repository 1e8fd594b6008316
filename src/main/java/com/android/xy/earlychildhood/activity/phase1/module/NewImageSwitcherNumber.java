/*
 * Shows twenty number pictures in a ViewPager, with a horizontal thumbnail strip below and two
 * tappable areas that play a Chinese or an English voice clip for the picture on screen. Images,
 * thumbnails and clips are read from a "number" folder under the app cache directory, and the four
 * name arrays are parallel, so index i in each refers to the same item. Whenever the shown page
 * changes, whether by swipe, thumbnail tap or window focus change, both MediaPlayers are reset and
 * prepared for that index, so a tap only has to start an already prepared player. onCreate calls
 * initView, initData and setupContent in that order, then adds a refreshing banner ad only when
 * the preferences allow it.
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

public class NewImageSwitcherNumber extends BaseActivity implements
		UnifiedBannerADListener {

	public final String logTag = LogUtil.makeLogTag(NewImageSwitcherNumber.class);

	public ViewPager viewPager;
	public RecyclerView galleryView;

	/**
	 * One map per page, built in initData, each with a single "image" key holding a full cache
	 * path; the list order follows imageNames, so a page index is also an array index.
	 */
	public List<Map<String, String>> pagerItems = new ArrayList<>();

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
	 * Passed to ThumbnailAdapter with the folder "number"; entry i must match imageNames and both
	 * audio arrays, because clicks and page changes hand one shared index to all of them.
	 */
	public String[] thumbnailNames = { "number_thumb_1.png",
			"number_thumb_2.png", "number_thumb_3.png", "number_thumb_4.png",
			"number_thumb_5.png", "number_thumb_6.png", "number_thumb_7.png",
			"number_thumb_8.png", "number_thumb_9.png", "number_thumb_10.png",
			"number_thumb_11.png", "number_thumb_12.png",
			"number_thumb_13.png", "number_thumb_14.png",
			"number_thumb_15.png", "number_thumb_16.png",
			"number_thumb_17.png", "number_thumb_18.png",
			"number_thumb_19.png", "number_thumb_20.png" };

	public String[] imageNames = { "number_1.jpg", "number_2.jpg",
			"number_3.jpg", "number_4.jpg", "number_5.jpg", "number_6.jpg",
			"number_7.jpg", "number_8.jpg", "number_9.jpg", "number_10.jpg",
			"number_11.jpg", "number_12.jpg", "number_13.jpg", "number_14.jpg",
			"number_15.jpg", "number_16.jpg", "number_17.jpg", "number_18.jpg",
			"number_19.jpg", "number_20.jpg", };

	/**
	 * Read as chineseAudioNames[position] in prepareChineseAudio, so it needs an entry for every
	 * page index; a missing entry throws inside that method's try and is only printed.
	 */
	public String[] chineseAudioNames = { "number_v1cn.ogg",
			"number_v2cn.ogg", "number_v3cn.ogg", "number_v4cn.ogg",
			"number_v5cn.ogg", "number_v6cn.ogg", "number_v7cn.ogg",
			"number_v8cn.ogg", "number_v9cn.ogg", "number_v10cn.ogg",
			"number_v11cn.ogg", "number_v12cn.ogg", "number_v13cn.ogg",
			"number_v14cn.ogg", "number_v15cn.ogg", "number_v16cn.ogg",
			"number_v17cn.ogg", "number_v18cn.ogg", "number_v19cn.ogg",
			"number_v20cn.ogg" };
	public String[] englishAudioNames = { "number_v1en.ogg",
			"number_v2en.ogg", "number_v3en.ogg", "number_v4en.ogg",
			"number_v5en.ogg", "number_v6en.ogg", "number_v7en.ogg",
			"number_v8en.ogg", "number_v9en.ogg", "number_v10en.ogg",
			"number_v11en.ogg", "number_v12en.ogg", "number_v13en.ogg",
			"number_v14en.ogg", "number_v15en.ogg", "number_v16en.ogg",
			"number_v17en.ogg", "number_v18en.ogg", "number_v19en.ogg",
			"number_v20en.ogg" };

	/**
	 *
	 * @return 广告条view
	 */
	public final UnifiedBannerView createBanner() {
		// An existing banner is detached from the container and destroyed first, so repeated calls
		// leave a single banner view attached.
		if (banner != null) {
			bannerContainer.removeView(banner);
			banner.destroy();
		}

		banner = new UnifiedBannerView(this, "BANNER_POS_ID_PLACEHOLDER",this);

		banner.setRefresh(30);

		// bannerContainer is assigned in initView, which onCreate runs before it ever calls
		// createBanner.
		bannerContainer.addView(banner,createBannerLayoutParams());

		return banner;
	}

	public final FrameLayout.LayoutParams createBannerLayoutParams() {
		Point point = new Point();
		// Width comes from the current display size, so it changes with rotation;
		// onConfigurationChanged calls this method again for that reason.
		this.getWindowManager().getDefaultDisplay().getSize(point);
		// Height keeps a 6.4 to 1 width-to-height ratio: on a 1080-pixel-wide display, 1080 / 6.4
		// = 168.75, rounded to 169.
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
			// stop and reset bring the player back to idle so a new data source can be set; any
			// failure in these steps, such as a missing file or an index past the array end, is
			// caught and printed, leaving the player unprepared.
			chinesePlayer.stop();
			chinesePlayer.reset();
			// For position 0 this resolves to <cacheDir>/number/number_v1cn.ogg.
			Uri myUri = Uri.parse(getCacheDir() + File.separator + "number"
					+ File.separator + chineseAudioNames[position]);
			chinesePlayer.setDataSource(this, myUri);
			// prepare is synchronous, so it blocks the calling thread, here always a UI callback,
			// until the clip can start.
			chinesePlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 准备播放英文语音文件
	 */
	public final void prepareEnglishAudio(int position) {
		// Same steps as prepareChineseAudio, using englishPlayer and englishAudioNames.
		if (englishPlayer == null) {
			englishPlayer = new MediaPlayer();
		}
		try {
			englishPlayer.stop();
			englishPlayer.reset();
			Uri myUri = Uri.parse(getCacheDir() + File.separator + "number"
					+ File.separator + englishAudioNames[position]);
			englishPlayer.setDataSource(this, myUri);
			englishPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initView() {
		galleryView = (RecyclerView) findViewById(R.id.rv_gallery);
		chineseLayout = (LinearLayout) findViewById(R.id.llyt_chinese);
		englishLayout = (LinearLayout) findViewById(R.id.llyt_english);
		viewPager = (ViewPager) findViewById(R.id.view_pager);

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
			// Recomputes both dimensions from the new display size so the banner keeps its 6.4 to
			// 1 shape after rotation.
			banner.setLayoutParams(createBannerLayoutParams());
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_image_switcher);

		// Order matters: initData and setupContent both use views that initView looks up.
		initView();
		initData();
		setupContent();
		// prefs is inherited from BaseActivity; when either flag is false no banner is created and
		// the banner field stays null, which onConfigurationChanged and onDestroy check for.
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

		// banner is null here when ads were off in onCreate.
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
		// Overrides the VERTICAL orientation given to the constructor, so the thumbnail strip
		// scrolls sideways.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		galleryView.setLayoutManager(layoutManager);

		thumbnailAdapter = new ThumbnailAdapter(context);
		thumbnailAdapter.setData(thumbnailNames, "number");
		galleryView.setAdapter(thumbnailAdapter);

		thumbnailAdapter.setOnThumbnailClickListener(new ThumbnailAdapter.ThumbnailClickListener() {

			@Override
			public void onItemClick(int position) {
				// 当图片被点击之后，需要将ViewPager移动到被点击的位置
				viewPager.setCurrentItem(position);
				// Tapping the thumbnail of the page already shown causes no page change and so no
				// onPageSelected call; these two calls are what reload the clips in that case.
				prepareChineseAudio(position);
				prepareEnglishAudio(position);
			}
		});

		// 创建ViewPager
		for (int i = 0; i < imageNames.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			// For i = 0 the stored path is <cacheDir>/number/number_1.jpg.
			map.put("image", getCacheDir() + File.separator + "number"
					+ File.separator + imageNames[i]);
			pagerItems.add(map);
		}

		ImagePagerAdapter adapter = new ImagePagerAdapter(context, pagerItems);
		viewPager.setAdapter(adapter);
		// Page 0 is set before the listener is added on the next lines, so onPageSelected is not
		// called for it; the first clips are prepared by onWindowFocusChanged.
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new PageChangeListener());
		viewPager.setEnabled(false);
	}

	//设置监听器
	@Override
	public void setupContent() {
		chineseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// chinesePlayer is created only in prepareChineseAudio, so a tap before the
					// first prepare finds it null; that exception, like any other here, is caught
					// and printed. A clip that is already playing is left running, not restarted.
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
					// Same handling as the Chinese area, using englishPlayer.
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
	 * Keeps the clips and the thumbnail strip in step with the pager; only onPageSelected does any
	 * work.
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

			// Runs for swipes and for setCurrentItem calls that change the page; both clips are
			// prepared for the new index before the strip scrolls to its thumbnail and marks it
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
