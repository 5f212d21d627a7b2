/*
 * Plays the bubble game under Robolectric, starting from the menu's buttons, on a surface that
 * AppHost backs with a bitmap canvas. The game's clocks run on the main looper, which tests move
 * on with AppHost.seconds or idleFor, while bubbles move and are drawn on a real drawing thread
 * paced by lockCanvas. Tests read the thread's state through its getters, or read its private
 * lists by reflection where no getter exists. They tap bubbles by dispatching touches at their
 * centres and step through the level, pause, training and save screens by returning each finished
 * screen's result to its caller.
 */
package com.rennenia.bubblesbraingames.memorybubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rennenia.bubblesbraingames.AppHost;
import com.rennenia.bubblesbraingames.MainActivity;
import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;
import com.rennenia.bubblesbraingames.memorybubbles.bubble.Bubble;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.GameCompletedDialog;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.LevelCompleteDialog;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.LevelFailedDialog;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.PauseGameDialog;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.SettingsActivity;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.TrainingCompletedDialog;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.TrainingFailedDialog;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.ZoomImageActivity;
import com.rennenia.bubblesbraingames.ranking.NewHighscoreDialog;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.CanvasSurfaceView.class)
public class GameTest {

	/**
	 * Every MediaPlayer made during a test is kept in the order it was created, so the last one is
	 * the most recent sound; the music's player is in the list too.
	 */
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
		// Tests that end the game themselves set it to null, so it is not destroyed twice.
		if (game != null) {
			game.destroy();
			// This calls surfaceDestroyed on the surface's callbacks, as Android does when the
			// screen goes away.
			AppHost.hideSurface(surface);
		}
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** From the menu's Play or Training button, past the help unless it is the very first play. */
	private MemoryBubblesActivity play(boolean training, boolean firstPlayEver) {
		if (!firstPlayEver) {
			// FIRST_PLAY_EVER is written as 2, which the game treats as past its first play, so no
			// help screen opens.
			context().getSharedPreferences("PrefFile", 0).edit().putInt("FIRST_PLAY_EVER", 2).commit();
		}
		Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(training ? R.id.training_button : R.id.play_button).performClick();
		game = AppHost.startNext(menu, MemoryBubblesActivity.class);
		surface = game.get().findViewById(R.id.memory_bubbles_view);
		// The thread is read only after the surface has been sized and created.
		AppHost.showSurface(surface);
		thread = MemoryBubblesActivity.getThread();
		return game.get();
	}

	private List<Bubble> bubbles(String list) {
		// The copy is made while holding the holder's monitor, the same monitor the test holds
		// where a bubble must not change between two steps.
		synchronized (AppHost.holder(surface)) {
			return new ArrayList<>(AppHost.<List<Bubble>>field(thread, list));
		}
	}

