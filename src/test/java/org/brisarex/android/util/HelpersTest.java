/*
 * Checks the small helpers against the state Robolectric gives the app. First come the saved
 * settings and MyInfo's reading of them. Then come the version and name from the app's manifest
 * and resources, and the network helpers, driven by setting the shadow ConnectivityManager's
 * networks. Last are the screen size under a fixed device configuration, the colour and dimension
 * lookups, the locale flag, and starting a screen with a "from" extra.
 */
package org.brisarex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.xy.earlychildhood.R;
import com.android.xy.earlychildhood.activity.menu.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** L5: settings are saved and read back, with their defaults where nothing was saved. */
	@Test
	public void settingsAreSavedAndReadBack() {
		SharePreferenceUtil prefs = new SharePreferenceUtil(context);
		// Nothing saved yet, so these are the defaults.
		assertFalse(prefs.isAdDisplay());
		assertEquals("http://server.example:8082/ws/lcploc.php", prefs.getLocUrl());
		prefs.setAdDisplay(true);
		prefs.setPhoneNo("13800000000");
		prefs.setServerUrl("http://127.0.0.1:8080/");
		// An empty update URL does not stick: MyInfo then answers the default update URL.
		prefs.setUpdateUrl("");
		prefs.setLocUrl("http://127.0.0.1/app.apk");

		MyInfo info = new MyInfo(context);
		assertEquals("http://127.0.0.1:8080/", info.getServerUrl());
		assertEquals("http://server.example:8082/ws/ws_smas.action", info.getUpdateUrl());
		assertEquals("http://server.example:8082/ws/lcploc.php", info.getLocUrl());
		// A new instance reads back what the first one saved, so the values live in the stored
		// preferences, not in the object.
		SharePreferenceUtil again = new SharePreferenceUtil(context);
		assertTrue(again.isAdDisplay());
		assertEquals("13800000000", again.getPhoneNo());
	}

	/** L6: app, network and file-type helpers answer from the host's state. */
	@Test
	public void appAndNetworkHelpersAnswerFromTheHost() {
		assertEquals("1.0.0", AppUtil.getVersionName(context));
		assertEquals(1, AppUtil.getVersionCode(context));
		assertEquals("com.android.xy.earlychildhood", AppUtil.getPackageName(context));
		assertEquals("宝宝早教", AppUtil.getAppName(context));
		assertTrue(AppUtil.getBitmap(context).getWidth() > 0);

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The network's type name is set by reflection so that any check by name sees WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		assertTrue(NetUtils.isNetworkAvailable(context));
		assertTrue(NetUtils.isWifi(context));
		assertEquals(NetUtils.NetState.NET_WiFi, NetUtils.getNetWorkType(context));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // Wi-Fi only
		assertTrue(NetUtils.doCheck(context));
		// With no active network, availability is false and the type is NET_NO.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(NetUtils.isNetworkAvailable(context));
		assertEquals(NetUtils.NetState.NET_NO, NetUtils.getNetWorkType(context));

		assertEquals("application/vnd.android.package-archive", NetUtils.getMimeType("update.APK"));
		assertEquals("image/*", NetUtils.getMimeType("a.b.png"));
		assertEquals("*/*", NetUtils.getMimeType("notes"));
	}

	/** L6: screen size, colour and xml resources, the language, and the "from" extra of a started screen. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void screenResourceAndActivityHelpers() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScreenState screen = new ScreenState(activity);
		screen.initScreenFunction1();
		// 360 dp at xhdpi (2 pixels per dp) is 720 pixels. initScreenFunction3 gives the width in
		// dp instead, which is 360.
		assertEquals(720, screen.getScreenWidth());
		screen.initScreenFunction3();
		assertEquals(360, screen.getScreenWidth());

		assertEquals(Color.parseColor("#E53935"), ResourceUtils.getColorDef(context, R.color.color_red).getDefaultColor());
		// The value comes back as 48 and not as 96 pixels at xhdpi, so it is not scaled by
		// density.
		assertEquals(48, ResourceUtils.getXmlDef(context, android.R.dimen.app_icon_size));
		I18n.initialise();
		// Robolectric's default locale is English, so the flag is set.
		assertTrue(I18n.locale_en);

		ActivityUtil.toActivity(activity, AboutActivity.class, "menu");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("menu", ActivityUtil.getActivityExtra(started));
	}
}
