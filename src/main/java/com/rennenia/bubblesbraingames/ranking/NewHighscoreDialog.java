/*
 * Screen where the player types a name for a score passed in the launching intent's extras under
 * "HIGHSCORE". The score is shown, the title texts use a bold font from assets, and submitting
 * stores the name and score through the shared MainActivity.dbHelper. The caller then gets result
 * code 5 and the screen closes. Sound is started in onResume and paused in onPause unless the
 * "soundOff" preference is true.
 */
package com.rennenia.bubblesbraingames.ranking;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rennenia.bubblesbraingames.MainActivity;
import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;

public class NewHighscoreDialog extends Activity implements OnClickListener {
	private Button submitButton;
	private TextView title, descr, highscore;
	private EditText name;
	public static final String PREF_FILE_NAME = "PrefFile";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_highscore_layout);
		initializeButtons();

	}

	private void initializeButtons() {
		Typeface tf = Typeface.createFromAsset(this.getAssets(),
				"fonts/vogue_bold.ttf");
		// The launching intent must carry extras, because getExtras returns null when there are
		// none. A missing "HIGHSCORE" key reads as 0.
		Bundle b = this.getIntent().getExtras();

		title = findViewById(R.id.new_highscore_title);
		descr = findViewById(R.id.new_highscore_description);
		highscore = findViewById(R.id.new_highscore_value);
		title.setTypeface(tf);
		descr.setTypeface(tf);
		highscore.setText("" + b.getInt("HIGHSCORE"));

		name = findViewById(R.id.new_highscore_name);
		submitButton = findViewById(R.id.new_highscore_submit);
		submitButton.setOnClickListener(this);
		submitButton.setTypeface(tf);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.new_highscore_submit:
			Bundle b = this.getIntent().getExtras();
			// The text is stored as typed, so an empty name is saved as an empty string.
			MainActivity.dbHelper.insertNewHighscore(name.getText().toString(),
					b.getInt("HIGHSCORE"));
			// The caller receives 5 as the result code in onActivityResult before this screen
			// closes.
			this.setResult(5);
			this.finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SoundHelper.setDoNotPausePlayer(false);
		SharedPreferences sharedPrefs = getSharedPreferences(PREF_FILE_NAME,
				MODE_PRIVATE);
		boolean soundOff = sharedPrefs.getBoolean("soundOff", false);
		if (!soundOff) {
			SoundHelper.pausePlayer();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPrefs = getSharedPreferences(PREF_FILE_NAME,
				MODE_PRIVATE);
		boolean soundOff = sharedPrefs.getBoolean("soundOff", false);
		if (!soundOff) {
			SoundHelper.startPlayer(this);
		}
		// Set after starting the player and cleared in onPause before pausing, the same pairing
		// the other screens use.
		SoundHelper.setDoNotPausePlayer(true);
	}

}
