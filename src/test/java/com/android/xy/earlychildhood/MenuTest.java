/*
 * Robolectric tests of the menu screens. The about screen shows the version and the agreement
 * screen its text. The suggestion form counts down its 150-character limit, refuses blank content,
 * posts to the server address saved in MyInfo and reacts to the answer. One test uses
 * StandInServer, which writes what it receives to a file; the others use MockWebServer.
 * waitForAlert polls the main looper because the answer comes back while the test waits.
 */
package com.android.xy.earlychildhood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.android.xy.earlychildhood.activity.menu.AboutActivity;
import com.android.xy.earlychildhood.activity.menu.ContractActivity;
import com.android.xy.earlychildhood.activity.menu.SuggestActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.brisarex.android.util.MyInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** J9, J10: the about screen shows the manifest's version name, the agreement screen its text. */
	@Test
	public void aboutShowsTheVersionAndContractItsText() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本：1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		ContractActivity contract = Robolectric.buildActivity(ContractActivity.class).setup().get();
		assertEquals(contract.getString(R.string.title_agreement),
				((TextView) contract.findViewById(R.id.tv_mytitle)).getText().toString());
		assertTrue(shows(contract.getWindow().getDecorView(), contract.getString(R.string.text_agreement)));
	}

	/** J11: a suggestion reaches the feedback server, which stores it; its answer closes the screen. */
	@Test
	public void suggestionIsStoredAndTheSuccessDialogClosesTheScreen() throws Exception {
		File stored = new File(tmp.getRoot(), "suggestions.txt");
		StandInServer server = new StandInServer(tmp.getRoot().toPath(), stored.toPath());
		// Port 0 lets the server pick a free port, which start returns.
		int port = server.start(0);
		try {
			SuggestActivity screen = startSuggest("http://127.0.0.1:" + port + "/");
			screen.nameInput.setText("Lin");
			screen.telInput.setText("13800000000");
			screen.emailInput.setText("lin@mail.test");
			// Appending one character at a time updates the counter on each change; five
			// characters leave 150 - 5 = 145.
			for (char c : "多一些动物".toCharArray()) {
				screen.contentInput.append(String.valueOf(c));
			}
			assertEquals("145", screen.countText.getText().toString());

			screen.submitButton.performClick();
			// The progress dialog is up as soon as the request starts.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			AlertDialog answer = waitForAlert();
			assertEquals(screen.getString(R.string.dlg_suggestion_succ), shadowOf(answer).getMessage().toString());
			// The server stores name, phone, email and content separated by tabs, one line per
			// suggestion.
			assertEquals("Lin\t13800000000\tlin@mail.test\t多一些动物\n", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));

			// Confirming the success dialog finishes the screen with RESULT_OK.
			answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(screen.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		} finally {
			server.stop();
		}
	}

	/** J11: content is capped at 150 characters, and empty content is refused without a request. */
	@Test
	public void contentIsCappedAndEmptyContentIsRefused() throws Exception {
		MockWebServer server = new MockWebServer();
		server.start();
		try {
			SuggestActivity screen = startSuggest(server.url("/").toString());
			// 152 appends are cut at 150, so the counter reads 150 - 150 = 0.
			for (int i = 0; i < 152; i++) {
				screen.contentInput.append("字");
			}
			assertEquals(150, screen.contentInput.getText().length());
			assertEquals("0", screen.countText.getText().toString());

			// Whitespace-only content counts as empty: an alert shows the content-check message,
			// accumulated stays 0 and the server gets no request.
			screen.contentInput.setText("   ");
			screen.submitButton.performClick();
			assertEquals(screen.getString(R.string.toast_content_check),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertEquals(0, screen.accumulated);
			assertEquals(0, server.getRequestCount());
		} finally {
			server.shutdown();
		}
	}

	/** J11: an answer of result code 5 shows the failure message and keeps the screen. */
	@Test
	public void emptyResultAnswerShowsTheFailureMessage() throws Exception {
		MockWebServer server = new MockWebServer();
		// The body is lenient JSON with unquoted keys, which JSONUtil accepts; result code 5 leads
		// to the failure message.
		server.enqueue(new MockResponse().setBody("{result_code:5,data:'not stored'}"));
		server.start();
		try {
			SuggestActivity screen = startSuggest(server.url("/").toString());
			screen.contentInput.setText("建议");
			screen.submitButton.performClick();
			AlertDialog answer = waitForAlert();
			assertEquals(screen.getString(R.string.dlg_suggestion_fail), shadowOf(answer).getMessage().toString());
			// server.url("/") ends with a slash, so UrlBuilder appends the action directly, giving
			// /app/submitSuggestion.
			assertEquals("/app/submitSuggestion", server.takeRequest().getPath());
			assertFalse(screen.isFinishing());
			// The first dialog shown, the progress dialog, must be closed once the answer arrives.
			assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
		} finally {
			server.shutdown();
		}
	}

	private static SuggestActivity startSuggest(String serverUrl) {
		SuggestActivity screen = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		// The server address is saved after the screen has started, so the tests rely on it being
		// read at submit time.
		new MyInfo(screen).setServerUrl(serverUrl);
		return screen;
	}

	/**
	 * Polls up to 200 times, 50 ms apart, about ten seconds in all; a ProgressDialog is skipped
	 * because it is itself an AlertDialog.
	 */
	static AlertDialog waitForAlert() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			if (alert != null && !(alert instanceof ProgressDialog)) {
				return alert;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no message shown");
	}

	/**
	 * Searches the view tree depth first for a TextView that shows exactly the given text.
	 */
	static boolean shows(android.view.View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
