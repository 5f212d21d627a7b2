package com.rennenia.bubblesbraingames;

import android.content.res.Resources;

/**
 * Display values the game thread scales its bubbles by, and the flag the game and its pause screen
 * set while the game is interrupted.
 */
public class BillingConfiguration {

	private static boolean allow = true;

	public static int getDisplayHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static float getDipsAspect() {
		return Resources.getSystem().getDisplayMetrics().density;
	}

	public static void setAllow(boolean state) {
		allow = state;
	}
}
