/*
 * show builds the chosen activity, lays out its decor view at a fixed 1080 by 1920, idles the main
 * looper so posted work runs, then print walks the view tree depth first. A relative name gets the
 * app's package prepended before Class.forName. With a click, the test polls for the started
 * intent and builds the opened screen from that same intent, so its extras arrive.
 */
package com.android.xy.earlychildhood;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import static org.robolectric.Shadows.shadowOf;

import org.brisarex.android.util.MyInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts one screen of the app in Robolectric and prints what it shows: the title and every
 * visible text. Not part of the test suite; run it with
 * mvn test -Dtest=StartApp [-Dactivity=.activity.phase2.HomePhase2Activity]
 * (a class name, or one relative to the app's package; the launcher HomePhase1Activity by default).
 * With -Dclick=N it then taps item N of the screen's list and prints the screen that opens;
 * -DserverUrl=URL first saves the server URL setting (MyInfo) that the feedback screen posts to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void show() throws Exception {
		String name = System.getProperty("activity", ".activity.phase1.HomePhase1Activity");
		if (name.startsWith(".")) {
			name = "com.android.xy.earlychildhood" + name;
		}
		if (System.getProperty("serverUrl") != null) {
			// Saved before the activity is built, so the setting is already stored when the screen
			// starts.
			new MyInfo(RuntimeEnvironment.getApplication()).setServerUrl(System.getProperty("serverUrl"));
		}
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		show(name, activity);
		String click = System.getProperty("click");
		if (click != null) {
			((RecyclerView) activity.findViewById(R.id.recycler_homepage)).getChildAt(Integer.parseInt(click)).performClick();
			Intent next = null;
			// Up to 600 rounds of 100 ms, about a minute, because the tapped item may first
			// download before anything opens.
			for (int i = 0; i < 600 && next == null; i++) {
				ShadowLooper.idleMainLooper();
				next = shadowOf(activity).getNextStartedActivity();
				Thread.sleep(100);
			}
			String opened = next.getComponent().getClassName();
			show(opened, Robolectric.buildActivity(Class.forName(opened).asSubclass(Activity.class), next).setup().get());
		}
	}

	private static void show(String name, Activity activity) {
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs give the root the full screen size, so views sized from their parent lay
		// out as on a real device.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		ShadowLooper.idleMainLooper();
		System.out.println("== " + name);
		System.out.println("title: " + activity.getTitle());
		print(root);
	}

	private static void print(View view) {
		// A hidden view ends the walk for its whole subtree, so children of an INVISIBLE or GONE
		// group are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are skipped, so only texts a user could read are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
