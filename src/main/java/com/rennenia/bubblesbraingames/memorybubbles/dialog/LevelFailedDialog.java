/*
 * Shows the failure screen over the running game. It counts the score from the "HIGHSCORE" extra
 * up from zero on the label and plays a failure sound. It offers restart and menu buttons, plus a
 * save button when the score qualifies, which opens the highscore entry screen. While this screen
 * has focus, the shared game thread from MemoryBubblesActivity is released; on pause it is
 * suspended, unless a button has already chosen to finish. Leaving always returns a result code to
 * the caller.
 */
package com.rennenia.bubblesbraingames.memorybubbles.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;
import com.rennenia.bubblesbraingames.memorybubbles.MemoryBubblesActivity;
import com.rennenia.bubblesbraingames.ranking.DatabaseHelper;
import com.rennenia.bubblesbraingames.ranking.NewHighscoreDialog;

public class LevelFailedDialog extends Activity implements View.OnClickListener {
	
	public static final String PREF_FILE_NAME = "PrefFile";
	private RelativeLayout layout;
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int score;
	private Typeface tf;
	private String publisher = "Sample+Publisher";
	
	private TextView scoreLabel;
	private Button restart_game;
	private TextView title;
	private Button menuButton;
	private String scoreLabelString;
	private Button submitScoreButton;
	
	/**
	 * Set by restart and menu just before finish(), so the onPause that follows leaves the game
	 * thread running instead of suspending it for a screen that is closing.
	 */
	private boolean finishing = false;
	private String shareSubject;
	private String shareText;
	
	/**
	 * Running value of the count-up, advanced by score/100 per tick and cast to int only for
	 * display.
	 */
	private float currentNumber;
	
	/**
	 * Milliseconds between count-up ticks; with about 100 ticks the whole count takes at least
	 * about 0.2 s.
	 */
	private int delay = 2;
    /**
     * Built on the main thread when the activity is constructed, so runnables posted to it from
     * the background task still run on the main thread.
     */
    private Handler handler = new Handler();
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_failed_layout);
		initializeButtons();
	}
	
private void showNewHighscoreDialog() {
        	
    	Intent newHighscoreIntent = new Intent (this, NewHighscoreDialog.class);
    	// Forwards the same score this screen counts up; request code 101 is what onActivityResult
    	// checks to hide the save button.
    	newHighscoreIntent.putExtra("HIGHSCORE", getIntent().getExtras().getInt("HIGHSCORE"));
    	startActivityForResult(newHighscoreIntent, 101);
    	
    }

	
	private void initializeButtons() {
		
		getDisplaySize();
		
		tf = Typeface.createFromAsset(getAssets(),"fonts/vogue_bold.ttf");
		title = findViewById(R.id.title_level_failed);		
		title.setTypeface(tf);
		title.setTextColor(Color.BLACK);
		
		layout = findViewById(R.id.level_complete_parent);
		

		scoreLabelString = getString(R.string.score_label);
		scoreLabel = findViewById(R.id.score_text_view_failed);
		scoreLabel.setText(scoreLabelString + " 0");
		scoreLabel.setTextColor(Color.parseColor("#89dd0f"));
		
		restart_game = findViewById(R.id.restart_game);
		restart_game.setTypeface(tf);
		restart_game.setOnClickListener(this);
		
		menuButton = findViewById(R.id.menu_failed);
		menuButton.setTypeface(tf);
		menuButton.setOnClickListener(this);
		
		submitScoreButton = findViewById(R.id.save_score);
		submitScoreButton.setTypeface(tf);
		submitScoreButton.setOnClickListener(this);
		score = getIntent().getExtras().getInt("HIGHSCORE");
		DatabaseHelper df = new DatabaseHelper(getApplicationContext());
		// Qualification is checked on the thread's total plus level score, not on the "HIGHSCORE"
		// extra.
		boolean status = df.checkIfHighscore(MemoryBubblesActivity.getThread().getTotalScore() + MemoryBubblesActivity.getThread().getLevelScore());
		// The save button is hidden when that sum does not qualify or when the game is still on
		// level 1.
		if (!status || MemoryBubblesActivity.getThread().getLevelNumber() == 1) {
			submitScoreButton.setVisibility(View.GONE);
		}
		

		new ScoreIncrementingTask().execute();
	}
	
	private void getDisplaySize() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
	}
