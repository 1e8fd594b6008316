/*
 * Checks server certificate chains either against the platform's default trust store or against
 * one CA certificate kept in a given KeyStore. Without a KeyStore it delegates to the default
 * X509TrustManager; with one it loads the entry under the alias "ca" and checks each certificate
 * in the chain against it.
 */
package org.brisarex.android.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * <pre>
 * 维护证书的X509TrustManager
 * </pre>
 * 
 */
public class TrustSpecialManager implements X509TrustManager {
	/**
	 * Loaded lazily from mks on the first check and reused for later chains.
	 */
	private X509Certificate mCa = null;
	private KeyStore mks = null;

	public TrustSpecialManager() {
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		try {
			// Only the no-argument constructor leaves mks null, so that form gets platform-default
			// validation.
			if (this.mks == null) {
				defaultTrustManager().checkServerTrusted(chain, authType);
				return;
			}
			if (this.mCa == null && chain[0] != null) {
				this.mCa = (X509Certificate) this.mks.getCertificate("ca");
			}
			if (this.mCa != null) {
				// Every certificate in the chain must be within its dates and verify against that one CA key.
				for (X509Certificate crt : chain) {
					crt.checkValidity();
					crt.verify(this.mCa.getPublicKey());
				}
			} else {
				throw new CertificateException("No trusted CA");
			}
		} catch (Exception e) {
			// Every failure, a CertificateException included, surfaces to the TLS caller as
			// IllegalArgumentException.
			throw new IllegalArgumentException("Untrusted Certificate!");
		}
	}

	public TrustSpecialManager(KeyStore ks) {
		this.mks = ks;
	}

	private static X509TrustManager defaultTrustManager()
			throws GeneralSecurityException {
		// A null KeyStore makes the factory use the platform's default trust anchors.
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		throw new CertificateException("No default X509TrustManager");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
