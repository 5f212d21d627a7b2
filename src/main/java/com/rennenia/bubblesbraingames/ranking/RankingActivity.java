/*
 * Lists the top ten scores read through MainActivity.dbHelper, ranked by the adapter from their
 * sorted order. A reset button deletes every stored score and rebuilds the list from the emptied
 * table. The title and button use a bold font loaded from assets. Sound follows the "soundOff"
 * preference, starting in onResume and pausing in onPause with the same flag handling as the other
 * screens.
 */
package com.rennenia.bubblesbraingames.ranking;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenia.bubblesbraingames.MainActivity;
import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;

import java.util.ArrayList;

public class RankingActivity extends Activity implements OnClickListener{
	
	private TextView title;
	private ListView highscores;
	private Button clearHighscores;
	public static final String PREF_FILE_NAME = "PrefFile";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking_layout);
		initializeElements();
		
	}
	
	private void initializeElements() {
		
		title = findViewById(R.id.highscores_title);
		title.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/vogue_bold.ttf"));
		
		highscores = findViewById(R.id.highscores_list);
		
		clearHighscores = findViewById(R.id.highscores_reset_button);
		clearHighscores.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/vogue_bold.ttf"));
		clearHighscores.setOnClickListener(this);
		
		// The list comes back sorted by value with the highest first, so its first ten entries are
		// the top ten.
		ArrayList<Highscore> highscoresList = MainActivity.dbHelper.getHighscores();
		
		ArrayList<Highscore> tenHighscores = new ArrayList<Highscore>();
		
		Log.d("MEMORY_BUBBLES", "item: " + highscoresList.size());
			// Example: with 14 stored rows, entries 0 to 9 are copied; with 3 rows, all three are
			// copied.
			if(highscoresList.size() >= 10){
				for(int i = 0; i < 10; i++){
					tenHighscores.add(highscoresList.get(i));
				}
			}else{
				for(int i = 0; i < highscoresList.size(); i++){
					tenHighscores.add(highscoresList.get(i));
				}
			}
			
			for(Highscore high : tenHighscores){
			Log.d("MEMORY_BUBBLES", "item: " + high.getName() + " : " + high.getValue());
			}
		
		// The adapter numbers rows by position, so the copied order sets the displayed ranks.
		HighscoresAdapter adapter = new HighscoresAdapter(this, R.layout.highscore_list_item, tenHighscores);
		highscores.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.highscores_reset_button:
			// Every row is deleted first, so the reload that follows returns an empty list.
			MainActivity.dbHelper.clearHighscores();
			ArrayList<Highscore> highscores = MainActivity.dbHelper.getHighscores();
			if(highscores.size() > 10){
				for(int i = 10; i <= highscores.size(); i++){
					highscores.remove(i);
				}
			}
			for(Highscore high : highscores){
				Log.d("MEMORY_BUBBLES", "item: " + high.getName() + " : " + high.getValue());
			}
			// A new adapter replaces the old one rather than updating it, so the list view redraws
			// from the reloaded data.
			HighscoresAdapter adapter = new HighscoresAdapter(this, R.layout.highscore_list_item, highscores);
			this.highscores.setAdapter(adapter);
			break;
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The flag is cleared before the player is paused, matching the order used in the other
		// screens.
		SoundHelper.setDoNotPausePlayer(false);
		SharedPreferences sharedPrefs = getSharedPreferences(
                PREF_FILE_NAME, MODE_PRIVATE);
		boolean soundOff = sharedPrefs.getBoolean("soundOff", false);
    	if(!soundOff){
    		SoundHelper.pausePlayer();
    	}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPrefs = getSharedPreferences(
                PREF_FILE_NAME, MODE_PRIVATE);
		boolean soundOff = sharedPrefs.getBoolean("soundOff", false);
    	// A missing "soundOff" key reads as false, so sound starts unless the player turned it
    	// off.
    	if(!soundOff){
    		SoundHelper.startPlayer(this);
    	}
    	SoundHelper.setDoNotPausePlayer(true);
	}

}
