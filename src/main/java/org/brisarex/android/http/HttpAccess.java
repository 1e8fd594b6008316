/*
 * Sends blocking HTTP and HTTPS requests through HttpURLConnection and returns each response body
 * as one trimmed string. Static setters hold process-wide settings that every request method reads
 * when it builds a connection: proxy, timeouts, certificate and hostname checks, and the upload
 * field name. Call them before issuing requests. Each request method opens a connection the same
 * way and writes a body with one of the form, multipart or JSON encoders. It then reads either the
 * success stream or the error stream line by line. A session cookie taken from any 200 response is
 * stored statically and sent on every later request.
 */
package org.brisarex.android.http;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;

/**
 * All members are static, so every caller shares one configuration and one session cookie across
 * the process.
 */
public class HttpAccess {
	private final static String TAG = LogUtil.makeLogTag(HttpAccess.class);

	/**
	 * Used for URL-encoding values, for the charset named in Content-Type headers, and for
	 * decoding response streams.
	 */
	private static final String CHARSET = "UTF-8";
	private static final String Content_Type_octet_stream = "application/octet-stream";
	private static final String Content_Type_application_json = "application/json";
	private static final String Content_Type_multipart_form_data = "multipart/form-data";
	private static final String Content_Type_x_www_form_urlencoded = "application/x-www-form-urlencoded";
	private static final String Content_Type_image_png = "image/png";
	private static final String twoHyphens = "--";
	/**
	 * Declared in the multipart Content-Type header; the part delimiters in the body add two more
	 * leading hyphens, and the closing delimiter also adds two trailing ones.
	 */
	private static final String boundary = "----AndroidFormBoundary";
	private static final String lineEnd = "\r\n";

	/**
	 * Session id shared by all request methods: set from the Set-Cookie header of 200 responses
	 * and sent as a JSESSIONID cookie on every later request; while null, no Cookie header is
	 * sent.
	 */
	private static String JSESSIONID = null;
	private static String TRANSFORMAT = "json";
	/**
	 * Form field name given to every file part written by addImageContent.
	 */
	private static String UPLOAD_FORM_NAME = "upload_file";

	private static int CONNECT_POLL_TIMEOUT = 5000; // default 5s
	/**
	 * Connect timeout in milliseconds, applied to every connection; setConnectionTimeout caps it
	 * at 60000.
	 */
	private static int CONNECTION_TIMEOUT = 10000;
	/**
	 * Read timeout in milliseconds, applied to every connection; setSoTimeout caps it at 180000.
	 */
	private static int SO_TIMEOUT = 20000;

	/**
	 * Asset file name read by initSSL, only when IF_VERIFY_ASSET_CERT is true, so set it before
	 * the first HTTPS request in that mode.
	 */
	private static String mCertName;
	/**
	 * Chooses TrustSpecialManager over TrustAllManager in initSSL, and switches MyHostnameVerifier
	 * between list matching and accepting every host.
	 */
	private static boolean IF_VERIFY_CERT = true;
	/**
	 * When true, initSSL puts the asset certificate into the key store; otherwise the key store
	 * handed to the trust manager stays empty.
	 */
	private static boolean IF_VERIFY_ASSET_CERT = false;

	/**
	 * When true, every request method opens its connection through an HTTP proxy at
	 * PROXY_IP_ADDRESS and PROXY_IP_PORT.
	 */
	private static boolean USE_PROXY = false;
	private static String PROXY_IP_ADDRESS = "172.17.104.1";
	private static int PROXY_IP_PORT = 8888;

	/**
	 * Host names accepted by MyHostnameVerifier when IF_VERIFY_CERT is true; the setter stores the
	 * caller's list itself, so later changes to that list affect verification.
	 */
	private static List<String> mHostNameList = new ArrayList<String>();

	private static String NAME_SPACE = "name_space";
	private static String WEBSERVICE_WSDL = "webservice_wsdl";

	public static void setUseProxy(boolean useProxy) {
		USE_PROXY = useProxy;
	}

	public static void setProxyIPAddress(String iPAddress) {
		PROXY_IP_ADDRESS = iPAddress;
	}

	public static void setProxyIPPort(int port) {
		PROXY_IP_PORT = port;
	}

	public static void setNameSpace(String name) {
		NAME_SPACE = name;
	}

