// Stand-in for the GDT (Tencent) ad SDK's banner view, which no registry serves here.
// It is a plain empty view that the screens can add and load; it never shows an ad.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

	public static final int NO_AD_ERROR_CODE = 5004;

	private final UnifiedBannerADListener listener;

	public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
		super(activity);
		this.listener = listener;
	}

	/**
	 * The stand-in shows no ads, so there is nothing to rotate.
	 */
	public void setRefresh(int seconds) {
	}

	/**
	 * Asks for an ad; the stand-in has none, so the listener hears onNoAD.
	 */
	public void loadAD() {
		// Unlike the real SDK, which fetches ads over the network, this calls onNoAD at once,
		// before loadAD returns.
		listener.onNoAD(new AdError(NO_AD_ERROR_CODE, "no ad in the stand-in"));
	}

	public void destroy() {
		removeAllViews();
	}
}
