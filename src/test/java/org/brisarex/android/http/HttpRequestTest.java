/*
 * Runs HttpRequest against an okhttp MockWebServer: the wire form of each method string (GET,
 * POST, PUT, POST-BY-JSON, HTTPS-POST and the multipart save), cookies, HttpAccess's host and
 * certificate checks, and the routing of each result_code. setUp registers one listener per code,
 * each appending its code number and payload to heard, so one list shows which listener fired and
 * in what order. next waits for each request's answer to reach heard before the test sends
 * another, and waitForMessage catches the default alerts shown for codes with no listener.
 * HttpAccess's settings are static, so each test that needs them sets them itself.
 */
package org.brisarex.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.brisarex.android.util.GetUseStatusTask;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A fresh server per test instance, started in setUp and shut down in tearDown.
	 */
	private final MockWebServer server = new MockWebServer();
	private final List<String> heard = new ArrayList<>();
	private Activity activity;
	private HttpRequest request;

	@Before
	public void setUp() throws Exception {
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each listener's prefix is the result_code it handles, for example "4 " for a plain
		// string answer.
		request = new HttpRequest(activity)
				.setOnSubmitListener(new HttpHandler.OnSubmitListener() {
					public void onSuccess(String wsid, String msg, HttpParams p) { heard.add("0 " + msg); }

					public void onFailure(String wsid, String msg, HttpParams p) { heard.add("10 " + msg); }
				})
				.setOnGetMapListener((wsid, data, p) -> heard.add("1 " + data))
				.setOnGetMapListListener((wsid, data, p) -> heard.add("2 " + data))
				.setOnGetDataListListener((wsid, data, p) -> heard.add("3 " + data))
				.setOnGetStringListener((wsid, msg, p) -> heard.add("4 " + msg))
				.setOnEmptyResultListener((wsid, msg, p) -> heard.add("5 " + msg))
				.setOnGetStringListListener((wsid, data, p) -> heard.add("8 " + data))
				.setOnGetSimpleMapListListener((wsid, data, p) -> heard.add("9 " + data));
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/** L2: each request type reaches the server in HttpAccess's form, and the answer reaches its listener. */
	@Test
	public void eachRequestTypeReachesTheServerAndItsAnswerItsListener() throws Exception {
		File photo = tmp.newFile("photo.png");
		Files.write(photo.toPath(), "PNGDATA".getBytes());

		// The answer has unquoted keys and single quotes; it must still parse, as the "4 hello"
		// entry in heard shows.
		server.enqueue(new MockResponse().setBody("{result_code:4,data:'hello'}"));
		request.load(activity, "u1", "true", "GET", "m", server.url("/get").toString(), "", params("name", "小林"));
		RecordedRequest get = next();
		// GET puts the parameters into the query string, percent-encoded as UTF-8.
		assertEquals("GET /get?name=%E5%B0%8F%E6%9E%97 HTTP/1.1", get.getRequestLine());

		server.enqueue(new MockResponse().setBody("{\"result_code\":1,\"data\":{\"a\":\"b\"}}"));
		request.submit(activity, "u2", "true", "POST", "m", server.url("/post").toString(), "", params("k", "v w"));
		RecordedRequest post = next();
		assertEquals("POST", post.getMethod());
		// The form body encodes the space as a plus sign.
		assertEquals("k=v+w", post.getBody().readUtf8());

		server.enqueue(new MockResponse().setBody("{\"result_code\":2,\"data\":[{\"a\":1},{\"a\":2}]}"));
		// Files passed to save go into a multipart body under the field name upload_file, with a
		// content type taken from the file name.
		request.save(activity, "u3", "true", "POST", "m", server.url("/upload").toString(), "", params("k", "v"),
				null, new File[] {photo}, null);
		String multipart = next().getBody().readUtf8();
		assertTrue(multipart, multipart.contains("name=\"k\"\r\n\r\nv\r\n"));
		assertTrue(multipart, multipart.contains("name=\"upload_file\"; filename=\"photo.png\"\r\nContent-Type: image/png\r\n\r\nPNGDATA"));

		server.enqueue(new MockResponse().setBody("{\"result_code\":3,\"data\":[1,2,3]}"));
		request.submit(activity, "u4", "true", "PUT", "m", server.url("/put").toString(), "", params("k", "v"));
		RecordedRequest put = next();
		assertEquals("PUT", put.getMethod());
		assertEquals("k=v", put.getBody().readUtf8());

		server.enqueue(new MockResponse().setBody("{\"result_code\":8,\"data\":[\"x\",\"y\"]}"));
		// The child value is JSON text, so it must arrive as a nested object; the extra list is
		// sent under the key data.
		request.submit(activity, "u5", "true", "POST-BY-JSON", "m", server.url("/json").toString(), "",
				params("name", "Lin", "child", "{\"age\":5}"), Arrays.asList("d1"));
		JSONObject json = new JSONObject(next().getBody().readUtf8());
		assertEquals("Lin", json.getString("name"));
		assertEquals(5, json.getJSONObject("child").getInt("age"));
		assertEquals("d1", json.getJSONArray("data").getString(0));

		// The order matches the order of requests, because next waits for each answer before the
		// next request goes out.
		assertEquals(Arrays.asList("4 hello", "1 {a=b}", "2 [{a=1}, {a=2}]", "3 [1, 2, 3]", "8 [x, y]"), heard);
	}

	/** L2: HTTPS goes through with certificate checks off, and is refused with them on. */
	@Test
	public void httpsPostNeedsTheChecksOffForAnUntrustedServer() throws Exception {
		HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
		// A self-signed certificate for localhost, which no default trust store accepts; false
		// means no tunnel proxy.
		server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
		server.enqueue(new MockResponse().setBody("{result_code:0,data:'secure'}"));
		String url = server.url("/secure").toString();

		HttpAccess.setVerifyCert(false);
		request.submit(activity, "u", "true", "HTTPS-POST", "m", url, "", params("k", "v"));
		assertEquals("k=v", next().getBody().readUtf8());

		HttpAccess.setVerifyCert(true);
		HttpAccess.setHostNameList(Collections.singletonList("other.example"));
		request.submit(activity, "u", "true", "HTTPS-POST", "m", url, "", params("k", "v"));
		// The refused handshake surfaces as code 11's default alert, and no second answer reaches
		// a listener, so heard keeps only the first.
		assertEquals("连接超时！", waitForMessage());
		assertEquals(Collections.singletonList("0 secure"), heard);
	}

	/** L2: the session cookie the server sets is sent back with the next request. */
	@Test
	public void sessionCookieIsSentBack() throws Exception {
		// The first answer sets s42, the second replaces it with s43, the third sets nothing.
		server.enqueue(new MockResponse().setHeader("Set-Cookie", "JSESSIONID=s42; Path=/").setBody("{result_code:4,data:'in'}"));
		server.enqueue(new MockResponse().setHeader("Set-Cookie", "JSESSIONID=s43").setBody("{result_code:4,data:'again'}"));
		server.enqueue(new MockResponse().setBody("{result_code:4,data:'third'}"));
		request.submit(activity, "u", "true", "POST", "m", server.url("/login").toString(), "", params("k", "v"));
		next();
		request.submit(activity, "u", "true", "GET", "m", server.url("/me").toString(), "", params());
		// The second request carries s42, and the third s43, so a later Set-Cookie replaces the
		// earlier value.
		assertEquals("JSESSIONID=s42", next().getHeader("Cookie"));
		request.submit(activity, "u", "true", "GET", "m", server.url("/me").toString(), "", params());
		assertEquals("JSESSIONID=s43", next().getHeader("Cookie"));
		assertEquals(Arrays.asList("4 in", "4 again", "4 third"), heard);
	}

	/** L2: the host must be one of the allowed names, and the server's certificate signed by the CA and in date. */
	@Test
	public void hostAndCertificateChecks() throws Exception {
		HttpAccess.setVerifyCert(true);
		HttpAccess.setHostNameList(Collections.singletonList("www.example.com"));
		// The host match ignores case but is exact otherwise: the bare parent domain is refused. A
		// null session is enough for this check.
		assertTrue(new HttpAccess.MyHostnameVerifier().verify("WWW.example.com", null));
		assertFalse(new HttpAccess.MyHostnameVerifier().verify("example.com", null));

		// The key store holds only this CA, so the manager must check the server certificate
		// against it alone.
		HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).build();
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", ca.certificate());
		long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
		HeldCertificate current = new HeldCertificate.Builder().signedBy(ca).build();
		// Valid from three days ago until one day ago, so it has already expired though the CA
		// signed it.
		HeldCertificate expired = new HeldCertificate.Builder().signedBy(ca).validityInterval(now - 3 * day, now - day).build();
		new TrustSpecialManager(keyStore).checkServerTrusted(new X509Certificate[] {current.certificate()}, "RSA");
		try {
			// Only IllegalArgumentException counts as a refusal; any other exception escapes the
			// try and fails the test.
			new TrustSpecialManager(keyStore).checkServerTrusted(new X509Certificate[] {expired.certificate()}, "RSA");
			fail("expired certificate trusted");
		} catch (IllegalArgumentException refused) {
		}
	}

	/** L2: codes without a listener of their own fall back to the default messages; non-JSON is 16. */
	@Test
	public void resultCodesReachTheirListenerOrTheDefaultMessage() throws Exception {
		String[] answers = {"{result_code:0,data:'saved'}", "{result_code:10,data:'refused'}", "{result_code:5,data:'none'}",
				"{result_code:9,data:[{a:'1'}]}"};
		for (String answer : answers) {
			// Feeds the answer text straight to the result handling with no network, so each
			// code's routing is tested alone.
			request.handleResult(request.onBuildHttpResult(new HttpParams(), answer));
		}
		// Codes 0 and 10 reach the submit listener's two methods, 5 the empty-result listener and
		// 9 the simple map list listener.
		assertEquals(Arrays.asList("0 saved", "10 refused", "5 none", "9 [{a=1}]"), heard);

		// With no listener for codes 11 to 17 each shows its default alert; code 14 shows the
		// server's data as its message, and a body that is not JSON takes code 16's format
		// message.
		String[][] defaults = {{"{result_code:11}", "连接超时！"}, {"{result_code:12}", "会话超时！"},
				{"{result_code:13}", "服务异常！"}, {"{result_code:14,data:'server is down'}", "server is down"},
				{"{result_code:15}", "本地异常！"}, {"<html>busy</html>", "数据格式不正确！"}, {"{result_code:17}", "请求操作超时！"}};
		for (String[] answer : defaults) {
			request.handleResult(request.onBuildHttpResult(new HttpParams(), answer[0]));
			assertEquals(answer[0], answer[1], waitForMessage());
		}

		// Once registered, these listeners take codes 13, 14 and 16 instead of the alerts.
		request.setOnWsErrorListener(new HttpHandler.OnWsErrorListener() {
			public void onWsError(String wsid, String msg, HttpParams p) { heard.add("13 " + msg); }

			public void onWsFailure(String wsid, String msg, HttpParams p) { heard.add("14 " + msg); }
		}).setOnOtherMessageListener((wsid, msg, p) -> heard.add("16 " + msg));
		request.handleResult(request.onBuildHttpResult(new HttpParams(), "{result_code:13,data:'e'}"));
		request.handleResult(request.onBuildHttpResult(new HttpParams(), "{result_code:14,data:'f'}"));
		request.handleResult(request.onBuildHttpResult(new HttpParams(), "not json"));
		// Indices 4 to 6 skip the four entries from the first loop; the non-JSON answer arrives
		// with an empty message.
		assertEquals(Arrays.asList("13 e", "14 f", "16 "), heard.subList(4, 7));
	}

	/** L2: a failure on this side, before anything is sent, arrives as code 15. */
	@Test
	public void localFailureArrivesAsCode15() throws Exception {
		HttpRequest failing = new HttpRequest(activity) {
			@Override
			public Map<String, Object> onBuildParamPairs(HttpParams httpParams) {
				// Throwing while parameters are built fails the request on this side before any
				// connection is made.
				throw new IllegalStateException("no parameters");
			}
		}.setOnLocalErrorListener((wsid, msg, p) -> heard.add("15 " + p.wsid));
		failing.submit(activity, "u", "true", "POST", "m", "http://unused.example/", "", params());
		for (int i = 0; i < 200 && heard.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// The local error listener receives the request URL in p.wsid, as asserted here.
		assertEquals(Collections.singletonList("15 http://unused.example/"), heard);
		// A count of zero proves nothing reached the server.
		assertEquals(0, server.getRequestCount());
	}

	/** L7: the use-status check stays in force: with no licence server it refuses and finishes the screen. */
	@Test
	public void useStatusCheckRefusesAndFinishes() throws Exception {
		new GetUseStatusTask(activity).execute();
		assertEquals("授权异常，请联系管理员", waitForMessage());
		// Pressing the alert's positive button must finish the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Takes keys and values in turn, so the argument count must be even or pairs[i + 1] runs past
	 * the array.
	 */
	private static Map<String, Object> params(String... pairs) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** The next request the server took, once its answer has reached the app. */
	private RecordedRequest next() throws Exception {
		// takeRequest blocks until a request arrives; the loop then gives the answer up to 200
		// rounds of 20 ms to reach a listener.
		int before = heard.size();
		RecordedRequest recorded = server.takeRequest();
		for (int i = 0; i < 200 && heard.size() == before; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return recorded;
	}

	private static String waitForMessage() throws InterruptedException {
		// Up to 400 rounds of 20 ms; the latest alert counts only while showing.
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
				String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
				// Dismissing it means the next call waits for a new alert rather than reading this
				// one again.
				ShadowAlertDialog.getLatestAlertDialog().dismiss();
				return message;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no message shown");
	}
}
