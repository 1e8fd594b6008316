/*
 * Runs the phase-one home grid of nine tiles, each tied to a category with its own image viewer. A
 * tap checks the cache directory for an unpacked folder named after the category; if the folder
 * exists, the viewer opens at once. Otherwise startDownload fetches the category's zip on a worker
 * thread, unpacks it into that folder and sends a local broadcast whose action the receiver maps
 * back to the same viewer. The receiver is registered in onCreate and removed in onDestroy, and a
 * banner ad is added to bannerContainer when both prefs flags allow it.
 */
package com.android.xy.earlychildhood.activity.phase1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import adapter.HomepageAdapter;

import com.android.xy.earlychildhood.R;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherAnimal;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherColor;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherDaily;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherFlower;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherFruit;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherNumber;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherPeople;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherTraffic;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherVegetable;
import com.android.xy.earlychildhood.base.BaseActivity;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import api.ApiService;

import okhttp3.ResponseBody;

import util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.LogUtil;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 页面1主页活动。
 */
public class HomePhase1Activity extends BaseActivity implements UnifiedBannerADListener {
	
	public static final String TAG = LogUtil.makeLogTag(HomePhase1Activity.class);
	
	/**
	 * Each URL's last path segment without its extension names the cache folder it unpacks to,
	 * e.g. animal.zip becomes cacheDir/animal. That folder name must match the one checked in
	 * onItemClick.
	 */
	public static final String URL_ANIMAL = "http://download.example/zip/animal.zip";
	public static final String URL_VEGETABLE = "http://download.example/zip/vegetable.zip";
	public static final String URL_FRUIT = "http://download.example/zip/fruit.zip";
	public static final String URL_FLOWER = "http://download.example/zip/flower.zip";
	public static final String URL_NUMBER = "http://download.example/zip/number.zip";
	public static final String URL_TRAFFIC = "http://download.example/zip/traffic.zip";
	public static final String URL_DAILY = "http://download.example/zip/daily.zip";
	public static final String URL_COLOR = "http://download.example/zip/color.zip";
	public static final String URL_PEOPLE = "http://download.example/zip/people.zip";
	
	/**
	 * startDownload sends each action and the receiver matches it, so the values only need to be
	 * distinct from one another.
	 */
	public static final String ACTION_ANIMAL = "0001"; // 动物资源下载完成
	public static final String ACTION_VEGETABLE = "0002"; // 蔬菜资源下载完成
	public static final String ACTION_FRUIT = "0003"; // 水果资源下载完成
	public static final String ACTION_FLOWER = "0004"; // 花卉资源下载完成
	public static final String ACTION_NUMBER = "0005"; // 数字资源下载完成
	public static final String ACTION_TRAFFIC = "0006"; // 交通资源下载完成
	public static final String ACTION_DAILY = "0007"; // 日常资源下载完成
	public static final String ACTION_COLOR = "0008"; // 颜色资源下载完成
	public static final String ACTION_PEOPLE = "0009"; // 职业资源下载完成
	
	public ApiService apiService;
	
	/**
	 * Index i of this array, of titleResIds and of the onItemClick switch all describe the same
	 * tile, so reordering one means reordering all three.
	 */
	public int[] iconResIds = new int[] { // 首页Icon图标资源数组
		R.drawable.icon_1,
		R.drawable.icon_2,
		R.drawable.icon_3,
		R.drawable.icon_4,
		R.drawable.icon_5,
		R.drawable.icon_6,
		R.drawable.icon_7,
		R.drawable.icon_8,
		R.drawable.icon_9
	};
	
	public int[] titleResIds = new int[] { // 首页标题资源数组
		R.string.title_animal,
		R.string.title_vegetable,
		R.string.title_fruit,
		R.string.title_flower,
		R.string.title_number,
		R.string.title_traffic,
		R.string.title_daily,
		R.string.title_color,
		R.string.title_people
	};
	
