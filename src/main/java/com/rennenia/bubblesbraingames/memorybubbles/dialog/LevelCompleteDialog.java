/*
 * Shows the level-complete screen, counts the score from the HIGHSCORE extra up from zero, and
 * reports the choice to the starting activity: result 1 for the next level, result 2 for the menu.
 * The menu path asks DatabaseHelper whether the game thread's total plus level score is a high
 * score. If it is, a warning dialog either exits or opens NewHighscoreDialog. Focus gain resumes
 * the shared game thread, and onPause suspends it unless finishing is set. A background task and a
 * main-thread Handler drive the count-up, the win sound and the share-button state.
 */
package com.rennenia.bubblesbraingames.memorybubbles.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;
import com.rennenia.bubblesbraingames.memorybubbles.MemoryBubblesActivity;
import com.rennenia.bubblesbraingames.ranking.DatabaseHelper;
import com.rennenia.bubblesbraingames.ranking.NewHighscoreDialog;

public class LevelCompleteDialog extends Activity implements View.OnClickListener{

	public static final String PREF_FILE_NAME = "PrefFile";

	private RelativeLayout layout;
	private int screenWidth = 0;
	private int screenHeight = 0;

	private Typeface tf;
	private TextView title;
	private Button nextLevelButton;
	private Button menuButton;

	private TextView scoreLabel;
	private Button shareButton;
	private int score;
	private String shareSubject;
	private String shareText;
	private String shareQuestion;

	/**
	 * True while leaving on purpose or while the high-score activity is open; onPause then skips
	 * suspending the game thread.
	 */
	private boolean finishing = false;
	/**
	 * Running value of the count-up; starts at 0 and grows by score/100 per tick.
	 */
	private float currentNumber;
	/**
	 * Milliseconds between count-up ticks.
	 */
	private int delay = 2;
	/**
	 * Created with the activity on the main thread, so incrementer runs there and may update
	 * views.
	 */
	private Handler handler = new Handler();

