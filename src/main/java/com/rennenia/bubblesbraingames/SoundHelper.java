package com.rennenia.bubblesbraingames;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The background music that every screen shares. A screen that hands the music to the next one
 * sets doNotPausePlayer, so its own onPause leaves the track playing.
 */
public class SoundHelper {

	private static MediaPlayer player;
	private static boolean doNotPausePlayer = false;

	/**
	 * Makes the looping player the first time, then starts it.
	 */
	public static void startPlayer(Context context) {
		if(player == null){
			player = MediaPlayer.create(context.getApplicationContext(), R.raw.music);
			if(player == null){
				return;
			}
			player.setLooping(true);
		}
		player.start();
	}

	public static void startPlayer() {
		if(player != null){
			player.start();
		}
	}

	public static void pausePlayer() {
		if(player != null && !doNotPausePlayer){
			player.pause();
		}
	}

	public static void setDoNotPausePlayer(boolean state) {
		doNotPausePlayer = state;
	}
}
