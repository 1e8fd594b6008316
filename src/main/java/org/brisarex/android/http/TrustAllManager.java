/*
 * Accepts every certificate chain: both check methods return without looking at the chain or the
 * auth type, and getAcceptedIssuers returns an empty array, so no chain is ever rejected.
 */
package org.brisarex.android.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * <pre>
 * 不校验证书的X509TrustManager，仅在关闭证书校验时使用
 * </pre>
 */
public class TrustAllManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
