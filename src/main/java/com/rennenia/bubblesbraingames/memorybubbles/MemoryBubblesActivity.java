/*
 * Runs the memory bubbles game screen. It attaches a touch listener to the surface view, sets up
 * the drawing thread that the view owns, and responds to the game's outcomes by opening result
 * dialogs as separate activities. Touches are judged by the thread, answered with sound or
 * vibration, and checked for level completion 1.5 s later, while failure arrives through a
 * listener callback from the thread. A completion or failure dialog may be preceded by an
 * interstitial ad, with a loader covering the wait. Dialog results return to onActivityResult,
 * which resets the thread for the next level, a retry or a restart, or finishes the activity.
 */
package com.rennenia.bubblesbraingames.memorybubbles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.rennenia.applib.activity.BaseActivity;
import com.rennenia.bubblesbraingames.BillingConfiguration;
import com.rennenia.bubblesbraingames.MainActivity;
import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.GameCompletedDialog;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.LevelCompleteDialog;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.LevelFailedDialog;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.PauseGameDialog;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.TrainingCompletedDialog;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.TrainingFailedDialog;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.ZoomImageActivity;
import com.rennenia.bubblesbraingames.memorybubbles.interfaces.onNotifiedListener;
import com.rennenia.bubblesbraingames.ranking.DatabaseHelper;
import com.rennenia.bubblesbraingames.ranking.NewHighscoreDialog;
import com.google.android.gms.ads.AdListener;

import java.util.Timer;
import java.util.TimerTask;

public class MemoryBubblesActivity extends BaseActivity {