	private int tap(Bubble bubble) {
		// A lone ACTION_DOWN is sent at the centre of the bubble's drawn bounds.
		Rect bounds = bubble.getBackground().getBounds();
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
				bounds.exactCenterX(), bounds.exactCenterY(), 0);
		surface.dispatchTouchEvent(event);
		// This is 0 when no player was ever made. Otherwise it is the resource id of the newest
		// player, which is the tap's sound only if the tap made one.
		return sounds.isEmpty() ? 0 : sounds.get(sounds.size() - 1).getSourceResId();
	}

	/** The level check runs 1.5 s after a tap, off the clock the test drives. */
	private static void awaitLevelCheck() throws InterruptedException {
		// Real time runs 200 ms past the 1.5 s delay, then the main looper runs whatever the check
		// posted.
		Thread.sleep(1700);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void helpOpensOnceAtTheVeryFirstPlayAndATapClosesIt() {
		MemoryBubblesActivity first = play(false, true);
		ActivityController<ZoomImageActivity> help = AppHost.startNext(first, ZoomImageActivity.class);
		View image = help.get().findViewById(R.id.zoomed_image_view);
		// The help image is 78% of the screen width: 320 * 0.78 = 249.6, cut to 249.
		assertEquals((int) (AppHost.WIDTH * 0.78), image.getLayoutParams().width);
		image.performClick();
		assertTrue(help.get().isFinishing());

		game.destroy();
		AppHost.hideSurface(surface);
		// No preference is written this time, yet no help opens, because the first play stored
		// that it had happened.
		MemoryBubblesActivity second = play(false, true);
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	/**
	 * Level 1's timing and scoring: bubbles rise every 2 or 3 seconds of looper time, even while
	 * the surface gives no canvas, and catching the due repeat completes the level.
	 */
	@Test
	public void bubblesRiseOnScheduleAndCatchingTheRepeatCompletesTheLevel() throws Exception {
		play(false, false);
		AppHost.holder(surface).awaitFrames();
		assertEquals("the first bubble rises at once", 1, thread.getBubbleLimit());
		Bubble first = bubbles("bubblesToBeDrawn").get(0);
		int top = first.getBackground().getBounds().top;
		AppHost.seconds(surface, 1);
		assertEquals("delays are 2 or 3 seconds", 1, thread.getBubbleLimit());
		assertTrue(first.getBackground().getBounds().top < top);
		AppHost.seconds(surface, 2);
		assertEquals(2, thread.getBubbleLimit());
		// For these three seconds lockCanvas returns null, as an unready surface would.
		AppHost.holder(surface).valid = false;
		AppHost.seconds(surface, 3);
		AppHost.holder(surface).valid = true;
		assertTrue("a bubble rose while the surface gave no canvas", thread.getBubbleLimit() > 2);
		assertTrue("and drawing goes on", thread.isAlive());

		// This allows up to 30 more seconds for the first repeated bubble to appear.
		for (int i = 0; i < 30 && bubbles("bubblesToRepeat").isEmpty(); i++) {
			AppHost.seconds(surface, 1);
		}
		Bubble repeated = bubbles("bubblesToRepeat").get(0);
		int secondsLeft = thread.getTimeSeconds();
		assertEquals(R.raw.bubble_pos, tap(repeated));
		assertTrue(sounds.get(sounds.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
		// The catch scores 100 + 2000 + 10 for each second left; with 25 seconds left that is
		// 2350.
		assertEquals(100 + 2000 + 10 * secondsLeft, thread.getTotalScore());
		tap(repeated);

		awaitLevelCheck();
		Intent levelComplete = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(LevelCompleteDialog.class.getName(), levelComplete.getComponent().getClassName());
		assertEquals(thread.getTotalScore(), levelComplete.getIntExtra("HIGHSCORE", -1));
		assertNull("a second tap opens no second screen", shadowOf(game.get()).getNextStartedActivity());
	}

	@Test
	public void aRepeatThatFindsNoEarlierBubbleToShowComesAtALaterRun() throws Exception {
		play(false, false);
		AppHost.holder(surface).awaitFrames();
		// repeatShowTimes[0] is the bubble count at which the first repeat is due, and the loop
		// runs seconds until that many bubbles have risen.
		int due = AppHost.<int[]>field(thread, "repeatShowTimes")[0];
		for (int i = 0; i < 30 && thread.getBubbleLimit() < due; i++) {
			AppHost.seconds(surface, 1);
		}
		// Every bubble shown so far was popped, so none may come again at the run the repeat is due.
		List<Bubble> shown = bubbles("bubblesToBeDrawn");
		// With every shown bubble marked clicked, no bubble can be repeated at the run where the
		// repeat is due.
		for (Bubble bubble : shown) {
			bubble.setWasClicked(true);
		}
		for (int i = 0; i < 5 && thread.getBubbleLimit() == due; i++) {
			AppHost.seconds(surface, 1);
		}
		assertTrue(bubbles("bubblesToRepeat").isEmpty());
		// Once unmarked, the shown bubbles can be chosen for the repeat again.
		for (Bubble bubble : shown) {
			bubble.setWasClicked(false);
		}
		for (int i = 0; i < 15 && bubbles("bubblesToRepeat").isEmpty(); i++) {
			AppHost.seconds(surface, 1);
		}
		assertFalse("the repeat comes at a later run", bubbles("bubblesToRepeat").isEmpty());
	}

	/**
	 * A wrong tap costs 50 points and 10 seconds and brings a 100 ms vibration and the negative
	 * sound. With sound and vibration off in settings, the same penalty comes in silence. Where
	 * two bubbles overlap, one tap is charged only once.
	 */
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
		assertTrue(shadowOf(vibrator).isVibrating());

		// The 200 ms wait lets the 100 ms vibration end, so the later isVibrating check sees only
		// the new tap.
		AppHost.idleFor(200);
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		click(settings, R.id.sound_off_button);
		click(settings, R.id.vibes_off_layout);
		// A tap that played a sound would have added a player to the list.
		int played = sounds.size();
		tap(bubbles("bubblesToBeDrawn").get(0));
		assertEquals("the settings silence the tap", played, sounds.size());
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(-100, thread.getLevelScore());

		AppHost.seconds(surface, 6);
		completeLevel();
		// idleFor(0) runs whatever completeLevel left posted on the main looper.
		AppHost.idleFor(0);
		AppHost.holder(surface).awaitFrames();
		List<Bubble> coloured = new ArrayList<>();
		for (int i = 0; i < 10 && coloured.isEmpty(); i++) {
			AppHost.seconds(surface, 1);
			coloured.addAll(bubbles("bubblesRed"));
			coloured.addAll(bubbles("bubblesGreen"));
		}
		Rect bounds = coloured.get(0).getBackground().getBounds();
		// This waits up to about 1.6 s for that bubble's bottom to rise above the screen's
		// 470-pixel height.
		for (int i = 0; i < 100 && bounds.bottom >= AppHost.HEIGHT; i++) {
			Thread.sleep(16);
		}
		int score = thread.getLevelScore();
		secondsLeft = thread.getTimeSeconds();
		synchronized (AppHost.holder(surface)) {
			// The first bubble of the bubbles list is placed exactly over the coloured one, so one
			// tap hits both.
			bubbles("bubbles").get(0).getBackground().setBounds(bounds);
			tap(coloured.get(0));
		}
		assertEquals("a tap where two bubbles overlap costs once", score - 50, thread.getLevelScore());
		assertEquals(secondsLeft - 10, thread.getTimeSeconds());
	}

	/** Waits for a screen's count-up to end on the given text. */
	private static void awaitText(TextView view, String text) throws InterruptedException {
		// The loop allows up to 200 rounds of 10 ms looper time plus 5 ms real time, so a count-up
		// stepped by either one can finish.
		for (int i = 0; i < 200 && !text.equals(view.getText().toString()); i++) {
			AppHost.idleFor(10);
			Thread.sleep(5);
		}
		assertEquals(text, view.getText().toString());
	}

	private static void click(ActivityController<?> screen, int id) {
		screen.get().findViewById(id).performClick();
	}

	/** What the tap check does once the level is done, through the level-complete screen's Next. */
	private void completeLevel() {
		game.get().showFinished();
		ActivityController<LevelCompleteDialog> done = AppHost.startNext(game.get(), LevelCompleteDialog.class);
		click(done, R.id.next_level);
		// The next level starts only when the game receives Next's result, which returnResult
		// delivers.
		AppHost.returnResult(game.get(), done.get());
	}

	/**
	 * On level complete the score counts up to the total, Next returns result 1, and level 2
	 * starts with 50 seconds and two repeats. Menu asks first: saving returns result 2 and closes
	 * the game, while backing out of saving keeps Next working.
	 */
	@Test
	public void levelCompleteCountsUpThenNextLevelOrMenuWithSave() throws Exception {
		play(false, false);
		thread.setTotalScore(2270);
		game.get().showFinished();
		ActivityController<LevelCompleteDialog> done = AppHost.startNext(game.get(), LevelCompleteDialog.class);
		awaitText(done.get().findViewById(R.id.score_text_view), "Score: 2270");
		click(done, R.id.next_level);
		assertEquals(1, shadowOf(done.get()).getResultCode());
		AppHost.returnResult(game.get(), done.get());
		assertEquals(2, thread.getLevelNumber());
		assertEquals(50, thread.getTimeLimit());
		assertEquals(50, thread.getTimeSeconds());
		assertEquals(2, thread.getRepeatBubblesLimit());

		game.get().showFinished();
		done = AppHost.startNext(game.get(), LevelCompleteDialog.class);
		click(done, R.id.menu);
		// Backing out of the warning must leave Menu usable.
		ShadowDialog.getLatestDialog().onBackPressed();
		click(done, R.id.menu);
		ShadowDialog.getLatestDialog().findViewById(R.id.save_warning_dialog).performClick();
		ActivityController<NewHighscoreDialog> save = AppHost.startNext(done.get(), NewHighscoreDialog.class);
		save.get().finish();
		AppHost.returnResult(done.get(), save.get());
		click(done, R.id.next_level);
		assertEquals("after backing out of saving, Next still works", 1, shadowOf(done.get()).getResultCode());
		AppHost.returnResult(game.get(), done.get());

		game.get().showFinished();
		done = AppHost.startNext(game.get(), LevelCompleteDialog.class);
		click(done, R.id.menu);
		ShadowDialog.getLatestDialog().findViewById(R.id.save_warning_dialog).performClick();
		save = AppHost.startNext(done.get(), NewHighscoreDialog.class);
		click(save, R.id.new_highscore_submit);
		AppHost.returnResult(done.get(), save.get());
		assertEquals(2, shadowOf(done.get()).getResultCode());
		AppHost.returnResult(game.get(), done.get());
		assertTrue(game.get().isFinishing());
		// The saved row holds the total as text.
		assertEquals("2270", MainActivity.dbHelper.getHighscores().get(0).getValue());

		// Android destroys the surface when the screen stops, then the activity.
		AppHost.hideSurface(surface);
		game.pause().stop().destroy();
		game = null;
		// The thread gets up to two seconds to stop.
		thread.join(2000);
		assertFalse("the drawing thread ends with the game", thread.isAlive());
	}

	/**
	 * Level 1 fails when its 40 seconds run out and offers no saving; restart begins it again with
	 * no score. Level 2 then fails the same way, offers saving, and offers it only once.
	 */
	@Test
	public void levelFailedWhenTimeRunsOutOffersRestartMenuAndSaveOnce() throws Exception {
		play(false, false);
		AppHost.holder(surface).awaitFrames();
		tap(bubbles("bubblesToBeDrawn").get(0));
		// 41 s of looper time passes level 1's 40-second limit.
		AppHost.idleFor(41_000);
		List<Runnable> background = new ArrayList<>();
		// AsyncTask background steps are queued in this list instead of run, so the test can run
		// them on a thread of its own.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		ActivityController<LevelFailedDialog> failed = AppHost.startNext(game.get(), LevelFailedDialog.class);
		assertEquals(-50, failed.get().getIntent().getIntExtra("HIGHSCORE", 0));
		// The count-up's background step runs on a worker once the screen is showing.
		Thread worker = new Thread(background.get(0));
		worker.start();
		worker.join();
		// This restores the default executor for the rest of the test.
		ShadowPausedAsyncTask.reset();
		awaitText(failed.get().findViewById(R.id.score_text_view_failed), "Score: -50");
		assertEquals("no saving at level 1", View.GONE, failed.get().findViewById(R.id.save_score).getVisibility());
		click(failed, R.id.restart_game);
		AppHost.returnResult(game.get(), failed.get());
		assertEquals(1, thread.getLevelNumber());
		assertEquals(40, thread.getTimeSeconds());
		// The failed level's -50 is gone: level and total scores add up to 0.
		assertEquals(0, thread.getLevelScore() + thread.getTotalScore());

		completeLevel();
		// Level 2 has 50 seconds, so 51 s of looper time fails it.
		AppHost.idleFor(51_000);
		failed = AppHost.startNext(game.get(), LevelFailedDialog.class);
		View saveScore = failed.get().findViewById(R.id.save_score);
		saveScore.performClick();
		ActivityController<NewHighscoreDialog> save = AppHost.startNext(failed.get(), NewHighscoreDialog.class);
		save.get().finish();
		AppHost.returnResult(failed.get(), save.get());
		// Backing out of saving still hides the save button.
		assertEquals(View.GONE, saveScore.getVisibility());
		click(failed, R.id.menu_failed);
		AppHost.returnResult(game.get(), failed.get());
		assertTrue(game.get().isFinishing());
	}

	/**
	 * Nine completions reach level 10. Finishing level 10 opens score saving first and the
	 * game-completed screen after it, and restart goes back to level 1 with no score.
	 */
	@Test
	public void levelTenDoneOffersSaveThenShowsTheTotal() throws Exception {
		play(false, false);
		for (int level = 1; level < 10; level++) {
			completeLevel();
		}
		assertEquals(10, thread.getLevelNumber());
		thread.setTotalScore(9000);
		game.get().showFinished();
		ActivityController<NewHighscoreDialog> save = AppHost.startNext(game.get(), NewHighscoreDialog.class);
		click(save, R.id.new_highscore_submit);
		AppHost.returnResult(game.get(), save.get());
		ActivityController<GameCompletedDialog> completed = AppHost.startNext(game.get(), GameCompletedDialog.class);
		assertEquals("Score: 9000", ((TextView) completed.get().findViewById(R.id.score_game_completed)).getText().toString());
		click(completed, R.id.restart_game_completed);
		AppHost.returnResult(game.get(), completed.get());
		assertEquals(1, thread.getLevelNumber());
		assertEquals(0, thread.getTotalScore());
	}

	/**
	 * In training the level number is drawn but no score is, and the training screens replace the
	 * level screens. Restarting a failed training level keeps its number and resets its clock and
	 * score.
	 */
	@Test
	public void trainingDrawsNoScoreAndUsesTheTrainingScreens() throws Exception {
		play(true, false);
		AppHost.holder(surface).awaitFrames();
		StringBuilder drawn = new StringBuilder();
		synchronized (AppHost.holder(surface)) {
			// The drawn text is read under the holder's monitor, the same way the bubble lists are
			// read.
			ShadowLegacyCanvas canvas = Shadow.extract(AppHost.holder(surface).canvas);
			for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
				drawn.append(canvas.getDrawnTextEvent(i).text).append('|');
			}
		}
		assertTrue(drawn.toString(), drawn.toString().contains("Level 1"));
		assertFalse(drawn.toString(), drawn.toString().contains("Score"));
		game.get().showFinished();
		ActivityController<TrainingCompletedDialog> done = AppHost.startNext(game.get(), TrainingCompletedDialog.class);
		click(done, R.id.next_training);
		AppHost.returnResult(game.get(), done.get());
		assertEquals(2, thread.getLevelNumber());

		// Even with a level score of 200, running out of time opens the failed screen.
		thread.setLevelScore(200);
		AppHost.idleFor(51_000);
		ActivityController<TrainingFailedDialog> failed = AppHost.startNext(game.get(), TrainingFailedDialog.class);
		click(failed, R.id.training_restart_level);
		AppHost.returnResult(game.get(), failed.get());
		assertEquals(2, thread.getLevelNumber());
		assertEquals(50, thread.getTimeSeconds());
		assertEquals(0, thread.getLevelScore());
	}

	/**
	 * Back opens the pause screen, and the game's pause stores the seconds left in the static
	 * MemoryBubblesActivity.seconds and stops the clock. Resume sets the thread back to those
	 * seconds, returns result 11 and the clock runs again. Menu and then the exit warning return
	 * 12, which ends the game and its thread.
	 */
	@Test
	public void backPausesTheGameAndResumeRestartsBothClocks() throws Exception {
		play(false, false);
		AppHost.idleFor(5_000);
		int left = thread.getTimeSeconds();
		game.get().onBackPressed();
		ActivityController<PauseGameDialog> pause = AppHost.startNext(game.get(), PauseGameDialog.class);
		game.pause();
		assertEquals(left, MemoryBubblesActivity.seconds);
		AppHost.idleFor(10_000);
		assertEquals("the clock stands while paused", left, thread.getTimeSeconds());
		// The thread's value is changed so the next check shows that resume reads the stored
		// seconds.
		thread.setTimeSeconds(1);
		click(pause, R.id.resume_game);
		assertEquals("restarted from the seconds left", left, thread.getTimeSeconds());
		assertEquals(11, shadowOf(pause.get()).getResultCode());
		AppHost.returnResult(game.get(), pause.get());
		game.resume();
		AppHost.idleFor(3_000);
		assertTrue(thread.getTimeSeconds() < left);
		// Resuming the game must not open the pause screen again.
		assertNull("no second pause screen", shadowOf(game.get()).getNextStartedActivity());

		completeLevel();
		game.get().onBackPressed();
		pause = AppHost.startNext(game.get(), PauseGameDialog.class);
		click(pause, R.id.menu_pause_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_warning_layout).performClick();
		assertEquals(12, shadowOf(pause.get()).getResultCode());
		AppHost.returnResult(game.get(), pause.get());
		assertTrue(game.get().isFinishing());
		thread.join(2000);
		assertFalse("the drawing thread ends with the game", thread.isAlive());
	}

	/**
	 * Share sends the score as plain text through a chooser and leaves the game paused.
	 */
	@Test
	public void shareSendsTheScoreAsTextAndPausesTheGame() {
		play(false, false);
		thread.setTotalScore(2270);
		game.get().showFinished();
		ActivityController<LevelCompleteDialog> done = AppHost.startNext(game.get(), LevelCompleteDialog.class);
		click(done, R.id.share);
		Intent chooser = shadowOf(done.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("2270"));
		assertTrue(thread.isPaused());
	}

	/**
	 * The game and the level screen share one music player. After showFinished, the game's pause
	 * leaves the music playing; once the flag is cleared, pausePlayer stops it.
	 */
	@Test
	public void theMusicIsOneTrackThatAHandOverKeepsPlaying() {
		play(false, false);
		MediaPlayer music = AppHost.music();
		assertTrue(music.isPlaying());
		game.get().showFinished();
		game.pause();
		assertTrue("the game hands the music to the level's screen", music.isPlaying());
		AppHost.startNext(game.get(), LevelCompleteDialog.class);
		assertSame(music, AppHost.music());
		assertTrue(music.isPlaying());
		// Clearing the flag shows that it was the flag that kept the music on.
		SoundHelper.setDoNotPausePlayer(false);
		SoundHelper.pausePlayer();
		assertFalse(music.isPlaying());
	}
}
