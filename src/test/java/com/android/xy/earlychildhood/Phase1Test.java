/*
 * Drives the phase-1 screens under Robolectric: the home grid's taps, the path that fetches a
 * category archive from a local StandInServer and unpacks it into the cache, and the nine picture
 * viewers with their pager, thumbnail strip and voice players. The download test points the
 * JVM-wide http.proxyHost and http.proxyPort at the server, so the app's plain HTTP requests land
 * there. It then checks the files left in the cache folder. The viewer tests reach into each
 * activity through its public MediaPlayer fields, via players and voiceSources, and through public
 * fields such as viewPager and voicePlayer. ShadowMediaPlayer gets a media info provider before
 * any viewer is built, so every voice source prepares.
 */
package com.android.xy.earlychildhood;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import adapter.ThumbnailAdapter;

import com.android.xy.earlychildhood.activity.phase1.HomePhase1Activity;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherAnimal;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherColor;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherDaily;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherFlower;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherFruit;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherNumber;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherPeople;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherTraffic;
import com.android.xy.earlychildhood.activity.phase1.module.NewImageSwitcherVegetable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Phase1Test {

	/**
	 * Gives each test fresh folders for the served archive tree and a fresh file for the server's
	 * second argument; JUnit removes them after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearProxy() {
		// The proxy properties are global to the JVM, so clearing them after every test keeps
		// later tests from sending HTTP through a server that has already stopped.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** J1: an uncached category is fetched from the content server, unpacked, and its viewer opened; then it opens at once. */
	@Test
	public void uncachedCategoryDownloadsUnpacksAndOpensItsViewer() throws Exception {
		// The server serves from this folder, so the archive below lies at zip/fruit.zip relative
		// to it.
		File served = tmp.newFolder("served");
		byte[] picture = {1, 2, 3, 4};
		// Two entries with the same four bytes, a picture and its thumbnail; the try closes the
		// stream, so the archive is complete before the server starts.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(tmp.newFolder("served", "zip"), "fruit.zip")))) {
			zip.putNextEntry(new ZipEntry("fruit_1.jpg"));
			zip.write(picture);
			zip.putNextEntry(new ZipEntry("fruit_thumb_1.png"));
			zip.write(picture);
		}
		StandInServer server = new StandInServer(served.toPath(), tmp.newFile().toPath());
		// The port is whatever start(0) returns; routing through the proxy sends the app's
		// requests to the server whatever host its URLs name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		try {
			HomePhase1Activity home = Robolectric.buildActivity(HomePhase1Activity.class).setup().get();
			RecyclerView grid = home.findViewById(R.id.recycler_homepage);
			// Measuring and laying out the grid makes the RecyclerView bind its children, so
			// getChildAt below returns views.
			grid.measure(0, 0);
			grid.layout(0, 0, 1080, 1920);

			// Child 2 must open NewImageSwitcherFruit, as asserted below; the tap first shows a
			// waiting dialog while the download runs.
			grid.getChildAt(2).performClick();
			Dialog waiting = ShadowDialog.getLatestDialog();
			assertTrue(waiting.isShowing());
			// Returns once the download finishes and the viewer is started; the waiting dialog
			// must already be gone by then.
			Intent opened = waitForStartedActivity(home);
			assertEquals(NewImageSwitcherFruit.class.getName(), opened.getComponent().getClassName());
			assertFalse(waiting.isShowing());
			File folder = new File(home.getCacheDir(), "fruit");
			assertArrayEquals(picture, Files.readAllBytes(new File(folder, "fruit_1.jpg").toPath()));
			assertTrue(new File(folder, "fruit_thumb_1.png").isFile());
			// The archive itself must not remain in the cache after unpacking; only the fruit
			// folder and its files stay.
			assertFalse(new File(home.getCacheDir(), "fruit.zip").exists());

			grid.getChildAt(0).performClick(); // the server has no animal.zip
			assertTrue(waiting.isShowing());
			// Polls for up to 200 rounds of 50 ms, about ten seconds, until a newer alert dialog
			// replaces the waiting one; that new dialog carries the failure message.
			for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == waiting; i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(50);
			}
			assertFalse(waiting.isShowing());
			assertEquals(home.getString(R.string.label_download_fail),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			// Stopping in finally frees the server even when an assertion above fails.
			server.stop();
		}

		// Cached now: the viewer opens at once, with the server gone.
		HomePhase1Activity home = Robolectric.buildActivity(HomePhase1Activity.class).setup().get();
		RecyclerView grid = home.findViewById(R.id.recycler_homepage);
		grid.measure(0, 0);
		grid.layout(0, 0, 1080, 1920);
		grid.getChildAt(2).performClick();
		assertEquals(NewImageSwitcherFruit.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** J2: each of the nine viewers pages and marks thumbnails in step, and prepares its voices from its folder. */
	@Test
	public void viewersKeepPagesAndThumbnailsInStepAndPrepareVoicesFromTheirFolder() throws Exception {
		// Every data source reports a 1000 ms duration and prepares with no delay, so no viewer's
		// voice player fails to prepare in the shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Class<?>[] viewers = {NewImageSwitcherAnimal.class, NewImageSwitcherVegetable.class, NewImageSwitcherFruit.class,
				NewImageSwitcherFlower.class, NewImageSwitcherNumber.class, NewImageSwitcherTraffic.class,
				NewImageSwitcherDaily.class, NewImageSwitcherColor.class, NewImageSwitcherPeople.class};
		// Paired with viewers by index; each name is both the cache folder and the assertion
		// message.
		String[] folders = {"animal", "vegetable", "fruit", "flower", "number", "traffic", "daily", "color", "people"};
		for (int v = 0; v < viewers.length; v++) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(viewers[v].asSubclass(Activity.class)).setup();
			Activity viewer = controller.get();
			ViewPager pager = viewer.findViewById(R.id.view_pager);
			RecyclerView strip = viewer.findViewById(R.id.rv_gallery);
			ThumbnailAdapter thumbnails = (ThumbnailAdapter) strip.getAdapter();
			// The pager and the thumbnail strip must hold the same number of items, or clicks and
			// page changes could point at different pictures.
			assertEquals(folders[v], pager.getAdapter().getCount(), thumbnails.getItemCount());
			strip.measure(0, 0);
			strip.layout(0, 0, 1080, 200);

			// Checks both directions of the link: a thumbnail tap moves the pager to 3, and a
			// pager move to 1 moves the strip's selection.
			strip.getChildAt(3).performClick();
			assertEquals(folders[v], 3, pager.getCurrentItem());
			assertEquals(folders[v], 3, thumbnails.selectedPosition);
			pager.setCurrentItem(1);
			assertEquals(folders[v], 1, thumbnails.selectedPosition);

			// A dialog coming and going leaves the voices of the page on screen.
			List<String> sources = voiceSources(viewer);
			// Stands in for a dialog closing and the window regaining focus; the players must
			// still hold the same sources afterwards.
			viewer.onWindowFocusChanged(true);
			assertEquals(folders[v], sources, voiceSources(viewer));
			// The trailing separator makes the prefix test match only files inside the folder
			// itself, not a sibling whose name starts with the same letters.
			String folder = new File(viewer.getCacheDir(), folders[v]).getPath() + File.separator;
			for (String path : sources) {
				assertTrue(path + " from " + folder, path.startsWith(folder));
			}
			assertTrue(folders[v], sources.size() >= 2);

			// Leaving the viewer releases its players, playing or not.
			List<MediaPlayer> players = players(viewer);
			controller.destroy();
			for (MediaPlayer player : players) {
				// END is the state a MediaPlayer reaches after release(), whether it was playing
				// or only prepared.
				assertEquals(folders[v], ShadowMediaPlayer.State.END, shadowOf(player).getState());
			}
		}
	}

	/**
	 * Reads each player's data source path out of its shadow by reflection on the DataSource field
	 * named dataSource, in the order players returns them.
	 */
	static List<String> voiceSources(Activity viewer) throws IllegalAccessException {
		List<String> sources = new ArrayList<>();
		for (MediaPlayer player : players(viewer)) {
			DataSource source = shadowOf(player).getDataSource();
			sources.add(ReflectionHelpers.getField(source, "dataSource"));
		}
		return sources;
	}

	/**
	 * Collects only public fields whose declared type is exactly MediaPlayer; getFields also
	 * includes public fields the viewer inherits.
	 */
	static List<MediaPlayer> players(Activity viewer) throws IllegalAccessException {
		List<MediaPlayer> players = new ArrayList<>();
		for (Field field : viewer.getClass().getFields()) {
			if (field.getType() == MediaPlayer.class) {
				players.add((MediaPlayer) field.get(viewer));
			}
		}
		return players;
	}

	/** J2: the animal viewer's title-bar button plays the page's sound, or says that the page has none. */
	@Test
	public void animalSoundButtonPlaysOrSaysThereIsNone() {
		// Same provider as above, so both pages' sounds could prepare if their files existed.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		NewImageSwitcherAnimal viewer = Robolectric.buildActivity(NewImageSwitcherAnimal.class).setup().get();
		TextView soundButton = viewer.findViewById(R.id.tv_btn_submit);
		assertEquals(viewer.getString(R.string.action_voice), soundButton.getText().toString());

		// Page 32 is expected to have a sound and page 33 none: the first tap plays with no alert,
		// the second shows the missing-voice alert.
		viewer.viewPager.setCurrentItem(32);
		soundButton.performClick();
		assertTrue(viewer.voicePlayer.isPlaying());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		viewer.viewPager.setCurrentItem(33);
		soundButton.performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(viewer.getString(R.string.toast_voice_is_not_exist),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Each of up to 200 rounds idles the main looper, so work posted by a background thread can
	 * run, then takes the next started intent, which removes it from the shadow's queue; about ten
	 * seconds pass before the AssertionError.
	 */
	static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no activity started");
	}
}
