package com.rennenia.applib.activity;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the maker's own library (com.rennenia.applib), which is not served by any registry.
 * It keeps the base activity's calls and the ad hooks the game overrides; no ad service runs here,
 * so no ad is blocked and no interstitial is ever started.
 */
public abstract class BaseActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState, int mode, int bannerId, int interstitialId) {
		super.onCreate(savedInstanceState);
	}

	protected void showLoader() {
	}

	protected void hideLoader() {
	}

	protected boolean hideBannerOffline() {
		return false;
	}

	protected boolean isAdBlocked() {
		return false;
	}

	/**
	 * Answers whether an interstitial was started; none is, so the caller goes straight on.
	 */
	protected boolean interstitial(int id, boolean force, AdListener listener) {
		return false;
	}
}
