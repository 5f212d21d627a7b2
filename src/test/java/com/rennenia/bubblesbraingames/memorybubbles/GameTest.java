package com.rennenia.bubblesbraingames.memorybubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rennenia.bubblesbraingames.AppHost;
import com.rennenia.bubblesbraingames.MainActivity;
import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.memorybubbles.bubble.Bubble;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.LevelCompleteDialog;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.ZoomImageActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.CanvasSurfaceView.class)
public class GameTest {

	private final List<ShadowMediaPlayer> sounds = new ArrayList<>();
	private ActivityController<MemoryBubblesActivity> game;
	private View surface;
	private MemoryBubblesThread thread;

	@Before
	public void setUp() {
		AppHost.soundDevice();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
	}

	@After
	public void tearDown() {
		if (game != null) {
			game.destroy();
			AppHost.hideSurface(surface);
		}
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** From the menu's Play or Training button, past the help unless it is the very first play. */
	private MemoryBubblesActivity play(boolean training, boolean firstPlayEver) {
		if (!firstPlayEver) {
			context().getSharedPreferences("PrefFile", 0).edit().putInt("FIRST_PLAY_EVER", 2).commit();
		}
		Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(training ? R.id.training_button : R.id.play_button).performClick();
		game = AppHost.startNext(menu, MemoryBubblesActivity.class);
		surface = game.get().findViewById(R.id.memory_bubbles_view);
		AppHost.showSurface(surface);
		thread = MemoryBubblesActivity.getThread();
		return game.get();
	}

	private List<Bubble> bubbles(String list) {
		synchronized (AppHost.holder(surface)) {
			return new ArrayList<>(AppHost.<List<Bubble>>field(thread, list));
		}
	}

	private int tap(Bubble bubble) {
		Rect bounds = bubble.getBackground().getBounds();
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
				bounds.exactCenterX(), bounds.exactCenterY(), 0);
		surface.dispatchTouchEvent(event);
		return sounds.isEmpty() ? 0 : sounds.get(sounds.size() - 1).getSourceResId();
	}

	/** The level check runs 1.5 s after a tap, off the clock the test drives. */
	private static void awaitLevelCheck() throws InterruptedException {
		Thread.sleep(1700);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void helpOpensOnceAtTheVeryFirstPlayAndATapClosesIt() {
		MemoryBubblesActivity first = play(false, true);
		ActivityController<ZoomImageActivity> help = AppHost.startNext(first, ZoomImageActivity.class);
		View image = help.get().findViewById(R.id.zoomed_image_view);
		assertEquals((int) (AppHost.WIDTH * 0.78), image.getLayoutParams().width);
		image.performClick();
		assertTrue(help.get().isFinishing());

		game.destroy();
		AppHost.hideSurface(surface);
		MemoryBubblesActivity second = play(false, true);
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void bubblesRiseOnScheduleAndCatchingTheRepeatCompletesTheLevel() throws Exception {
		play(false, false);
		AppHost.seconds(surface, 0);
		AppHost.holder(surface).awaitFrames();
		assertEquals("the first bubble rises at once", 1, thread.getBubbleLimit());
		Bubble first = bubbles("bubblesToBeDrawn").get(0);
		int top = first.getBackground().getBounds().top;
		AppHost.seconds(surface, 1);
		assertEquals("delays are 2 or 3 seconds", 1, thread.getBubbleLimit());
		assertTrue(first.getBackground().getBounds().top < top);
		AppHost.seconds(surface, 2);
		assertEquals(2, thread.getBubbleLimit());

		for (int i = 0; i < 30 && bubbles("bubblesToRepeat").isEmpty(); i++) {
			AppHost.seconds(surface, 1);
		}
		Bubble repeated = bubbles("bubblesToRepeat").get(0);
		int secondsLeft = thread.getTimeSeconds();
		assertEquals(R.raw.bubble_pos, tap(repeated));
		assertTrue(sounds.get(sounds.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(100 + 2000 + 10 * secondsLeft, thread.getTotalScore());

		awaitLevelCheck();
		Intent levelComplete = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(LevelCompleteDialog.class.getName(), levelComplete.getComponent().getClassName());
		assertEquals(thread.getTotalScore(), levelComplete.getIntExtra("HIGHSCORE", -1));
	}

	@Test
	public void aTapOnABubbleNotShownBeforeCostsFiftyPointsAndTenSeconds() throws Exception {
		play(false, false);
		AppHost.holder(surface).awaitFrames();
		int secondsLeft = thread.getTimeSeconds();
		assertEquals(R.raw.bubble_neg, tap(bubbles("bubblesToBeDrawn").get(0)));
		assertEquals(-50, thread.getLevelScore());
		assertEquals(secondsLeft - 10, thread.getTimeSeconds());
		Vibrator vibrator = (Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
	}
}