	public static void setWebserviceWSDL(String wsdl) {
		WEBSERVICE_WSDL = wsdl;
	}

	public static void setVerifyCert(boolean verify) {
		IF_VERIFY_CERT = verify;
	}

	public static void setVerifyAssetCert(boolean verify) {
		IF_VERIFY_ASSET_CERT = verify;
	}

	public static void setCertName(String certName) {
		HttpAccess.mCertName = certName;
	}

	public static void setHostNameList(List<String> hostNameList) {
		HttpAccess.mHostNameList = hostNameList;
	}

	/**
	 * Stores the value and then clamps it to 20000, so setConnectPollTimeout(30000) leaves 20000.
	 */
	public static void setConnectPollTimeout(int time) {
		CONNECT_POLL_TIMEOUT = time;
		// at most 20 seconds
		if (time > 20 * 1000)
			CONNECT_POLL_TIMEOUT = 20 * 1000;
	}

	/**
	 * Stores the value and then clamps it to 60000, so setConnectionTimeout(90000) leaves 60000
	 * while 15000 is kept as given.
	 */
	public static void setConnectionTimeout(int time) {
		CONNECTION_TIMEOUT = time;
		// at most 60 seconds
		if (time > 60 * 1000)
			CONNECTION_TIMEOUT = 60 * 1000;
	}

	/**
	 * Stores the value and then clamps it to 180000, so setSoTimeout(300000) leaves 180000.
	 */
	public static void setSoTimeout(int time) {
		SO_TIMEOUT = time;
		// at most 3 minutes
		if (time > 3 * 60 * 1000)
			SO_TIMEOUT = 3 * 60 * 1000;
	}

	public static void setUploadFileName(String name) {
		UPLOAD_FORM_NAME = name;
	}

	/**
	 * Installs a TLS socket factory and a hostname verifier on the connection. It must run before
	 * connect(), since both are used when the handshake happens. The trust material comes from a
	 * key store that holds either the asset certificate or nothing.
	 */
	public static void initSSL(Context context, HttpsURLConnection conn)
			throws CertificateException, IOException, KeyStoreException,
			NoSuchAlgorithmException, KeyManagementException {
		KeyStore mKeyStore = null;
		if (IF_VERIFY_ASSET_CERT) {
			// Load the asset certificate as CA
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream caInput = context.getAssets().open(mCertName);
			Certificate ca = cf.generateCertificate(caInput);
			mKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) initialises an empty key store; entries cannot be added to a
			// KeyStore that has not been loaded.
			mKeyStore.load(null, null);
			// The certificate is stored under the alias "ca" as the only entry, so the trust
			// manager sees exactly this one certificate.
			mKeyStore.setCertificateEntry("ca", ca);
		} else {
			mKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			mKeyStore.load(null, null);
		}

