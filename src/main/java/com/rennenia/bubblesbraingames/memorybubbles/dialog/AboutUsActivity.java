/*
 * Shows the about screen: a version label, a close button, a tappable web link and an email entry
 * that opens a mail chooser prefilled with app and device details. Music follows the window.
 * Gaining focus starts the SoundHelper player and sets its do-not-pause flag, while onPause clears
 * that flag and pauses the player. Starting and pausing are both skipped when the soundOff
 * preference is true.
 */
package com.rennenia.bubblesbraingames.memorybubbles.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;

public class AboutUsActivity extends Activity{

	/**
	 * Preferences file holding the soundOff flag; the game dialogs declare the same name.
	 */
	public static final String PREF_FILE_NAME = "PrefFile";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_layout);
		initializeButtons();
		SoundHelper.setDoNotPausePlayer(false);
	}

	private void initializeButtons() {
		String versionName = getString(R.string.app_version);
		try{
			// For versionName "1.2" and applib_version 7 this gives "v. 1.2.7"; any exception
			// keeps the app_version string read above.
			versionName = "v. " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "." + getResources().getInteger(R.integer.applib_version);
		}catch (Exception exc){
			exc.printStackTrace();
		}
		TextView versionTv = findViewById(R.id.about_version);
		versionTv.setText(versionName);
		
		TextView close = findViewById(R.id.about_us_close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView wwwExa = findViewById(R.id.about_www);
		wwwExa.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView emailExa = findViewById(R.id.about_email_exa);
		// Copy that the anonymous listener can capture, since versionName is reassigned in the try
		// block.
		final String finalVersionName = versionName;
		emailExa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.mail_addr)});
				// The body starts with two blank lines, then a separator and lines for the app
				// name with its version label, the Android release and the device model.
				intent.putExtra(Intent.EXTRA_TEXT, "\n\n"+"--------------------------------------------------"+"\n"+"APP: "+getString(R.string.app_name)+" "+finalVersionName+"\n"+"Version: "+Build.VERSION.RELEASE+"\n"+"Model: "+Build.MODEL);
				try {
					// If no app can take the intent, a long toast is shown instead.
					startActivity(Intent.createChooser(intent, ""));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(AboutUsActivity.this, "Brak aplikacji do wykonania żądania", Toast.LENGTH_LONG).show();
				}
			}
		});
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
		}
	}

	@Override
	protected void onPause() { 
		super.onPause();
		SoundHelper.setDoNotPausePlayer(false);
		SharedPreferences sharedPreferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		boolean soundOff = sharedPreferences.getBoolean("soundOff", false);
		if(!soundOff){
			SoundHelper.pausePlayer();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
