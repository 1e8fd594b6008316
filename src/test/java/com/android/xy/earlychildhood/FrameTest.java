/*
 * Robolectric tests of the shared screen frame and the dialog helpers: title bar and back
 * handling, the app-state broadcast that closes screens, banners that depend on the ad settings,
 * timed and finishing message dialogs, toasts, and nested progress dialogs. The main looper is
 * driven by hand, so posted work and delays run only when the test advances it.
 */
package com.android.xy.earlychildhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.xy.earlychildhood.activity.menu.AboutActivity;
import com.android.xy.earlychildhood.activity.phase1.HomePhase1Activity;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherTraffic;
import com.android.xy.earlychildhood.activity.phase2.HomePhase2Activity;
import com.android.xy.earlychildhood.activity.phase2.module.AddIn100Activity;
import com.android.xy.earlychildhood.activity.phase2.module.KnowZeroActivity;
import com.android.xy.earlychildhood.activity.phase2.module.MinusActivity;
import com.qq.e.ads.banner2.UnifiedBannerView;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.dialog.Toast;
import org.brisarex.android.dialog.WaitingDialog;
import org.brisarex.android.util.SharePreferenceUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	/** J13: the title bar shows the title; back button and back key finish with RESULT_CANCELED. */
	@Test
	public void titleBarShowsTheTitleAndBackCancels() {
		// setup() takes the activity through create, start and resume, so the title bar is already
		// filled in.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.title_about), ((TextView) about.findViewById(R.id.tv_mytitle)).getText().toString());
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(about).getResultCode());

		AboutActivity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// An OK result set beforehand must be replaced by RESULT_CANCELED when the back key
		// finishes the screen.
		other.setResult(Activity.RESULT_OK);
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
	}

	/** J13: the app-state broadcast finishes a screen for codes 1 and 2 only. */
	@Test
	public void appStateBroadcastFinishesForCodesOneAndTwo() {
		// codes and finishes are parallel: codes 1 and 2 must close a fresh screen, while 0 and 3
		// must leave it open.
		int[] codes = {1, 2, 0, 3};
		boolean[] finishes = {true, true, false, false};
		for (int i = 0; i < codes.length; i++) {
			AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent("appstate.message.ACTION").putExtra("INTENT_ACTION_KEY", codes[i]));
			// The broadcast is delivered through the main looper, so the looper has to be idled
			// before isFinishing can change.
			ShadowLooper.idleMainLooper();
			assertEquals("code " + codes[i], finishes[i], screen.isFinishing());
		}
	}

	/** J14: a banner is added and loaded only when both ad settings are on. */
	@Test
	public void bannerOnlyWhenBothAdSettingsAreOn() {
		// Each pair is the ad display setting, then the ad init setting; only the first pair turns
		// both on.
		boolean[][] settings = {{true, true}, {true, false}, {false, true}};
		for (boolean[] setting : settings) {
			SharePreferenceUtil prefs = new SharePreferenceUtil(RuntimeEnvironment.getApplication());
			prefs.setAdDisplay(setting[0]);
			prefs.setAdInit(setting[1]);
			// The same extras go to every screen, so any screen that reads "from" on start finds a
			// title string.
			Intent from = new Intent().putExtra("from", RuntimeEnvironment.getApplication().getString(R.string.title_minus_within_5));
			Class<?>[] screens = {HomePhase1Activity.class, HomePhase2Activity.class, NewImageSwitcherTraffic.class,
					KnowZeroActivity.class, MinusActivity.class, AddIn100Activity.class};
			for (Class<?> type : screens) {
				Activity screen = Robolectric.buildActivity(type.asSubclass(Activity.class),
						new Intent(from).setClass(RuntimeEnvironment.getApplication(), type)).setup().pause().resume().get();
				ViewGroup container = screen.findViewById(R.id.bannerContainer);
				boolean on = setting[0] && setting[1];
				assertEquals(type.getSimpleName(), on ? 1 : 0, container.getChildCount());
				if (on) {
					assertTrue(container.getChildAt(0) instanceof UnifiedBannerView);
				}
			}
		}
	}

	/** L1: a message dialog, one that closes itself after its delay, one that finishes with a result; toasts. */
	@Test
	public void messagesCloseAndFinishAsAsked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AlertDialog plain = Dialog.showMessage(activity, "plain");
		// The timed dialog should close after 2000 ms, while the plain one has no delay and stays.
		AlertDialog timed = Dialog.showMessage(activity, "timed", 2000L);
		assertEquals("plain", shadowOf(plain).getMessage().toString());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(plain.isShowing());
		assertFalse(timed.isShowing());

		// After 1000 ms the message closes and the activity finishes with result code 7.
		Dialog.showMessageAndFinish(activity, "done", 1000L, 7);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
		assertEquals(7, shadowOf(activity).getResultCode());

		Toast.show(activity, "shown");
		assertEquals("shown", ShadowToast.getTextOfLatestToast());
		// The toast shows the deepest cause's message, not the wrapper's text.
		Toast.shot(activity, new RuntimeException(new IllegalStateException("root cause")));
		assertEquals("root cause", ShadowToast.getTextOfLatestToast());
	}

	/** L1: progress shown twice needs two closes, on a screen of the app and on a plain activity. */
	@Test
	public void progressShownTwiceNeedsTwoCloses() {
		// The same nesting rules are checked on a screen of the app and on a bare Activity.
		Activity[] activities = {Robolectric.buildActivity(AboutActivity.class).setup().get(),
				Robolectric.buildActivity(Activity.class).setup().get()};
		for (Activity activity : activities) {
			Dialog.showProgress(activity, "first");
			// Captured after the first show, so the checks below prove the second show reused it
			// and that one close after two shows keeps it open.
			android.app.Dialog progress = ShadowDialog.getLatestDialog();
			Dialog.showProgress(activity, "second");
			Dialog.closeProgress(activity);
			assertTrue(progress.isShowing());
			Dialog.closeProgress(activity);
			assertFalse(progress.isShowing());
		}

		Activity plain = activities[1];
		Dialog.showCustomProgress(plain, "waiting");
		WaitingDialog waiting = (WaitingDialog) ShadowDialog.getLatestDialog();
		assertEquals("waiting", ((TextView) waiting.findViewById(R.id.message)).getText().toString());
		// A second show changes the custom dialog's text in place instead of opening another.
		Dialog.showCustomProgress(plain, "still waiting");
		assertEquals("still waiting", ((TextView) waiting.findViewById(R.id.message)).getText().toString());
		Dialog.closeCustomProgress(plain);
		assertTrue(waiting.isShowing());
		Dialog.closeCustomProgress(plain);
		assertFalse(waiting.isShowing());

		// Mixed shows, followed by finishing the activity, must still leave no dialog showing once
		// both kinds are closed.
		Dialog.showCustomProgress(plain, "waiting");
		Dialog.showProgress(plain, "waiting");
		Dialog.showCustomProgress(plain, "waiting");
		plain.finish();
		Dialog.closeCustomProgress(plain);
		Dialog.closeProgress(plain);
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(android.app.Dialog::isShowing));
	}
}
