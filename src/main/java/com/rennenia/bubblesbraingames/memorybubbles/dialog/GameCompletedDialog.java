/*
 * Shows the end-of-game screen with the score from the HIGHSCORE extra and share, restart and menu
 * buttons. The choice goes back to the starting activity as a result code: 4 for restart, 2 for
 * menu. The game thread from MemoryBubblesActivity.getThread() is shared with the other screens.
 * Share stops its drawing and pauses it, regaining window focus resumes drawing and clears pause
 * and suspension, and onPause suspends it unless finishing is set. Back presses are swallowed, so
 * only the buttons close the screen.
 */
package com.rennenia.bubblesbraingames.memorybubbles.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;
import com.rennenia.bubblesbraingames.memorybubbles.MemoryBubblesActivity;

public class GameCompletedDialog extends Activity implements View.OnClickListener{

	public static final String PREF_FILE_NAME = "PrefFile";
	
	private RelativeLayout layout;

	private Typeface tf;
	private TextView title;
	private TextView description;
	private TextView score;
	private String scoreLabelString;

	private Button shareButton;
	private Button restartButton;
	private Button menuButton;

	private int screenWidth;
	private int screenHeight;

	/**
	 * Set just before the screen closes on purpose, or on a cancelled child result, so that
	 * onPause does not suspend the game thread.
	 */
	private boolean finishing = false;
	
	private String shareText;
	private String shareSubject;
	private String shareQuestion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_completed_dialog);
		initializeButtons();
	}

	private void initializeButtons(){
		getDisplaySize();
		tf = Typeface.createFromAsset(getAssets(),"fonts/vogue_bold.ttf");

		layout = findViewById(R.id.game_complete_parent);

		title = findViewById(R.id.title_game_completed);
		title.setTypeface(tf);
		title.setTextColor(Color.BLACK);

		description = findViewById(R.id.descr_game_completed);
		description.setTypeface(tf);
		description.setTextColor(Color.BLACK);
		
		String scoreLabelString = getString(R.string.score_label);
		score = findViewById(R.id.score_game_completed);
		// For HIGHSCORE 1250 this shows the score label followed by " 1250"; a missing key reads
		// as 0.
		score.setText(scoreLabelString + " " + getIntent().getExtras().getInt("HIGHSCORE"));
		score.setTextColor(Color.parseColor("#89dd0f"));

		shareButton = findViewById(R.id.share_game_completed);
		shareButton.setTypeface(tf);
		shareButton.setOnClickListener(this);

		restartButton = findViewById(R.id.restart_game_completed);
		restartButton.setTypeface(tf);
		restartButton.setOnClickListener(this);

		menuButton = findViewById(R.id.menu_game_completed);
		menuButton.setTypeface(tf);
		menuButton.setOnClickListener(this);
	}

	private void getDisplaySize(){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
	}

	/**
	 * Sizes a view from a drawable's bounds, which are decoded without loading pixels, and relies
	 * on screenWidth from getDisplaySize. The target width is screenWidth*ptg, or the full
	 * screenWidth when fitWidth is set, while the height is always
	 * imageHeight*screenWidth*ptg/imageWidth. An image no wider than the target keeps its native
	 * size. Example: screen 1080, ptg 0.5, image 800x400 and fitWidth false give a target of 540,
	 * so the view becomes 540x270. Returns the target width in every case.
	 */
	public int fitView(View view, double ptg, int id, boolean fitWidth, boolean useHeightPtg){
		ViewGroup.LayoutParams params = view.getLayoutParams();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.getResources(), id, opt);
		int imageHeight = opt.outHeight;
		int imageWidth = opt.outWidth;

		double _aspect = (screenWidth*ptg)/imageWidth;
		int modifiedHeight = (int)(imageHeight * _aspect); 
		int modifiedWidth;

		if(!fitWidth)
			modifiedWidth = (int)(screenWidth*ptg);
		else 
			modifiedWidth = screenWidth;

		if (imageWidth <= modifiedWidth) {
			params.height = opt.outHeight;
			params.width = opt.outWidth;
			view.setLayoutParams(params);
		}else {
			params.height = modifiedHeight;
			params.width = modifiedWidth;
			view.setLayoutParams(params);
		}
		return modifiedWidth;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_game_completed:
			// Stops drawing and pauses the game before the chooser covers this screen;
			// onWindowFocusChanged undoes both when focus returns.
			MemoryBubblesActivity.getThread().setStopDrawing(true);
			MemoryBubblesActivity.getThread().setPause(true);
			shareSubject = getString(R.string.share_subject_score);
			shareQuestion = getString(R.string.share_question);
			shareText = getString(R.string.share_text_score);
			String scoreLabelCanvas = getString(R.string.score_canvas_label);
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
			// The text is the canvas score label, a space, the score, then share_text_score
			// appended with no separator.
			sharingIntent.putExtra(Intent.EXTRA_TEXT, scoreLabelCanvas +" "+ getIntent().getExtras().getInt("HIGHSCORE") + shareText);
			startActivity(Intent.createChooser(sharingIntent, shareQuestion));
			break;
		case R.id.restart_game_completed:
			this.setResult(4);
			// Set before finish so the onPause that follows leaves the game thread unsuspended.
			finishing = true;
			finish();
			break;
		case R.id.menu_game_completed:
			// Unsuspends the game thread before handing result 2 back.
			MemoryBubblesActivity.getThread().setThreadSuspended(false);
			this.setResult(2);
			finishing = true;
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child result counts as leaving, so later pauses no longer suspend the game
		// thread.
		if(resultCode == RESULT_CANCELED){
			Log.d("MEMORY_BUBBLES", "SHARE INTENT HAS ENDED!");
			finishing = true;
		}
		if(requestCode == 3 && resultCode == 5 ){
			this.setResult(2);
			this.finish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			SharedPreferences sharedPreferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			boolean soundOff = sharedPreferences.getBoolean("soundOff", false);
			if(!soundOff){
				SoundHelper.startPlayer(this);
			}
			SoundHelper.setDoNotPausePlayer(true);
			// Runs on every focus gain, including the return from the share chooser, so the game
			// thread is set drawing, unpaused and unsuspended.
			MemoryBubblesActivity.getThread().setStopDrawing(false);
			MemoryBubblesActivity.getThread().setPause(false);
			MemoryBubblesActivity.getThread().setThreadSuspended(false);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		SoundHelper.setDoNotPausePlayer(false);
		SharedPreferences sharedPreferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		boolean soundOff = sharedPreferences.getBoolean("soundOff", false);
		if(!soundOff){
			SoundHelper.pausePlayer();
		}
		// Sound is handled first; the thread is suspended only when the screen is covered, not
		// when it is closing.
		if(!finishing){
			MemoryBubblesActivity.getThread().setStopDrawing(true);
			MemoryBubblesActivity.getThread().setPause(true);
			MemoryBubblesActivity.getThread().setThreadSuspended(true);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Empty body without calling super, so the back key does nothing here.
	 */
	@Override
	public void onBackPressed() {
	}
}
