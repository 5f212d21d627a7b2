/*
 * Shows the pause screen over the game and hands control back through result codes: 11 when play
 * resumes and 12 when the player leaves for the menu. While focused, it lets the shared game
 * thread from MemoryBubblesActivity run for a moment, then a Timer suspends it again. Leaving a
 * non-training game above level 1 with a qualifying score first shows a warning dialog; its save
 * path opens the highscore screen and closes this one when that returns. Resuming, by button or by
 * back, shifts the game clock by the paused time and restarts the countdown.
 */
package com.rennenia.bubblesbraingames.memorybubbles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenia.bubblesbraingames.BillingConfiguration;
import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;
import com.rennenia.bubblesbraingames.memorybubbles.MemoryBubblesActivity;
import com.rennenia.bubblesbraingames.ranking.DatabaseHelper;
import com.rennenia.bubblesbraingames.ranking.NewHighscoreDialog;

import java.util.Timer;
import java.util.TimerTask;

public class PauseGameDialog extends Activity implements View.OnClickListener {

	private int screenWidth = 0;
	private int screenHeight = 0;
	
	private Typeface tf;
	
	private RelativeLayout layout;
	private TextView pauseGame;
	private Button resumeButton;
	private Button menuButton;
	private TextView title;
	
	/**
	 * Read from the "MODE" extra in initializeButtons; when true, leaving never offers the
	 * highscore warning.
	 */
	private boolean trainingMode = false;
	/**
	 * Replaced by a new Timer on each focus gain, because a cancelled java.util.Timer cannot
	 * schedule further tasks.
	 */
	private Timer timer = new Timer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pause_game_layout);
		initializeButtons();
	}
	
	private void initializeButtons() {
		getDisplaySize();
		tf = Typeface.createFromAsset(getAssets(),"fonts/vogue_bold.ttf");
		
		layout = findViewById(R.id.pause_game_layout_parent);
		
		title = findViewById(R.id.title_pause_game);
		title.setTypeface(tf);
		title.setTextColor(Color.BLACK);
		resumeButton = findViewById(R.id.resume_game);
		resumeButton.setTypeface(tf);
		resumeButton.setOnClickListener(this);
		menuButton = findViewById(R.id.menu_pause_layout);
		menuButton.setTypeface(tf);
		menuButton.setOnClickListener(this);
		trainingMode = getIntent().getExtras().getBoolean("MODE");
	}
	
	private void getDisplaySize() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
	}
	
/**
 * Sizes a view from an image's bounds alone: screen 1080, ptg 0.5, image 800x400 gives 540x270. An
 * image no wider than the target keeps its natural size, yet the computed target width is still
 * returned.
 */
