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

import java.util.concurrent.atomic.AtomicLong;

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

	/** MediaPlayer.create gives a ten-minute player for any sound (shorter looping tracks pile up events in Robolectric). */
	public static void soundDevice() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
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

	/** Hands out one canvas a frame, at most 60 frames a second, as a display would. */
	public static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		public final Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
		private final AtomicLong frames = new AtomicLong();
		/** While false, the surface is not ready and gives no canvas. */
		public volatile boolean valid = true;

		@Override
		public Canvas lockCanvas(Rect dirty) {
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			frames.incrementAndGet();
			return valid ? canvas : null;
		}

		/** Waits until the drawing thread has drawn two more frames, or a second has passed. */
		public void awaitFrames() throws InterruptedException {
			long until = frames.get() + 2;
			for (int i = 0; i < 100 && frames.get() < until; i++) {
				Thread.sleep(10);
			}
		}
	}

	public static BitmapHolder holder(View surfaceView) {
		return ((CanvasSurfaceView) Shadow.extract(surfaceView)).holder;
	}

	/** The game's clocks run on by whole seconds, one at a time, each seen by the drawing thread. */
	public static void seconds(View surfaceView, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds; i++) {
			idleFor(1000);
			holder(surfaceView).awaitFrames();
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
		for (SurfaceHolder.Callback callback : holder(surfaceView).getCallbacks()) {
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
			callback.surfaceCreated(holder);
		}
	}

	public static void hideSurface(View surfaceView) {
		SurfaceHolder holder = ((SurfaceView) surfaceView).getHolder();
		for (SurfaceHolder.Callback callback : holder(surfaceView).getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	/** Reads a private field of the program's own, where no getter shows it. */
	public static <T> T field(Object target, String name) {
		return field(target.getClass(), target, name);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Class<?> type, Object target, String name) {
		try {
			java.lang.reflect.Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The music player that all screens share. */
	public static android.media.MediaPlayer music() {
		return field(SoundHelper.class, null, "player");
	}

	/** Hands the finished activity's result back to the activity that started it. */
	public static void returnResult(Activity caller, Activity finished) {
		if (!finished.isFinishing()) {
			throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
		}
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Runs the main looper's clock on by the given milliseconds. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}
}