		SSLContext sslContext = SSLContext.getInstance("TLS");
		TrustManager tm;
		// The trust manager is picked per call from the current flag, so changing setVerifyCert
		// affects only connections set up afterwards.
		if (IF_VERIFY_CERT) {
			tm = new TrustSpecialManager(mKeyStore);
		} else {
			tm = new TrustAllManager();
		}
		HostnameVerifier hv = new MyHostnameVerifier();
		// No key managers are passed, so no client certificate is offered, and the null random
		// source leaves the default in place.
		sslContext.init(null, new TrustManager[] { tm }, null);
		conn.setSSLSocketFactory(sslContext.getSocketFactory());
		conn.setHostnameVerifier(hv);
	}

	/**
	 * Hostname check installed by initSSL on each HTTPS connection; its result depends on the
	 * static flag and list at the moment of the handshake.
	 */
	public static class MyHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			if (IF_VERIFY_CERT) {
				// Case-insensitive linear search: "API.Example.org" matches a list entry
				// "api.example.org". An empty list rejects every host while checking is on.
				for (int i = 0; i < mHostNameList.size(); i++) {
					if (mHostNameList.get(i).equalsIgnoreCase(hostname)) {
						return true;
					}
				}
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Builds a query string from the map. For example {a=1, b="x y"} gives "?a=1&b=x+y". Keys are
	 * appended as given and only values are URL-encoded, and the order follows the map's iteration
	 * order. A null or empty map returns "", so the URL is left unchanged.
	 */
	private static String addFormField(Map<String, Object> mDataMap) {
		StringBuilder buffer = new StringBuilder();
		try {
			if (mDataMap != null && mDataMap.size() != 0) {
				buffer.append("?");
				Set<Entry<String, Object>> entryset = mDataMap.entrySet();
				for (Map.Entry<String, Object> entry : entryset) {
					buffer.append(entry.getKey());
					buffer.append("=");
					// String.valueOf turns a null value into the text "null" before encoding.
					buffer.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
					buffer.append("&");

				}
				// Removes the "&" left after the last pair.
				buffer.deleteCharAt(buffer.length() - 1);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return buffer.toString();
	}

	/**
	 * Writes the same key=value&... encoding as the query builder, without the leading "?", as the
	 * request body; a null or empty map writes zero bytes.
	 */
	private static void addFormField(Map<String, Object> mDataMap, DataOutputStream writer) {
		StringBuilder buffer = new StringBuilder();
		try {
			if (mDataMap != null && mDataMap.size() != 0) {
				Set<Entry<String, Object>> entryset = mDataMap.entrySet();
				for (Map.Entry<String, Object> entry : entryset) {
					buffer.append(entry.getKey());
					buffer.append("=");
					buffer.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
					buffer.append("&");

				}
				buffer.deleteCharAt(buffer.length() - 1);
			}
			byte[] outs = buffer.toString().getBytes();
			writer.write(outs, 0, outs.length);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes one multipart part per map entry: a delimiter line, a Content-Disposition line naming
	 * the key, a blank line, then the value and CRLF. It writes no closing delimiter, because the
	 * caller adds it after all parts.
	 */
	private static void addFormFieldByMultipart(Map<String, Object> mDataMap,
			DataOutputStream writer) {
		StringBuilder buffer = new StringBuilder();
		try {
			if (mDataMap != null && mDataMap.size() != 0) {
				Set<Entry<String, Object>> entryset = mDataMap.entrySet();
				for (Map.Entry<String, Object> entry : entryset) {
					buffer.append(twoHyphens + boundary + lineEnd);
					buffer.append("Content-Disposition: " + "form-data; name=\""
							+ entry.getKey() + "\"" + lineEnd);
					buffer.append(lineEnd);
					// String concatenation turns a null value into "null" and any other object
					// into its toString text, with no encoding.
					buffer.append(entry.getValue() + "" + lineEnd);
				}
			}
			byte[] outs = buffer.toString().getBytes();
			writer.write(outs, 0, outs.length);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes one multipart file part per file, all under the same field name, and streams the file
	 * contents into the body. A null array throws, and the calling request method's catch then
	 * leaves its fallback result.
	 */
	private static void addImageContent(File[] files, String keyword,
			DataOutputStream output) {
		for (File file : files) {
			StringBuilder split = new StringBuilder();
			split.append(twoHyphens + boundary + lineEnd);
			split.append("Content-Disposition: form-data; "
					+ "name=\"" + keyword
					+ "\"; filename=\"" + file.getName()
					+ "\"" + lineEnd);
			// Every file part is labelled image/png whatever the file's real type.
			split.append("Content-Type: " + Content_Type_image_png
					+ "" + lineEnd);
			split.append(lineEnd);
			try {
				output.writeBytes(split.toString());
				FileInputStream fStream = new FileInputStream(file);
				// The file is copied in 1024-byte chunks, so the whole file is never held in
				// memory.
				byte[] buffer = new byte[1024];
				int length = -1;
				while ((length = fStream.read(buffer)) != -1) {
					output.write(buffer, 0, length);
				}
				fStream.close();
				// The CRLF after the file bytes ends the part, so the next delimiter starts on its
				// own line.
				output.writeBytes(lineEnd);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Sends a GET with the map encoded into the query string and returns the response text. The
	 * non-200 branch reads the error body instead, so a caller gets server error text and success
	 * text through the same return value. A null map passes the query builder but then throws at
	 * the access_token lookup, which leaves the fallback result.
	 */
	public static String doGet(Context context, String urlString, Map<String, Object> mDataMap) {
		StringBuilder result = new StringBuilder();
		// Fallback returned unchanged when any exception occurs before the response has been read
		// completely.
		result.append("{result_code:11}");
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		try {
			String params = addFormField(mDataMap);
			URL url = new URL(urlString + params);

			if (USE_PROXY) {
				connection = (HttpURLConnection) url.openConnection(new Proxy(
						Proxy.Type.HTTP, new InetSocketAddress(
								PROXY_IP_ADDRESS, PROXY_IP_PORT)));
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}

			if (JSESSIONID != null) {
				connection.setRequestProperty("Cookie", "JSESSIONID="
						+ JSESSIONID);
			}
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(SO_TIMEOUT);
			// Redirects are not followed, so a 3xx response goes down the non-200 branch.
			connection.setInstanceFollowRedirects(false);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			// The access_token entry is sent both as a request header and, through the query
			// builder, as a query parameter.
			if (mDataMap.get("access_token") != null) {
				connection.setRequestProperty("access_token", mDataMap.get("access_token").toString());
			}
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setRequestProperty("Content-Type", Content_Type_x_www_form_urlencoded
					+ ";charset=" + CHARSET);
			// connect() is called explicitly, but getResponseCode below is what sends the request
			// and waits for the status.
			connection.connect();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(
						connection.getErrorStream(), CHARSET));
			} else {
				// Only 200 responses update the session; for "JSESSIONID=abc123; Path=/" the first
				// split gives "JSESSIONID=abc123" and the second gives "abc123".
				String cookieValue = connection.getHeaderField("Set-Cookie");
				if (cookieValue != null) {
					JSESSIONID = cookieValue.split(";")[0].split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), CHARSET));
			}
			String content;
			StringBuilder response = new StringBuilder();
			// readLine drops line terminators, so each line is appended with CRLF. The trim on
			// return removes the final CRLF and any edge whitespace.
			while ((content = reader.readLine()) != null) {
				response.append(content + lineEnd);
			}
			result = response;
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result.toString().trim();
	}

	/**
	 * Sends a form-urlencoded POST body built from the map. It follows the same cookie, status and
	 * read flow as doGet.
	 */
	public static String doPost(Context context, String urlString,
			Map<String, Object> mDataMap) {
		StringBuilder result = new StringBuilder();
		result.append("{result_code:11}");
		BufferedReader reader = null;
		DataOutputStream writer = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlString);
			if (USE_PROXY) {
				connection = (HttpURLConnection) url.openConnection(new Proxy(
						Proxy.Type.HTTP, new InetSocketAddress(
								PROXY_IP_ADDRESS, PROXY_IP_PORT)));
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}

			if (JSESSIONID != null) {
				connection.setRequestProperty("Cookie", "JSESSIONID="
						+ JSESSIONID);
			}
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(SO_TIMEOUT);
			connection.setInstanceFollowRedirects(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setRequestProperty("Content-Type", Content_Type_x_www_form_urlencoded
					+ ";charset=" + CHARSET);
			connection.connect();
			// The body must be written and flushed before getResponseCode, because asking for the
			// status ends the request and makes further output impossible.
			writer = new DataOutputStream(connection.getOutputStream());
			addFormField(mDataMap, writer);
			writer.flush();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(
						connection.getErrorStream(), CHARSET));
			} else {
				String cookieValue = connection.getHeaderField("Set-Cookie");
				if (cookieValue != null) {
					JSESSIONID = cookieValue.split(";")[0].split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), CHARSET));
			}
			String content;
			StringBuilder response = new StringBuilder();
			while ((content = reader.readLine()) != null) {
				response.append(content + lineEnd);
			}
			result = response;
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			try {
				if (writer != null) {
					// The writer is closed before the reader; a close failure is rethrown
					// unchecked, so it escapes the method instead of producing the fallback.
					writer.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result.toString().trim();
	}

	/**
	 * HTTPS form POST: it runs initSSL on the connection, asks for a JSON response, and otherwise
	 * matches doPost. Exceptions are printed before the fallback is returned.
	 */
	public static String doHttpsPost(Context context, String urlString, Map<String, Object> mDataMap) {
		StringBuilder result = new StringBuilder();
		result.append("{result_code:11}");
		BufferedReader reader = null;
		DataOutputStream writer = null;
		HttpsURLConnection connection = null;
		try {
			URL url = new URL(urlString);
			if (USE_PROXY) {
				connection = (HttpsURLConnection) url.openConnection(new Proxy(
						Proxy.Type.HTTP, new InetSocketAddress(
								PROXY_IP_ADDRESS, PROXY_IP_PORT)));
			} else {
				connection = (HttpsURLConnection) url.openConnection();
			}
			// initSSL runs right after the connection is opened and before connect(), so the
			// socket factory and verifier are in place for the handshake.
			initSSL(context, connection);
			if (JSESSIONID != null) {
				connection.setRequestProperty("Cookie", "JSESSIONID="
						+ JSESSIONID);
			}
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(SO_TIMEOUT);
			connection.setInstanceFollowRedirects(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setRequestProperty("Accept", Content_Type_application_json);
			connection.setRequestProperty("Content-Type", Content_Type_x_www_form_urlencoded
					+ ";charset=" + CHARSET);
			connection.connect();

			writer = new DataOutputStream(connection.getOutputStream());
			addFormField(mDataMap, writer);
			writer.flush();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(
						connection.getErrorStream(), CHARSET));
			} else {
				String cookieValue = connection.getHeaderField("Set-Cookie");
				if (cookieValue != null) {
					JSESSIONID = cookieValue.split(";")[0].split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), CHARSET));
			}
			String content;
			StringBuilder response = new StringBuilder();
			while ((content = reader.readLine()) != null) {
				response.append(content + lineEnd);
			}
			result = response;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result.toString().trim();
	}

	/**
	 * HTTPS multipart upload: it writes the file parts first, then the map fields, then the
	 * closing delimiter. The order is the reverse of the HTTP doPost with files, and a server that
	 * depends on part order sees different layouts from the two methods.
	 */
	public static String doHttpsPost(Context context, String urlString,
			Map<String, Object> mDataMap, File[] files) {
		StringBuilder result = new StringBuilder();
		result.append("{result_code:11}");
		BufferedReader reader = null;
		DataOutputStream writer = null;
		HttpsURLConnection connection = null;
		try {
			URL url = new URL(urlString);
			if (USE_PROXY) {
				connection = (HttpsURLConnection) url.openConnection(new Proxy(
						Proxy.Type.HTTP, new InetSocketAddress(
								PROXY_IP_ADDRESS, PROXY_IP_PORT)));
			} else {
				connection = (HttpsURLConnection) url.openConnection();
			}
			initSSL(context, connection);
			if (JSESSIONID != null) {
				connection.setRequestProperty("Cookie", "JSESSIONID="
						+ JSESSIONID);
			}
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(SO_TIMEOUT);
			connection.setInstanceFollowRedirects(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setRequestProperty("Accept", "*/*");
			connection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
			connection.setRequestProperty("Content-Type",
					Content_Type_multipart_form_data + "; boundary=" + boundary);
			connection.connect();

			writer = new DataOutputStream(connection.getOutputStream());
			addImageContent(files, UPLOAD_FORM_NAME, writer);
			addFormFieldByMultipart(mDataMap, writer);
			// The closing delimiter is "--", then the boundary, then "--" and CRLF; without it the
			// multipart body is unterminated.
			writer.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			writer.flush();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(
						connection.getErrorStream(), CHARSET));
			} else {
				String cookieValue = connection.getHeaderField("Set-Cookie");
				if (cookieValue != null) {
					JSESSIONID = cookieValue.split(";")[0].split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), CHARSET));
			}
			String content;
			StringBuilder response = new StringBuilder();
			while ((content = reader.readLine()) != null) {
				response.append(content + lineEnd);
			}
			result = response;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result.toString().trim();
	}

	/**
	 * Sends the map as a JSON object over HTTP. Before serialising, it rewrites each value in the
	 * caller's own map, so the caller sees the converted values after the call. For example {id=5,
	 * tags="[1,2]", meta="{\"k\":1}"} becomes id "5", tags a list and meta a map.
	 */
	public static String doHttpPostByJson(Context context, String urlString,
			Map<String, Object> mDataMap) {
		StringBuilder result = new StringBuilder();
		result.append("{result_code:11}");
		BufferedReader reader = null;
		DataOutputStream writer = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlString);
			if (USE_PROXY) {
				connection = (HttpURLConnection) url.openConnection(new Proxy(
						Proxy.Type.HTTP, new InetSocketAddress(
								PROXY_IP_ADDRESS, PROXY_IP_PORT)));
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}

			if (JSESSIONID != null) {
				connection.setRequestProperty("Cookie", "JSESSIONID="
						+ JSESSIONID);
			}
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(SO_TIMEOUT);
			connection.setInstanceFollowRedirects(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "keep-alive");
			// The access_token entry is sent as a header and also stays in the JSON body.
			if (mDataMap.get("access_token") != null) {
				connection.setRequestProperty("access_token", mDataMap.get("access_token").toString());
			}
			connection.setRequestProperty("Accept", Content_Type_application_json);
			connection.setRequestProperty("Content-Type", Content_Type_application_json
					+ ";charset=" + CHARSET);
			connection.connect();
			String json = null;
			writer = new DataOutputStream(connection.getOutputStream());
			// values that look like JSON objects or arrays are sent as nested JSON
			for (Entry<String, Object> e : mDataMap.entrySet()) {
				// Only the first and last characters are checked, so a plain string such as
				// "{note}" is also handed to JSONUtil.toMap. Values that are neither shape become
				// Strings, so numbers and booleans are serialised as text.
				String value = String.valueOf(e.getValue());
				if (value.startsWith("{") && value.endsWith("}")) {
					mDataMap.put(e.getKey(), JSONUtil.toMap(value));
				} else if (value.startsWith("[") && value.endsWith("]")) {
					mDataMap.put(e.getKey(), JSONUtil.toList(value));
				} else
					mDataMap.put(e.getKey(), value);
			}
			// Serialises the rewritten map, so nested maps and lists come out as JSON objects and
			// arrays instead of quoted strings.
			json = JSONUtil.toJson(mDataMap);
			byte[] paramsBody = json.getBytes();
			writer.write(paramsBody, 0, paramsBody.length);
			writer.flush();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(
						connection.getErrorStream(), CHARSET));
			} else {
				String cookieValue = connection.getHeaderField("Set-Cookie");
				if (cookieValue != null) {
					JSESSIONID = cookieValue.split(";")[0].split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), CHARSET));
			}
			String content;
			StringBuilder response = new StringBuilder();
			while ((content = reader.readLine()) != null) {
				response.append(content + lineEnd);
			}
			result = response;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result.toString().trim();
	}

	/**
	 * HTTPS counterpart of doHttpPostByJson. It runs initSSL first and applies the same in-place
	 * value conversion, but it sends no access_token header.
	 */
	public static String doHttpsPostByJson(Context context, String urlString,
			Map<String, Object> mDataMap) {
		StringBuilder result = new StringBuilder();
		result.append("{result_code:11}");
		BufferedReader reader = null;
		DataOutputStream writer = null;
		HttpsURLConnection connection = null;
		try {
			URL url = new URL(urlString);
			if (USE_PROXY) {
				connection = (HttpsURLConnection) url.openConnection(new Proxy(
						Proxy.Type.HTTP, new InetSocketAddress(
								PROXY_IP_ADDRESS, PROXY_IP_PORT)));
			} else {
				connection = (HttpsURLConnection) url.openConnection();
			}
			initSSL(context, connection);
			if (JSESSIONID != null) {
				connection.setRequestProperty("Cookie", "JSESSIONID="
						+ JSESSIONID);
			}
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(SO_TIMEOUT);
			connection.setInstanceFollowRedirects(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setRequestProperty("Accept", Content_Type_application_json);
			connection.setRequestProperty("Content-Type", Content_Type_application_json
					+ ";charset=" + CHARSET);
			connection.connect();
			String json = null;
			writer = new DataOutputStream(connection.getOutputStream());
			// values that look like JSON objects or arrays are sent as nested JSON
			for (Entry<String, Object> e : mDataMap.entrySet()) {
				String value = String.valueOf(e.getValue());
				if (value.startsWith("{") && value.endsWith("}")) {
					mDataMap.put(e.getKey(), JSONUtil.toMap(value));
				} else if (value.startsWith("[") && value.endsWith("]")) {
					mDataMap.put(e.getKey(), JSONUtil.toList(value));
				} else
					mDataMap.put(e.getKey(), value);
			}
			// Serialises the map after the rewrite loop, so the body reflects the converted
			// values.
			json = JSONUtil.toJson(mDataMap);
			byte[] paramsBody = json.getBytes();
			writer.write(paramsBody, 0, paramsBody.length);
			writer.flush();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(
						connection.getErrorStream(), CHARSET));
			} else {
				String cookieValue = connection.getHeaderField("Set-Cookie");
				if (cookieValue != null) {
					JSESSIONID = cookieValue.split(";")[0].split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), CHARSET));
			}
			String content;
			StringBuilder response = new StringBuilder();
			while ((content = reader.readLine()) != null) {
				response.append(content + lineEnd);
			}
			result = response;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result.toString().trim();
	}

	/**
	 * HTTP multipart upload: map fields are written first and the files after them, then the
	 * closing delimiter. A null map writes no field parts, while a null file array leaves the
	 * fallback result.
	 */
	public static String doPost(Context context, String urlString,
			Map<String, Object> mDataMap, File[] files) {
		StringBuilder result = new StringBuilder();
		result.append("{result_code:11}");
		BufferedReader reader = null;
		DataOutputStream writer = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlString);
			if (USE_PROXY) {
				connection = (HttpURLConnection) url.openConnection(new Proxy(
						Proxy.Type.HTTP, new InetSocketAddress(
								PROXY_IP_ADDRESS, PROXY_IP_PORT)));
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}

			if (JSESSIONID != null) {
				connection.setRequestProperty("Cookie", "JSESSIONID="
						+ JSESSIONID);
			}
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(SO_TIMEOUT);
			connection.setInstanceFollowRedirects(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setRequestProperty("Accept", "*/*");
			connection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
			connection.setRequestProperty("Content-Type",
					Content_Type_multipart_form_data + "; boundary=" + boundary);
			connection.connect();
			writer = new DataOutputStream(connection.getOutputStream());
			addFormFieldByMultipart(mDataMap, writer);
			// Field parts and file parts share the same boundary, so the server sees them as one
			// multipart form.
			addImageContent(files, UPLOAD_FORM_NAME, writer);
			writer.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			writer.flush();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(
						connection.getErrorStream(), CHARSET));
			} else {
				String cookieValue = connection.getHeaderField("Set-Cookie");
				if (cookieValue != null) {
					JSESSIONID = cookieValue.split(";")[0].split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), CHARSET));
			}
			String content;
			StringBuilder response = new StringBuilder();
			while ((content = reader.readLine()) != null) {
				response.append(content + lineEnd);
			}
			result = response;
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result.toString().trim();
	}

	/**
	 * Sends the form-urlencoded map as a PUT body. It follows the same write-then-read order and
	 * session cookie handling as doPost.
	 */
	public static String doPut(Context context, String urlString,
			Map<String, Object> mDataMap) {
		StringBuilder result = new StringBuilder();
		result.append("{result_code:11}");
		BufferedReader reader = null;
		DataOutputStream writer = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlString);
			if (USE_PROXY) {
				connection = (HttpURLConnection) url.openConnection(new Proxy(
						Proxy.Type.HTTP, new InetSocketAddress(
								PROXY_IP_ADDRESS, PROXY_IP_PORT)));
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}

			if (JSESSIONID != null) {
				connection.setRequestProperty("Cookie", "JSESSIONID="
						+ JSESSIONID);
			}
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(SO_TIMEOUT);
			connection.setInstanceFollowRedirects(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// Only the method differs from doPost; the body encoding and headers are the same.
			connection.setRequestMethod("PUT");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setRequestProperty("Content-Type", Content_Type_x_www_form_urlencoded
					+ ";charset=" + CHARSET);
			connection.connect();
			writer = new DataOutputStream(connection.getOutputStream());
			addFormField(mDataMap, writer);
			writer.flush();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(
						connection.getErrorStream(), CHARSET));
			} else {
				String cookieValue = connection.getHeaderField("Set-Cookie");
				if (cookieValue != null) {
					JSESSIONID = cookieValue.split(";")[0].split("=")[1];
				}
				reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), CHARSET));
			}
			String content;
			StringBuilder response = new StringBuilder();
			while ((content = reader.readLine()) != null) {
				response.append(content + lineEnd);
			}
			result = response;
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result.toString().trim();
	}
}