public int fitView(View view, double ptg, int source, boolean heightOnly, boolean customPTG) {
		
		ViewGroup.LayoutParams params = view.getLayoutParams();   
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), source, options);
		int width = options.outWidth;
		int height = options.outHeight;
		double aspectRatio = ((screenWidth*ptg)/width);

		height = (int)(height*aspectRatio);
		if (!heightOnly)
			width = (int)(screenWidth*ptg);
		else 
			width = screenWidth;
		
		if (options.outWidth <= width) {
			params.height = options.outHeight;
			params.width = options.outWidth;
			view.setLayoutParams(params);
		} else {
			params.height = height;
			params.width = width;
			view.setLayoutParams(params);
		}
		return width;
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		// The game thread is let run for 50 ms to draw behind this screen, then suspended again.
		// The task runs on the Timer's thread, not the main thread. Resume and back cancel it.
		if (hasFocus) {
			MemoryBubblesActivity.getThread().setStopDrawing(false);
			MemoryBubblesActivity.getThread().setPause(false);
			MemoryBubblesActivity.getThread().setThreadSuspended(false);

			// Drops any suspend task still pending from an earlier focus gain, so only one 50 ms
			// task is live at a time.
			timer.cancel();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					MemoryBubblesActivity.getThread().setStopDrawing(true);
					MemoryBubblesActivity.getThread().setPause(true);
					MemoryBubblesActivity.getThread().setThreadSuspended(true);
					
				}
			}, 50);
			
		}
	}
	
	@Override
	public void onClick(View button) {
		switch (button.getId()) {
		case R.id.menu_pause_layout:
			
			Log.d("MEMORY_BUBBLES", "pressed end");
			
			DatabaseHelper df = new DatabaseHelper(getApplicationContext());
			// The check uses the thread's total plus level score, the same sum the save path
			// submits.
			boolean highScore = df.checkIfHighscore(MemoryBubblesActivity.getThread().getTotalScore() + MemoryBubblesActivity.getThread().getLevelScore());

			if (!trainingMode && MemoryBubblesActivity.getThread().getLevelNumber() > 1 && highScore) {
				final Dialog dialog = new Dialog(this);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	dialog.setContentView(R.layout.warning_dialog_layout);
		    	Button exitButton = dialog.findViewById(R.id.exit_warning_layout);
		    	exitButton.setTypeface(tf);
		    	TextView titleWarning = dialog.findViewById(R.id.title_warning);
		    	titleWarning.setTypeface(tf);
		    	TextView descrWarning = dialog.findViewById(R.id.descr_warning);
		    	descrWarning.setTypeface(tf);
		    	exitButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The thread is released before leaving, so the caller gets result 12 with
						// the game thread running.
						MemoryBubblesActivity.getThread().setThreadSuspended(false);
						BillingConfiguration.setAllow(true);
		    			setResult(12);
						finish();

		    		
					}
				});
		    	Button saveButton = dialog.findViewById(R.id.save_warning_dialog);
		    	saveButton.setTypeface(tf);
		    	saveButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), NewHighscoreDialog.class);
						// Request code 3 makes onActivityResult close this screen with result 12
						// once highscore entry returns.
						intent.putExtra("HIGHSCORE", MemoryBubblesActivity.getThread().getTotalScore()+MemoryBubblesActivity.getThread().getLevelScore());
						startActivityForResult(intent, 3);
						// Keeps the music playing while the highscore screen takes over.
						SoundHelper.setDoNotPausePlayer(true);
						BillingConfiguration.setAllow(true);
						dialog.dismiss();
					}
				});
		    	dialog.show();
				
				// This break skips the direct exit below; the pause screen stays open until one of
				// the dialog's buttons acts.
				break;
			}
				
			setResult(12);
			finish();
		
			break;
		case R.id.resume_game:
			// Cancelling first stops the pending 50 ms task from suspending the thread again just
			// after play resumes.
			timer.cancel();
			MemoryBubblesActivity.getThread().setThreadSuspended(false);
			MemoryBubblesActivity.getThread().setTimeUnpaused(System.currentTimeMillis());
			// Adds the paused span to the bias: paused at 10,000 ms and resumed at 13,500 ms adds
			// 3,500.
			MemoryBubblesActivity.getThread().incrementBias(MemoryBubblesActivity.getThread().getTimeUnpaused() - MemoryBubblesActivity.getThread().getTimePaused());
			MemoryBubblesActivity.getThread().setTimeSeconds(MemoryBubblesActivity.seconds);
			MemoryBubblesActivity.getThread().setStopDrawing(false);
			MemoryBubblesActivity.getThread().setPause(false);
			// The saved seconds are converted to milliseconds for both countdown calls.
			MemoryBubblesActivity.getThread().countdown(MemoryBubblesActivity.seconds*1000);
			MemoryBubblesActivity.getThread().triggerCountdown(MemoryBubblesActivity.seconds*1000);

			setResult(11);
			finish();
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	    // Any result from the highscore screen, saved or cancelled, ends the pause screen with the
	    // menu code.
	    if (requestCode == 3) {
	    	setResult(12);
			finish();
	    }
	}
	
	@Override
	public void onBackPressed() {
		// Runs the same resume steps as the resume button, then calls
		// BillingConfiguration.setAllow(true) before returning 11.
		timer.cancel();
		MemoryBubblesActivity.getThread().setThreadSuspended(false);
		MemoryBubblesActivity.getThread().setTimeUnpaused(System.currentTimeMillis());
		MemoryBubblesActivity.getThread().incrementBias(MemoryBubblesActivity.getThread().getTimeUnpaused() - MemoryBubblesActivity.getThread().getTimePaused());
		MemoryBubblesActivity.getThread().setTimeSeconds(MemoryBubblesActivity.seconds);
		MemoryBubblesActivity.getThread().setStopDrawing(false);
		MemoryBubblesActivity.getThread().setPause(false);
		MemoryBubblesActivity.getThread().countdown(MemoryBubblesActivity.seconds*1000);
		MemoryBubblesActivity.getThread().triggerCountdown(MemoryBubblesActivity.seconds*1000);
		BillingConfiguration.setAllow(true);
		setResult(11);
		finish();
	}

}