	/**
	 * Static so that getAppContext can hand it out. It is set in onCreate to the base context and
	 * used to build some dialog intents.
	 */
	private static Context context;
	private boolean isLevelComplete = false;
	/**
	 * Static and replaced on each onCreate; getThread returns it to other classes.
	 */
	private static MemoryBubblesThread appThread;
	private View.OnTouchListener onTouchListener;
	private MemoryBubblesView appView;
	public static Bitmap bm;
	private SurfaceHolder holder;
	private boolean firstPlay = true;
	private boolean resumeAfterHelp = false;
	/**
	 * Set when the pause dialog or the first-play help is opened, so that the following onResume
	 * does not open a second pause dialog.
	 */
	public static boolean pauseCalled = false;
	/**
	 * True while a dialog started by this activity is in front. onPause then leaves the game
	 * running and onResume skips its pause logic, then clears the flag.
	 */
	private static boolean otherDialog = false;
	private static boolean callEnded = false;
	/**
	 * True in training mode, read from the TRAINING_MODE extra; it selects the training dialogs
	 * instead of the level and game dialogs.
	 */
	private static boolean mode = false;
	public static final String PREF_FILE_NAME = "PrefFile";
	private SharedPreferences preferences;
	private int timeLimit=80;
	private boolean cheatFlag = false;
	public static final int GAME_COMPLETED_CODE = 66;
	/**
	 * Has the same value, 0, as the request code used for the level dialogs. Results from both
	 * therefore arrive with requestCode 0 and are told apart only by resultCode.
	 */
	private int PAUSE_REQUEST_CODE = 0;
	/**
	 * Remaining time saved in onPause; onResume uses it to restart the countdowns after the help
	 * screen.
	 */
	public static int seconds = 0;
	private static int timeSeconds = 80;
	public static boolean allow = true;
	/**
	 * Set on every onPause; onResume uses it to show the pause dialog when the activity comes back
	 * from the background.
	 */
	private boolean shouldShowPause = false;
	private Dialog pdialog;
	private View loader;
	private View ad;
	/**
	 * True while an interstitial started by showFinished or showFailed is pending. It blocks the
	 * back button and lets the ad listener show the deferred dialog only once.
	 */
	private boolean interstitial_started;

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density 2.75
	 * gives 27.5 + 0.5 = 28 px.
	 */
	private int getPixelsFromDips(View v, float dips) {
		// Get the screen's density scale
		final float scale = v.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dips * scale + 0.5f);
	}
	
	/**
	 * The order of steps matters. The help check runs first so its flags are set before the first
	 * onResume. initListeners must build the listener before it is attached. The thread gets its
	 * bitmaps, font and labels before doStart and startCountdown. The launching intent must carry
	 * an extras bundle holding TRAINING_MODE.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1, 0, 0);
		showHelpAtFirstPlayEver();
		setContentView(R.layout.memory_bubbles_layout);
		Bundle b = getIntent().getExtras();
		mode = b.getBoolean("TRAINING_MODE");
		initListeners();
		context = getBaseContext();
		appView = findViewById(R.id.memory_bubbles_view);
		appView.setOnTouchListener(onTouchListener);
		loader = findViewById(R.id.loader);
		ad = findViewById(R.id.advert_game);
		holder = appView.getHolder();
		appView.setZOrderOnTop(true);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/vogue_bold.ttf"); // use this file for all strings on this canvas
		appThread = appView.getThread();
		appThread.setBitmaps(MainActivity.backgroundImage, MainActivity.topImage);
		appThread.setTypeface(tf);
		appThread.setBubblesPoppedLabel(getString(R.string.bubbles_left_label));
		appThread.setLevelLabel(getString(R.string.level_canvas_label));
		appThread.setTimeLabel(getString(R.string.time_canvas_label));
		appThread.setScoreLabel(getString(R.string.score_canvas_label));
		appThread.setTrainingMode(b.getBoolean("TRAINING_MODE"));
		appThread.doStart(isLevelComplete);
		appThread.startCountdown();
		
		// Failure notices from the thread arrive here. The Context passed in is cast to Activity
		// to start the failure dialog, so it must be one.
		appThread.setOnNotified( new onNotifiedListener()
		                {
		                    public void onNotified(Context context) {onFailedNotified(context);}
		                });
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Counts launches in FIRST_PLAY_EVER, which defaults to 1. Only when it reads 1 is the help
	 * screen opened (request code 6) and the counter set to 2; every later launch adds 1.
	 * pauseCalled keeps the pause dialog from appearing when help closes, and resumeAfterHelp
	 * makes that resume restart the thread and its countdowns.
	 */
	private void showHelpAtFirstPlayEver() {		
			preferences = getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
			int firstPlayEver = preferences.getInt("FIRST_PLAY_EVER",1);
			if( firstPlayEver == 1 ){
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("FIRST_PLAY_EVER", 2);
				editor.commit();
				otherDialog = true;
				pauseCalled = true;
				resumeAfterHelp = true;
				Intent helpIntent = new Intent(this, ZoomImageActivity.class);

				startActivityForResult(helpIntent, 6);
				SoundHelper.setDoNotPausePlayer(true);
				
			}else{
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("FIRST_PLAY_EVER", preferences.getInt("FIRST_PLAY_EVER",1) + 1);
				editor.commit();
			}
	}	 
	public static void setCallEnded(boolean state){
		callEnded = state;
	}
	public static MemoryBubblesThread getThread(){
		return appThread;
	}
	
	public static Context getAppContext(){
		return context;
	}
	
	/**
	 * The failure flow is shown only while getRepeatBubblesLimit is greater than
	 * getRepeatedBubblesNumberPositive. In both cases the clock is set to zero, on the thread and
	 * in the static copy.
	 */
	protected void onFailedNotified(final Context context){
		if(appThread.getRepeatBubblesLimit() > appThread.getRepeatedBubblesNumberPositive()){
			showFailed(context);
		}
		appThread.setTimeSeconds(0);
		timeSeconds = 0;
	}
	
	/**
	 * Marks the level as failed on the thread, then opens the failure dialog for the current mode
	 * under request code 0, whose result is read in onActivityResult. In normal mode the dialog
	 * receives the running score, which is the total score plus the level score.
	 */
	private void showLevelFailed(final Context context){
		appThread.setLevelFailed(true);
		if (!mode) {
			otherDialog = true;
			Intent levelFailedIntent = new Intent(context, LevelFailedDialog.class);
			levelFailedIntent.putExtra("HIGHSCORE", appThread.getTotalScore() + appThread.getLevelScore());
			((Activity)context).startActivityForResult(levelFailedIntent, 0);
			SoundHelper.setDoNotPausePlayer(true);
		} else {
			otherDialog = true;
			Intent intent = new Intent(context, TrainingFailedDialog.class);
			((Activity)context).startActivityForResult(intent, 0);
			SoundHelper.setDoNotPausePlayer(true);
		}
		
	}
	@Override
	public void onBackPressed() {
		if (!interstitial_started) {
			BillingConfiguration.setAllow(false);
			
			SoundHelper.setDoNotPausePlayer(false);
			Intent pauseIntent = new Intent(this, PauseGameDialog.class);
			pauseIntent.putExtra("MODE", mode);
			startActivityForResult(pauseIntent, PAUSE_REQUEST_CODE);
			shouldShowPause = false;
			pauseCalled = true;
		}
	}
	
	/**
	 * Builds the listener that onCreate attaches to the game view. validateClickedBubble judges
	 * each touch: result 1 plays the negative sound and vibrates for 100 ms, result 0 plays the
	 * positive sound, and any other value gets no feedback. The sound and vibration settings are
	 * read again from preferences on every touch. Returning false passes the event on to the
	 * view's own handling.
	 */
	private void initListeners() {
		onTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if(view.getId() == R.id.memory_bubbles_view){		
					int result = appThread.validateClickedBubble(event.getX(), event.getY());	
					preferences = getSharedPreferences(MemoryBubblesActivity.PREF_FILE_NAME, Context.MODE_PRIVATE);
					boolean soundOff = preferences.getBoolean("soundOff",false);
					boolean vibesOff = preferences.getBoolean("vibesOff",false);
					if( result == 1){
						if(!soundOff){
							try{
								// Each sound gets its own player, which is released in its
								// completion listener, so sounds from quick successive touches can
								// overlap.
								MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.bubble_neg);
								mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
										
									}
								});
								mp.start();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						if(!vibesOff){
							Vibrator v = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
							v.vibrate(100);
						}
					}
					else if(result == 0 && !soundOff) {
						try{
							MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.bubble_pos);
							mp.setVolume(100, 100);
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
									
								}
							});
							mp.start();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					 
					// Each touch schedules its own check. The timer fires off the UI thread after
					// 1500 ms and hands the work to this Handler, which was created on the touch
					// (UI) thread. That way showFinished always runs on the UI thread, and only the
					// first check that finds the level complete calls it.
					final Handler handler = new Handler(); // check is level completed
					Timer t = new Timer();
					t.schedule(new TimerTask() {
					    public void run() {
					        handler.postDelayed(new Runnable() {
					            public void run() {
					                if(appThread.isLevelComplete() && !isLevelComplete){
					                	isLevelComplete = true;
					               		showFinished();
					                }	
					            }
					        }, 0);
					    }
					 }, 1500);
				}
				return false;
			}
		};
	}
	
	@Override
	protected void showLoader(){
		// A new full-screen, non-cancelable dialog is created only when none is showing, so
		// repeated calls leave just one loader on screen.
		if(pdialog == null || !pdialog.isShowing()) {
			pdialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			pdialog.setCancelable(false);			
			pdialog.setContentView(R.layout.loader);
			pdialog.show();
		}		
	}
	
	@Override
	protected void hideLoader(){
		// Dismissal is skipped once the activity is finishing.
		if (pdialog != null && pdialog.isShowing() && !isFinishing()) {
			pdialog.dismiss();
		}	
	}
	
	
	/**
	 * When the interstitial starts, the menu is deferred. Closing the ad, leaving the app or
	 * failing to load all end in showFinishedMenu and clear interstitial_started; only the first
	 * of them shows the menu, as leaving the app is followed by closing the ad. Otherwise the menu
	 * appears at once.
	 */
	void showFinished(){
		if (isAdBlocked())
			showFinishedMenu();
		else if (interstitial(2, false, new AdListener() {
				
			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (interstitial_started)
					showFinishedMenu();
				interstitial_started = false;
			}
			
			@Override
			public void onAdClosed() {
				onAdFailedToLoad(-1);				
			}
			
			@Override
			public void onAdLeftApplication() {
				onAdFailedToLoad(-1);
			}
		})) {
			interstitial_started = true;
			showLoader();
		}
		else
			showFinishedMenu();
		
	}
	
	/**
	 * Follows the same ad-gated flow as showFinished, with showLevelFailed as the deferred step.
	 * The listener keeps the context, so the dialog is started from the Activity that the thread
	 * reported.
	 */
	void showFailed(final Context context){		
		if (isAdBlocked())
			showLevelFailed(context);
		else if (interstitial(2, false, new AdListener() {
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (interstitial_started)
					showLevelFailed(context);
				interstitial_started = false;
			}
			
			@Override
			public void onAdClosed() {
				onAdFailedToLoad(-1);
			}
			
			@Override
			public void onAdLeftApplication() {
				onAdFailedToLoad(-1);
			}

		})) {
			interstitial_started = true;
			showLoader();
		}
		else
			showLevelFailed(context);
		
		
	}

	/**
	 * Picks the dialog from two facts: whether the completed level is the last one (getLevelNumber
	 * equals getMaxLevelNumber) and the mode. After the last level in normal mode, total plus
	 * level score is checked against the ranking database. A qualifying score opens
	 * NewHighscoreDialog under GAME_COMPLETED_CODE, otherwise GameCompletedDialog opens. Training
	 * mode opens TrainingCompletedDialog, adding LAST_LEVEL only after the last level. Each path
	 * sets otherDialog so the onPause that follows leaves the game state untouched.
	 */
	void showFinishedMenu(){
		if(appThread.getLevelNumber() == appThread.getMaxLevelNumber()){
			if (!mode) {
				DatabaseHelper db;
				otherDialog = true;
				db = new DatabaseHelper(getApplicationContext());
				boolean status = db.checkIfHighscore(getThread().getTotalScore()
								+ getThread().getLevelScore());
				if (status) {
					Intent intent = new Intent(context, NewHighscoreDialog.class);
					intent.putExtra("HIGHSCORE", appThread.getTotalScore()
							+ appThread.getLevelScore());
					startActivityForResult(intent, GAME_COMPLETED_CODE);
					SoundHelper.setDoNotPausePlayer(true);
				} else {
					otherDialog = true;
					Intent gameCompleted = new Intent(getBaseContext(),GameCompletedDialog.class);
					gameCompleted.putExtra("HIGHSCORE", appThread.getTotalScore());
					startActivityForResult(gameCompleted, 0);		
					SoundHelper.setDoNotPausePlayer(false);
				}

			} else {
				otherDialog = true;
				Intent trainingCompleted = new Intent(getBaseContext(), TrainingCompletedDialog.class);
				trainingCompleted.putExtra("LAST_LEVEL", "last_level");
				startActivityForResult(trainingCompleted, 0);
				SoundHelper.setDoNotPausePlayer(true);
			}
			
			
		}else{
			if (!mode) {
				otherDialog = true;
				Intent levelCompletedIntent = new Intent(getBaseContext(),LevelCompleteDialog.class);
				levelCompletedIntent.putExtra("HIGHSCORE", appThread.getTotalScore());
				startActivityForResult(levelCompletedIntent, 0);
				SoundHelper.setDoNotPausePlayer(true);
			} else {
				otherDialog = true;
				Intent trainingCompleted = new Intent(getBaseContext(),TrainingCompletedDialog.class);
				startActivityForResult(trainingCompleted, 0);
				SoundHelper.setDoNotPausePlayer(true);
			}
				
		}
	}
	/**
	 * Unless one of this activity's own dialogs caused the pause, it freezes the game. It saves
	 * the remaining seconds, records the pause time for the bias applied on resume, pauses the
	 * thread, stops drawing, cancels both timers and suspends the thread. Music is paused only
	 * when sound is on. shouldShowPause is set every time, so onResume knows it is returning from
	 * a pause.
	 */
	protected void onPause() {		
		preferences = getSharedPreferences(MemoryBubblesActivity.PREF_FILE_NAME, Context.MODE_PRIVATE);
		Log.d("MEMORY_BUBBLES", "onPause");
		Log.d("MEMORY_BUBBLES", "ACTIVITY - onWindowFocusChanged has not ");
		if(!otherDialog){		
			seconds = appThread.getTimeSeconds();
			appThread.setTimePaused(System.currentTimeMillis());
			if (!appThread.isPaused()) {
				appThread.setPause(true);
			}	 
			appThread.setStopDrawing(true);
			appThread.getTimer().cancel();
			appThread.getTriggerTimer().cancel();
			
			  
			appThread.setThreadSuspended(true);		
		}		
		boolean soundOff = preferences.getBoolean("soundOff",false);
		if(!soundOff){
			SoundHelper.pausePlayer();
		}
		shouldShowPause = true;
		super.onPause();
	}
	
	@Override
	protected boolean hideBannerOffline()
	{
		return true;
	}
	
	@Override
	protected void onStop(){
		super.onStop();		
	}
	/**
	 * When no dialog of its own was open, there are three cases. A return from the background
	 * opens the pause dialog once. A return after the first-play help restarts the thread. Any
	 * other return only clears pauseCalled. otherDialog is cleared at the end, so only the single
	 * resume after one of its own dialogs skips this logic.
	 */
	protected void onResume(){
		SoundHelper.setDoNotPausePlayer(false);
		appView.setVisibility(View.VISIBLE);
		preferences = getSharedPreferences(MemoryBubblesActivity.PREF_FILE_NAME, Context.MODE_PRIVATE);
		
		if(!otherDialog){
			if (shouldShowPause && !pauseCalled) {
				Intent pauseIntent = new Intent(this, PauseGameDialog.class);
				pauseIntent.putExtra("MODE", mode);
				startActivityForResult(pauseIntent, PAUSE_REQUEST_CODE);
				pauseCalled = true;
			} else { 
				if(resumeAfterHelp){
		 	        getThread().setThreadSuspended(false);					
					getThread().setTimeUnpaused(System.currentTimeMillis());
					// The time spent away is added to the thread's bias in milliseconds, and both
					// countdowns restart from the saved seconds. For example, 30 s left and a 12 s
					// absence resume at 30000 ms, with the bias grown by 12000.
					getThread().incrementBias(getThread().getTimeUnpaused()-getThread().getTimePaused());
					getThread().setTimeSeconds(seconds);
					getThread().setStopDrawing(false);
					getThread().setPause(false);
					getThread().countdown(seconds*1000);
					getThread().triggerCountdown(seconds*1000);
					resumeAfterHelp = false;								
				}				
				pauseCalled = false;	
			}
		}
		
		otherDialog = false;
		firstPlay = false;
		boolean soundOff = preferences.getBoolean("soundOff",false);
		if(!soundOff){
			SoundHelper.startPlayer(this);
		}
		super.onResume();
		Log.d("MEMORY_BUBBLES", "ACTIVITY onResume");	
	}
	/**
	 * Request code 0 serves both the game dialogs and the pause dialog, so the branches are told
	 * apart by resultCode: 1 next level, 2 leave, 3 retry, 4 restart, 5 failure dialog, and 11 and
	 * 12 for the pause results. Request code 6 is the help screen. The checks are separate ifs,
	 * but their code pairs don't overlap, so at most one branch runs.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		if(requestCode == 0 && resultCode == 1){                                 // on finished. next level
			isLevelComplete = false;
			appThread.setBias(0);			
			// Each new level gets 10 s more than the last, so a 40 s limit becomes 50 s and then
			// 60 s, and the repeat bubbles limit rises by one.
			appThread.setTimeLimit((appThread.getTimeLimit()+10));
			appThread.setTriggerTimeSeconds(appThread.getTimeLimit());
			appThread.setTimeSeconds(appThread.getTimeLimit());			
			appThread.setBubbleLimit(0);
			appThread.setIntervalCounter(0);
			appThread.setRepeatBubblesLimit(appThread.getRepeatBubblesLimit() + 1);
			// The positions are reset and the level number is raised before startCountdown begins
			// the new round.
			appThread.resetBubblesPositions();
			appThread.setLevelNumber(appThread.getLevelNumber() + 1);
			appThread.invalidate();
			appThread.setBitmaps(MainActivity.backgroundImage, MainActivity.topImage);
			appThread.startCountdown();
			SoundHelper.setDoNotPausePlayer(false);
		}
		
		if(requestCode == 0 && resultCode == 2){                                 // leave the game
			appThread.setStopDrawing(true);
			finish();			
		}
		
		if(requestCode == 0 && resultCode == 3){                                 // on failed. Retry
			appThread.setBias(0);			
			// A retry keeps the same time limit, repeat limit and level number. Only the level
			// score is cleared, so the total score carries over.
			appThread.setTimeLimit((appThread.getTimeLimit()));
			appThread.setTimeSeconds(appThread.getTimeLimit());	
			appThread.setTriggerTimeSeconds(appThread.getTimeLimit());
			appThread.setBubbleLimit(0);
			appThread.setIntervalCounter(0);
			appThread.setRepeatBubblesLimit(appThread.getRepeatBubblesLimit());
			appThread.resetBubblesPositions();
			appThread.setLevelNumber(appThread.getLevelNumber());
			appThread.invalidate();			
			appThread.startCountdown();
			appThread.setBitmaps(MainActivity.backgroundImage, MainActivity.topImage);
			appThread.setLevelScore(0);
			SoundHelper.setDoNotPausePlayer(false);
		}
		if(requestCode == 0 && resultCode == 4){                                 // restart from level 1
			// A restart goes back to the base values: a 40 s limit, a repeat limit of 1, level 1,
			// and both scores at zero. Setting otherDialog makes the resume that follows skip its
			// pause logic.
			otherDialog = true;
			isLevelComplete = false;
			appThread.setBias(0);			
			appThread.setTimeLimit(40);
			appThread.setTimeSeconds(40);	
			appThread.setTriggerTimeSeconds(40);
			appThread.setBubbleLimit(0);
			appThread.setIntervalCounter(0);
			appThread.setRepeatBubblesLimit(1);
			appThread.resetBubblesPositions();
			appThread.setLevelNumber(1);
			appThread.invalidate();
			appThread.setLevelScore(0);
			appThread.setTotalScore(0);			
			appThread.setBitmaps(MainActivity.backgroundImage, MainActivity.topImage);
			appThread.startCountdown();
			SoundHelper.setDoNotPausePlayer(false);
		}
		// Result 5 under request code 0 opens LevelFailedDialog with the running score.
		if(requestCode == 0 && resultCode == 5){
			otherDialog = true;
			Intent levelFailedIntent = new Intent(context, LevelFailedDialog.class);
			levelFailedIntent.putExtra("HIGHSCORE", appThread.getTotalScore() + appThread.getLevelScore());
			startActivityForResult(levelFailedIntent, 0);
			SoundHelper.setDoNotPausePlayer(false);
		}
		// Result 5 from the highscore dialog goes on to GameCompletedDialog with the total score.
		if(requestCode == GAME_COMPLETED_CODE && resultCode == 5){
			otherDialog = true;
			Intent gameCompleted = new Intent(getBaseContext(),GameCompletedDialog.class);
			gameCompleted.putExtra("HIGHSCORE", appThread.getTotalScore());
			startActivityForResult(gameCompleted, 0);
			SoundHelper.setDoNotPausePlayer(false);
		}
		
		// Result 11 resumes play. Both pause flags are cleared, so a later return from the
		// background shows the pause dialog again.
		if(requestCode == PAUSE_REQUEST_CODE && resultCode == 11){
			pauseCalled = false;
			shouldShowPause = false;
		}
		// Result 12 ends the game. The thread is told the game has stopped before the activity
		// finishes.
		if(requestCode == PAUSE_REQUEST_CODE && resultCode == 12){
			Log.d("MEMORY_BUBBLES", "ending game");
			appThread.setGameStarted(false);
			Log.d("MEMORY_BUBBLES", "appThread.setGameStarted(false);");
			shouldShowPause = false;
			pauseCalled = false;
			finish();
		}
		if(requestCode == 6){                                                     // on closing help page 	
			SoundHelper.setDoNotPausePlayer(false);
		}
	}
	
	@Override
	public void onDestroy(){
		Log.d("MEMORY_BUBBLES", "MemoryBubblesActivity.onDestroy()");
		super.onDestroy();
		appThread.setGameStarted(false);
		Log.d("MEMORY_BUBBLES", "canvas_destroyed");
	}
	
}
