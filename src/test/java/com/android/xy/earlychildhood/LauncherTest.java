/*
 * Checks that the manifest declares exactly two launcher entries for the package and that each
 * starts with its title bar and a nine-item home list. The final assertion pins each title
 * together with its first and last item text.
 */
package com.android.xy.earlychildhood;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/** Both launcher entries of the manifest start and show their title and nine items. */
	@Test
	public void launcherEntriesShowTheirNineItems() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.android.xy.earlychildhood");
		List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		assertEquals(2, entries.size());

		List<String> shown = new ArrayList<>();
		for (ResolveInfo entry : entries) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(entry.activityInfo.name).asSubclass(Activity.class)).setup().get();
			RecyclerView list = activity.findViewById(R.id.recycler_homepage);
			// A RecyclerView creates child views only after measure and layout; the 1080 by 1920
			// frame has to hold all nine rows, so getChildAt(8) exists.
			list.measure(0, 0);
			list.layout(0, 0, 1080, 1920);
			assertEquals(9, list.getAdapter().getItemCount());
			shown.add(((TextView) activity.findViewById(R.id.tv_mytitle)).getText() + ": "
					+ ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_homepage)).getText() + " .. "
					+ ((TextView) list.getChildAt(8).findViewById(R.id.tv_item_homepage)).getText());
		}
		// Entries are visited in the order the package manager returns them, and the expected text
		// depends on that order.
		assertEquals("[认识世界: 动物 .. 职业, 学算术: 认识0 .. 100以内的减法]", shown.toString());
	}
}
