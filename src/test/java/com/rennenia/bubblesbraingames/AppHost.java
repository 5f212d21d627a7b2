package com.rennenia.bubblesbraingames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part that Robolectric lacks: a player for every sound and a surface with a canvas.
 */
public final class AppHost {

	public static final int WIDTH = 320;
	public static final int HEIGHT = 470;

	private AppHost() {
	}

	/** MediaPlayer.create gives a one-second player for any sound. */
	public static void soundDevice() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** A SurfaceView whose holder draws on a bitmap of the screen's size. */
	@Implements(SurfaceView.class)
	public static class CanvasSurfaceView extends ShadowSurfaceView {
		private final BitmapHolder holder = new BitmapHolder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	public static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		private final Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return canvas;
		}

		@Override
		public Canvas lockCanvas() {
			return canvas;
		}
	}

	/** Starts the activity that the given activity started last, as Android would. */
	public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("not started: " + type.getSimpleName() + ", but " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
	}

	/** The window manager's part: the game's surface is sized, then created. */
	public static void showSurface(View surfaceView) {
		SurfaceHolder holder = ((SurfaceView) surfaceView).getHolder();
		for (SurfaceHolder.Callback callback : ((CanvasSurfaceView) Shadow.extract(surfaceView)).holder.getCallbacks()) {
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
			callback.surfaceCreated(holder);
		}
	}

	public static void hideSurface(View surfaceView) {
		SurfaceHolder holder = ((SurfaceView) surfaceView).getHolder();
		for (SurfaceHolder.Callback callback : ((CanvasSurfaceView) Shadow.extract(surfaceView)).holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	/** Runs the main looper's clock on by the given milliseconds. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}
}
