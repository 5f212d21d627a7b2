/*
 * Callback interface whose single method receives a Context.
 */
package com.rennenia.bubblesbraingames.memorybubbles.interfaces;

import android.content.Context;

public interface onNotifiedListener {

	public void onNotified(Context context);
	
}