/**
 * Reads only the image bounds, then scales its height by screenWidth*ptg over the image width:
 * screen 1080, ptg 0.5, image 800x400 gives 540x270. With heightOnly the target width is the full
 * 1080, and since 800 <= 1080 the natural 800x400 is kept. The computed width is returned even
 * when the natural size is applied.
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
	public void onClick(View button) {
		switch (button.getId()) {
		case R.id.restart_game:
			// Result 4 asks the caller to restart and result 2 below asks for the menu; finishing
			// is set before finish() so onPause skips suspending.
			setResult(4);
			finishing = true;
			finish();
			break;
		case R.id.menu_failed:
			setResult(2);
			finishing = true;
			finish();
			break;
		case R.id.save_score:
			showNewHighscoreDialog();
			break;
			
		}
	}
	
	@Override
public void onBackPressed() {
    //nothing. No quit.
}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		// On each regain of focus, including the return from the highscore screen, music restarts
		// unless the saved soundOff flag is set, and the game thread is released so it keeps
		// drawing behind this screen.
		if (hasFocus) {
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			boolean soundOff = settings.getBoolean("soundOff", false);
			if (!soundOff)
				SoundHelper.startPlayer(this);
			// Keeps SoundHelper from pausing the music while this screen is up; onPause clears the
			// flag before pausing.
			SoundHelper.setDoNotPausePlayer(true);
			MemoryBubblesActivity.getThread().setStopDrawing(false);
			MemoryBubblesActivity.getThread().setPause(false);
			MemoryBubblesActivity.getThread().setThreadSuspended(false);
		}
		super.onWindowFocusChanged(hasFocus);
    }
	
	@Override
	protected void onPause() {
		SoundHelper.setDoNotPausePlayer(false);
		SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		boolean soundOff = settings.getBoolean("soundOff", false);
		if (!soundOff)
		SoundHelper.pausePlayer();
				
		if (!finishing)  {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any result from the highscore screen, saved or cancelled, hides the button, so it can be
		// opened only once from here.
		if (requestCode == 101) {
			submitScoreButton.setVisibility(View.GONE);

		} 
	}
	
	
	class ScoreIncrementingTask extends AsyncTask<Void, Void, Void> {
		
		int min = 0;
		int max = 0;
		
		@Override
		protected void onPreExecute() {
			max = getIntent().getExtras().getInt("HIGHSCORE");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs soon after animateText posts the first tick, so the text is overwritten by
			// the count-up until it ends on the same score.
			scoreLabel.setText(scoreLabelString + " " + max);
			// The player is released either when playback completes or at once when sound is off,
			// so each run frees the player it created.
			final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.game_failed);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					mp.release();			
				}
			});
			SharedPreferences settings = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			boolean soundOff = settings.getBoolean("soundOff", false);
			if (!soundOff)
				mp.start();
			else
				mp.release();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			animateText();
			return null;
		}
		
	}
	
	public void animateText() {
		// Called from the task's worker thread, so the label is touched only through runOnUiThread.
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
            // Each tick adds a hundredth of the score: for 250 the step is 2.5, so about 100 ticks
            // reach it. A score of 0 stops on the first tick.
            currentNumber += score / 100F;
            scoreLabel.setText(scoreLabelString + " " + (int)currentNumber);

            if (currentNumber < score) {
                handler.postDelayed(incrementer, delay);
            } else {
                // Float steps can overshoot the score, so the exact score is written before the
                // scale animation plays.
                scoreLabel.setText(scoreLabelString + " " + score);
                scoreLabel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim));
            }
        }
    };

}