	private String scoreLabelString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_complete_layout);
		initializeButtons();
	}

	private void initializeButtons(){
		getDisplaySize();

		tf = Typeface.createFromAsset(getAssets(),"fonts/vogue_bold.ttf");

		layout = findViewById(R.id.level_complete_parent);

		title = findViewById(R.id.title_level_completed);
		title.setTypeface(tf);
		title.setTextColor(Color.BLACK);

		this.scoreLabelString = getString(R.string.score_label);
		scoreLabel = findViewById(R.id.score_text_view);
		scoreLabel.setText(scoreLabelString +" 0");
		scoreLabel.setTextColor(Color.parseColor("#89dd0f"));
		
		shareButton = findViewById(R.id.share);
		shareButton.setTypeface(tf);
		shareButton.setOnClickListener(this);

		nextLevelButton = findViewById(R.id.next_level);
		nextLevelButton.setTypeface(tf);
		nextLevelButton.setOnClickListener(this);

		menuButton = findViewById(R.id.menu);
		menuButton.setTypeface(tf);
		menuButton.setOnClickListener(this);

		// Assigned before the task starts so the count-up has its target.
		score = getIntent().getExtras().getInt("HIGHSCORE");
		new DataLoaderTask().execute();
	}

	private void getDisplaySize(){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
	}

	/**
	 * Same sizing as the game-completed screen. The target width is screenWidth*ptg, or
	 * screenWidth with fitWidth. Wider images get that width and a height of
	 * imageHeight*screenWidth*ptg/imageWidth, while narrower ones keep their native size. Returns
	 * the target width.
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
		case R.id.next_level:
			// Guard so a second tap before the activity closes does not finish again.
			if(!finishing){
				this.setResult(1);
				finishing = true;
				finish();
			}
			break;
		case R.id.share:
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
			// Uses ": " after the canvas label, unlike the game-completed screen's single space.
			sharingIntent.putExtra(Intent.EXTRA_TEXT, scoreLabelCanvas +": "+ getIntent().getExtras().getInt("HIGHSCORE") + shareText);
			startActivity(Intent.createChooser(sharingIntent, shareQuestion));
			break;
		case R.id.menu:
			DatabaseHelper dHelper = new DatabaseHelper(getApplicationContext());
			// The high-score check uses the game thread's total plus level score, not the
			// HIGHSCORE extra shown on screen.
			boolean status = dHelper.checkIfHighscore(MemoryBubblesActivity.getThread().getTotalScore() + MemoryBubblesActivity.getThread().getLevelScore());
			if(status){
				final Dialog dialog = new Dialog(LevelCompleteDialog.this);
				// Transparent window background and no title so only the warning layout is drawn.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.warning_dialog_layout);

				Button exitButton = dialog.findViewById(R.id.exit_warning_layout);
				exitButton.setTypeface(tf);
				TextView title= dialog.findViewById(R.id.title_warning);
				title.setTypeface(tf);
				TextView descr= dialog.findViewById(R.id.descr_warning);
				descr.setTypeface(tf);
				exitButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						dialog.dismiss();
						// Exit skips saving: the game thread is unsuspended and result 2 is
						// returned, as in the no-high-score branch.
						MemoryBubblesActivity.getThread().setThreadSuspended(false);
						LevelCompleteDialog.this.setResult(2);
						LevelCompleteDialog.this.finish();
					}
				});
				Button submitButton = dialog.findViewById(R.id.save_warning_dialog);
				submitButton.setTypeface(tf);
				submitButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						Intent intent = new Intent(getApplicationContext(), NewHighscoreDialog.class);
						intent.putExtra("HIGHSCORE", MemoryBubblesActivity.getThread().getTotalScore() + MemoryBubblesActivity.getThread().getLevelScore());
						// Request code 3. onActivityResult treats result 5 from it as saved and
						// returns 2 to the caller. finishing is set so the pause caused by the
						// high-score activity does not suspend the game thread.
						finishing = true;
						startActivityForResult(intent, 3);
						SoundHelper.setDoNotPausePlayer(true);
						dialog.dismiss();
					}
				});
				dialog.show();
			}else{
				// Not a high score: go straight back to the menu with result 2.
				MemoryBubblesActivity.getThread().setThreadSuspended(false);
				this.setResult(2);
				finishing = true;
				finish();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled high-score activity leaves the screen open, so its buttons work again.
		if(resultCode == RESULT_CANCELED){
			Log.d("MEMORY_BUBBLES", "SHARE INTENT HAS ENDED!");
			finishing = false;
		}
		if(requestCode == 3 && resultCode == 5 ){
			// Set before finish so the onPause that follows does not suspend the game thread.
			finishing = true;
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
			// Every focus gain, including the return from the share chooser or a cancelled
			// high-score screen, resumes drawing and clears pause and suspension.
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
		// Suspends only when the screen is covered while not finishing, such as by the share
		// chooser.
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

	@Override
	public void onBackPressed() {
	}

	/**
	 * Disables share in onPreExecute and starts the count-up from doInBackground. Then, on the
	 * main thread, it shows the full score, plays game_won and re-enables share.
	 */
	class DataLoaderTask extends AsyncTask<Void, Void, Void> {
		int min = 0;
		int max = 0;

		@Override
		protected void onPreExecute() {
			// max is read on the main thread before the background step runs.
			max = getIntent().getExtras().getInt("HIGHSCORE");
			if(shareButton != null)
				shareButton.setEnabled(false); 
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			scoreLabel.setText(scoreLabelString + " " + max);
			// A fresh player on each run, released on completion, or at once when soundOff is
			// true.
			MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.game_won);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					mp.release();
				}
			});
			SharedPreferences sharedPreferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			boolean soundOff = sharedPreferences.getBoolean("soundOff", false);
			if(!soundOff){
				mp.start();
			}else{
				mp.release();
			}
			if(shareButton != null)
				shareButton.setEnabled(true); 
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// animateText only posts work and returns, so onPostExecute runs without waiting for
			// the count-up, which may then overwrite the full-score text until it ends.
			animateText();
			return null;
		}
	}

	/**
	 * Resets the label to 0 on the UI thread, then restarts the incrementer. Removing pending
	 * callbacks first keeps two count-ups from running at once.
	 */
	public void animateText(){

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scoreLabel.setText(scoreLabelString + " 0");
			}
		});
		handler.removeCallbacks(incrementer);
		handler.postDelayed(incrementer, delay);
	}

	private Runnable incrementer = new Runnable() {

		@Override
		public void run() {
			// Adds one hundredth of the score per tick: for score 250 the label shows 2, 5, 7, 10
			// and so on.
			currentNumber += (score / 100.0f);

			scoreLabel.setText(scoreLabelString + " " + (int)currentNumber);

			// Stops once currentNumber reaches score, and the else branch then prints the exact
			// score, hiding float rounding, and plays the scale animation. A score of 0 ends on
			// the first tick.
			if (currentNumber < score) {
				handler.postDelayed(incrementer, delay);
			}else{
				scoreLabel.setText(scoreLabelString + " " + score);
				Animation scaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim);
				scoreLabel.startAnimation(scaleAnim);
			}
		}
	};
}
