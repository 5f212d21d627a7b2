package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener (Google Mobile Ads), with the callbacks the game overrides.
 * No ad service runs here, so nothing calls them.
 */
public abstract class AdListener {

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