	public RecyclerView recyclerView;
	public HomepageAdapter adapter;
	public LocalBroadcastManager localBroadcastManager;
	public BroadcastReceiver actionReceiver;
	public UnifiedBannerView bannerView; // 广告条幅
	public ViewGroup bannerContainer; // 条幅广告容器
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_phase1);
		// This is obtained before registerActionReceiver, which registers on it. initView must
		// come before initData, because initData uses recyclerView.
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
		registerActionReceiver();
		initView();
		setupContent();
		initData();
		// bannerContainer has already been set by initView at this point, and createBannerAd adds
		// the view into it.
		if (prefs.isAdDisplay() && prefs.isAdInit()) {
			createBannerAd().loadAD();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { // 屏幕旋转
		super.onConfigurationChanged(newConfig);
		// The banner is resized from the new screen width so the 6.4:1 ratio holds after rotation;
		// nothing happens if no ad was created.
		if (bannerView != null) {
			bannerView.setLayoutParams(createBannerLayoutParams());
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bannerView != null) {
			bannerView.destroy();
		}
		// This pairs with the registration in onCreate, so a download that finishes after the
		// screen is gone no longer reaches this receiver.
		this.localBroadcastManager.unregisterReceiver(actionReceiver);
	}
	
	/**
	 * 注册资源下载完成的广播接收器，用于打开对应的图片界面。
	 */
	public final void registerActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_ANIMAL);
		filter.addAction(ACTION_VEGETABLE);
		filter.addAction(ACTION_FRUIT);
		filter.addAction(ACTION_FLOWER);
		filter.addAction(ACTION_NUMBER);
		filter.addAction(ACTION_TRAFFIC);
		filter.addAction(ACTION_DAILY);
		filter.addAction(ACTION_COLOR);
		filter.addAction(ACTION_PEOPLE);
		this.actionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// This closes the waiting dialog shown by startDownload before moving on to the
				// viewer.
				Dialog.closeProgress(HomePhase1Activity.this.context);
				String action = intent.getAction();
				// The filter lists exactly the nine action constants, so only those values are
				// delivered here.
				switch (action) {
					case ACTION_ANIMAL: // 动物资源下载完成
						ActivityUtil.toActivity(HomePhase1Activity.this.context, NewImageSwitcherAnimal.class);
						break;
					case ACTION_VEGETABLE: // 蔬菜资源下载完成
						ActivityUtil.toActivity(HomePhase1Activity.this.context, NewImageSwitcherVegetable.class);
						break;
					case ACTION_FRUIT: // 水果资源下载完成
						ActivityUtil.toActivity(HomePhase1Activity.this.context, NewImageSwitcherFruit.class);
						break;
					case ACTION_FLOWER: // 花卉资源下载完成
						ActivityUtil.toActivity(HomePhase1Activity.this.context, NewImageSwitcherFlower.class);
						break;
					case ACTION_NUMBER: // 数字资源下载完成
						ActivityUtil.toActivity(HomePhase1Activity.this.context, NewImageSwitcherNumber.class);
						break;
					case ACTION_TRAFFIC: // 交通资源下载完成
						ActivityUtil.toActivity(HomePhase1Activity.this.context, NewImageSwitcherTraffic.class);
						break;
					case ACTION_DAILY: // 日常资源下载完成
						ActivityUtil.toActivity(HomePhase1Activity.this.context, NewImageSwitcherDaily.class);
						break;
					case ACTION_COLOR: // 颜色资源下载完成
						ActivityUtil.toActivity(HomePhase1Activity.this.context, NewImageSwitcherColor.class);
						break;
					case ACTION_PEOPLE: // 职业资源下载完成
						ActivityUtil.toActivity(HomePhase1Activity.this.context, NewImageSwitcherPeople.class);
						break;
				}
			}
		};
		this.localBroadcastManager.registerReceiver(this.actionReceiver, filter);
	}
	
	/**
	 * 创建条幅广告。
	 *
	 * @return 新建的条幅广告
	 */
	public final UnifiedBannerView createBannerAd() {
		// Calling this again replaces the old banner: it is detached and destroyed before a new
		// one is made, so at most one banner sits in the container.
		if (bannerView != null) { // 条幅广告释放内存
			bannerContainer.removeView(bannerView);
			bannerView.destroy();
		}
		// This activity is passed as the listener, so the onAD and onNoAD callbacks below receive
		// the banner's events.
		bannerView = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
		bannerView.setRefresh(30); // 设置广告轮播时间
		bannerContainer.addView(bannerView, createBannerLayoutParams());
		return bannerView;
	}
	
	/**
	 * 创建广告条幅布局参数。
	 *
	 * @return 屏幕宽度、宽高比 6.4 : 1 的布局参数
	 */
	public final FrameLayout.LayoutParams createBannerLayoutParams() {
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		// The height is the width divided by 6.4 and rounded; e.g. a screen 1080 pixels wide gives
		// 168.75, which rounds to 169.
		int gdtBannerHeight = Math.round(point.x / 6.4f); // 宽高比 6.4 : 1
		return new FrameLayout.LayoutParams(
				point.x,
				gdtBannerHeight
		);
	}
	
	/**
	 * 条幅广告关闭。
	 */
	@Override
	public void onADClosed() {
		// These callbacks only log, and no retry is started from them.
		Log.i(TAG, "onADClosed");
	}
	
	/**
	 * 条幅广告准备就绪。
	 */
	@Override
	public void onADReceive() {
		Log.i(TAG, "onADReceive");
	}
	
	/**
	 * 展示广告时回调。
	 */
	@Override
	public void onADExposure() {
		Log.i(TAG, "onADExposure");
	}
	
	/**
	 * 条幅广告点击时回调。
	 */
	@Override
	public void onADClicked() {
		Log.i(TAG, "onADClicked");
	}
	
	/**
	 * 条幅广告点击后离开应用程序。
	 */
	@Override
	public void onADLeftApplication() {
		Log.i(TAG, "onADLeftApplication");
	}
	
	/**
	 * 条幅广告无广告数据。
	 *
	 * @param error 错误信息
	 */
	@Override
	public void onNoAD(AdError error) {
		// This only logs the failure; the container simply stays without a banner.
		String log = String.format(
				Locale.getDefault(),
				"onNoAD, error code: %d, error msg: %s",
				error.getErrorCode(),
				error.getErrorMsg()
		);
		Log.i(TAG, log);
	}
	
	@Override
	public void initView() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_homepage);
		bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
	}
	
	@Override
	public void initData() {
		// Built without a converter factory, so ApiService methods must return types Retrofit
		// handles by default, such as the ResponseBody used by download.
		apiService = new Retrofit.Builder().baseUrl("http://download.example/").build().create(ApiService.class);
		// The nine entries give the adapter its item count; each tile's content comes from the
		// icon and title arrays.
		List<String> itemDataList = new ArrayList<>();
		for (int i = 0; i < 9; i ++) {
			itemDataList.add("");
		}
		adapter = new HomepageAdapter(context, itemDataList, R.layout.layout_homepage_item);
		adapter.setIcons(iconResIds);
		adapter.setTitles(titleResIds);
		adapter.setOnItemClickListener(new HomepageAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				switch (position) {
					case 0:
						// A directory left by an earlier startDownload means the viewer opens
						// without any network request.
						String animaDir = getCacheDir() + File.separator + "animal";
						File file = new File(animaDir);
						if (!file.isDirectory()) {
							startDownload(URL_ANIMAL, ACTION_ANIMAL);
						} else {
							ActivityUtil.toActivity(context, NewImageSwitcherAnimal.class);
						}
						break;
					case 1:
						String vegetableDir = getCacheDir() + File.separator + "vegetable";
						file = new File(vegetableDir);
						if (!file.isDirectory()) {
							startDownload(URL_VEGETABLE, ACTION_VEGETABLE);
						} else {
							ActivityUtil.toActivity(context, NewImageSwitcherVegetable.class);
						}
						break;
					case 2:
						String frutiDir = getCacheDir() + File.separator + "fruit";
						file = new File(frutiDir);
						if (!file.isDirectory()) {
							startDownload(URL_FRUIT, ACTION_FRUIT);
						} else {
							ActivityUtil.toActivity(context, NewImageSwitcherFruit.class);
						}
						break;
					case 3:
						String flowerDir = getCacheDir() + File.separator + "flower";
						file = new File(flowerDir);
						if (!file.isDirectory()) {
							startDownload(URL_FLOWER, ACTION_FLOWER);
						} else {
							ActivityUtil.toActivity(context, NewImageSwitcherFlower.class);
						}
						break;
					case 4:
						String numberDir = getCacheDir() + File.separator + "number";
						file = new File(numberDir);
						if (!file.isDirectory()) {
							startDownload(URL_NUMBER, ACTION_NUMBER);
						} else {
							ActivityUtil.toActivity(context, NewImageSwitcherNumber.class);
						}
						break;
					case 5:
						String trafficDir = getCacheDir() + File.separator + "traffic";
						file = new File(trafficDir);
						if (!file.isDirectory()) {
							startDownload(URL_TRAFFIC, ACTION_TRAFFIC);
						} else {
							ActivityUtil.toActivity(context, NewImageSwitcherTraffic.class);
						}
						break;
					case 6:
						String dailyDir = getCacheDir() + File.separator + "daily";
						file = new File(dailyDir);
						if (!file.isDirectory()) {
							startDownload(URL_DAILY, ACTION_DAILY);
						} else {
							ActivityUtil.toActivity(context, NewImageSwitcherDaily.class);
						}
						break;
					case 7:
						String colorDir = getCacheDir() + File.separator + "color";
						file = new File(colorDir);
						if (!file.isDirectory()) {
							startDownload(URL_COLOR, ACTION_COLOR);
						} else {
							ActivityUtil.toActivity(context, NewImageSwitcherColor.class);
						}
						break;
					case 8:
						String peopleDir = getCacheDir() + File.separator + "people";
						file = new File(peopleDir);
						if (!file.isDirectory()) {
							startDownload(URL_PEOPLE, ACTION_PEOPLE);
						} else {
							ActivityUtil.toActivity(context, NewImageSwitcherPeople.class);
						}
						break;
				}
			}
		});
		// Three columns scrolling vertically arrange the nine tiles in a 3 by 3 grid.
		StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setAdapter(adapter);
	}
	
	@Override
	public void setupContent() {
	
	}
	
	@Override
	public void onClick(View v) {
	
	}
	
	/**
	 * 下载压缩文件，解压到缓存目录后发送广播。
	 * @param url 压缩文件访问地址
	 * @param action 压缩文件下载成功后返回结果的动作
	 */
	public final void startDownload(String url, String action) {
		// The progress dialog stays up until the receiver closes it on success or the failure
		// branch closes it.
		Dialog.showProgress(context, R.string.first_waiting);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This blocking execute is why the work runs on a new thread; Android rejects
					// network calls on the main thread.
					Response<ResponseBody> response = apiService.download(url).execute();
					// For a URL ending in animal.zip, fileName is animal.zip and prefix is animal,
					// the folder name that onItemClick looks for.
					String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
					String prefix = fileName.substring(0, fileName.lastIndexOf("."));
					String filePath = getCacheDir() + File.separator + fileName;
					File file = new File(filePath);
					// An unsuccessful response has a null body, and the resulting exception lands
					// in the failure branch below.
					InputStream inputStream = response.body().byteStream();
					FileOutputStream fileOutputStream = new FileOutputStream(filePath);
					// The body is streamed to cacheDir/fileName in 4096-byte chunks, so the whole
					// zip never sits in memory at once.
					byte[] buffer = new byte[4096];
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, len);
					}
					fileOutputStream.close();
					inputStream.close();
					if (file.exists()) {
						ZipUtil.unzip(file, getCacheDir() + File.separator + prefix);
					}
					// The zip is deleted after unpacking; later taps check only the unpacked
					// folder.
					file.delete();
					// Sending from this worker thread works because LocalBroadcastManager delivers
					// to the receiver on the main thread, where the viewer is started.
					HomePhase1Activity.this.localBroadcastManager.sendBroadcast(new Intent(action));
				} catch (Exception e) {
					e.printStackTrace();
					// A failed download closes the waiting dialog and says so.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Dialog.closeProgress(context);
							Dialog.showMessage(context, R.string.label_download_fail);
						}
					});
				}
			}
		}).start();
	}
	
}
