/*
 * Shows a dialog-style Activity with links to other games, each opened as a market: URI in the
 * store app. It reports back to the Activity that started it: 2 for the "no" button or a cancelled
 * return from the store, and 5 for the back key. It shares the "soundOff" flag in "PrefFile" and
 * the static SoundHelper music player with the rest of the game. Focus gain restarts the music
 * unless sound is off, and onPause clears the doNotPausePlayer flag before pausing.
 */
package com.rennenia.bubblesbraingames.memorybubbles.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;

public class OtherAppsActivity extends Activity implements
		View.OnClickListener {

	/**
	 * RateAppActivity uses the same file name, so both dialogs read the same "soundOff" flag.
	 */
	public static final String PREF_FILE_NAME = "PrefFile";

	/**
	 * The plus sign encodes a space in the store search query.
	 */
	private String publisher = "Sample+Games";
	private Button yesButton, noButton, colorButton, memoryButton;
	private LinearLayout layoutMemory;
	private LinearLayout layoutColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_dialog_layout);
		initializeElements();

	}

	/**
	 * The six views all route to onClick; each icon and its container open the same store page, so
	 * a tap anywhere in a row has the same effect.
	 */
	private void initializeElements() {
		yesButton = findViewById(R.id.apps_dialog_yes_button);
		yesButton.setOnClickListener(this);
		noButton = findViewById(R.id.apps_dialog_no_button);
		noButton.setOnClickListener(this);
		memoryButton = findViewById(R.id.apps_dialog_memory_icon);
		memoryButton.setOnClickListener(this);
		colorButton = findViewById(R.id.apps_dialog_color_icon);
		colorButton.setOnClickListener(this);
		layoutMemory = findViewById(R.id.apps_dialog_memory_container);
		layoutMemory.setOnClickListener(this);
		layoutColor = findViewById(R.id.apps_dialog_color_container);
		layoutColor.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Without an app that can open the store link, a toast is shown instead of the dialog
		// crashing.
		try {
			switch (v.getId()) {
			case R.id.apps_dialog_yes_button:
				// launch google play
				Intent webBrowserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:" + publisher));
				// Request code 0 is what onActivityResult checks for when the store returns.
				startActivityForResult(webBrowserIntent, 0);
				break;
			case R.id.apps_dialog_no_button:
				// Result 2 lets the caller treat "no" the same as a cancelled return from the
				// store.
				setResult(2);
				finish();
				break;
			case R.id.apps_dialog_memory_icon:
				Intent myIntentForMemory = new Intent(Intent.ACTION_VIEW);
				myIntentForMemory.setData(Uri.parse("market://details?id=com.samplegames.memorygame"));
				startActivityForResult(myIntentForMemory, 0);
				break;

			case R.id.apps_dialog_color_icon:
				Intent myIntentForColor = new Intent(Intent.ACTION_VIEW);
				myIntentForColor.setData(Uri.parse("market://details?id=com.samplegames.colorup"));
				startActivityForResult(myIntentForColor, 0);
				break;
			case R.id.apps_dialog_memory_container:
				Intent myIntentForMemory1 = new Intent(Intent.ACTION_VIEW);
				myIntentForMemory1.setData(Uri.parse("market://details?id=com.samplegames.memorygame"));
				startActivityForResult(myIntentForMemory1, 0);
				break;

			case R.id.apps_dialog_color_container:
				Intent myIntentForColor1 = new Intent(Intent.ACTION_VIEW);
				myIntentForColor1.setData(Uri.parse("market://details?id=com.samplegames.colorup"));
				startActivityForResult(myIntentForColor1, 0);
				break;

			default:
				break;
			}
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "Brak aplikacji do wykonania żądania", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Result 5 lets the caller tell the back key apart from the "no" button.
		setResult(5);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 with RESULT_CANCELED on return from the store closes this dialog. It
		// reports 2, the same result as the "no" button.
		if (requestCode == 0 && resultCode == RESULT_CANCELED) {
			setResult(2);
			finish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// When focus returns, for example after the store closes, the music restarts unless sound
		// is off. doNotPausePlayer is set while the dialog has focus.
		if (hasFocus) {
			SharedPreferences prefs = this.getSharedPreferences(PREF_FILE_NAME,
					Context.MODE_PRIVATE);

			boolean soundOff = prefs.getBoolean("soundOff", false);
			if (!soundOff)
				SoundHelper.startPlayer();
			SoundHelper.setDoNotPausePlayer(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The flag is cleared before pausing, so leaving the dialog always ends with
		// doNotPausePlayer false.
		SoundHelper.setDoNotPausePlayer(false);
		SharedPreferences prefs = this.getSharedPreferences(PREF_FILE_NAME,
				Context.MODE_PRIVATE);
		boolean soundOff = prefs.getBoolean("soundOff", false);
		if (!soundOff)
			SoundHelper.pausePlayer();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
