/*
 * Runs the main menu. On create it makes the shared DatabaseHelper, scales the two game images to
 * the screen, wires six buttons to their screens and starts the billing helper; Play and Training
 * open the same game and differ only in the TRAINING_MODE extra. Leaving goes through a rating or
 * other-apps screen started for a result, and only result 2 from it finishes the menu. Music
 * starts when the window gains focus and pauses in onPause, with SoundHelper's handover flag set
 * in between. The ad banner is removed on every resume once the app counts as purchased.
 */
package com.rennenia.bubblesbraingames;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.rennenia.bubblesbraingames.billing.BillingHelper;
import com.rennenia.bubblesbraingames.memorybubbles.MemoryBubblesActivity;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.AboutUsActivity;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.OtherAppsActivity;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.RateAppActivity;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.SettingsActivity;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.ShopActivity;
import com.rennenia.bubblesbraingames.ranking.DatabaseHelper;
import com.rennenia.bubblesbraingames.ranking.RankingActivity;

/**
 * Main menu and the app's launcher. Back asks for a rating until the player has rated or said no,
 * then offers the other apps; result 2 from either screen closes the app.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	public static final String PREF_FILE_NAME = "PrefFile";
	private static final int LEAVE_REQUEST_CODE = 1;

	/**
	 * Static, so other screens read the same helper and images; each onCreate replaces them with
	 * new ones.
	 */
	public static DatabaseHelper dbHelper;
	public static Bitmap backgroundImage;
	public static Bitmap topImage;

	private BillingHelper billingHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		dbHelper = new DatabaseHelper(this);
		loadImages();
		for (int id : new int[] { R.id.play_button, R.id.training_button, R.id.ranking_button,
				R.id.settings_button, R.id.shop_button, R.id.about_button }) {
			findViewById(id).setOnClickListener(this);
		}
		billingHelper = ShopActivity.newBillingHelper(this);
		billingHelper.initGooglePlayBillingService();
	}

	/**
	 * The game's background fills the screen, and the bar over its top keeps its aspect at the
	 * screen's width.
	 */
	private void loadImages() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.game_bg);
		// Both sides are stretched to the screen, so the image's aspect follows the screen's
		// shape.
		backgroundImage = Bitmap.createScaledBitmap(background, metrics.widthPixels, metrics.heightPixels, true);
		Bitmap top = BitmapFactory.decodeResource(getResources(), R.drawable.top_bar);
		// The height keeps the bar's aspect: a 480×60 bar on a 320-pixel-wide screen gets 60 * 320
		// / 480 = 40. Multiplying first keeps integer division from dropping the fraction early.
		topImage = Bitmap.createScaledBitmap(top, metrics.widthPixels,
				top.getHeight() * metrics.widthPixels / top.getWidth(), true);
	}

	@Override
	public void onClick(View button) {
		switch (button.getId()) {
		case R.id.play_button:
			startGame(false);
			break;
		case R.id.training_button:
			startGame(true);
			break;
		case R.id.ranking_button:
			startActivity(new Intent(this, RankingActivity.class));
			break;
		case R.id.settings_button:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.shop_button:
			startActivity(new Intent(this, ShopActivity.class));
			break;
		case R.id.about_button:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		}
	}

	private void startGame(boolean trainingMode) {
		Intent intent = new Intent(this, MemoryBubblesActivity.class);
		intent.putExtra("TRAINING_MODE", trainingMode);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		if (!preferences.getBoolean("isRated", false) && !preferences.getBoolean("noClicked", false)) {
			// Both leaving screens use the same request code, so onActivityResult treats their
			// results alike.
			startActivityForResult(new Intent(this, RateAppActivity.class), LEAVE_REQUEST_CODE);
		} else {
			startActivityForResult(new Intent(this, OtherAppsActivity.class), LEAVE_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, including a cancelled screen, leaves the menu open.
		if (requestCode == LEAVE_REQUEST_CODE && resultCode == 2) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check runs on each resume, so a purchase made in the shop removes the banner when
		// the menu comes back.
		if (billingHelper.checkIfAppPurchased()) {
			billingHelper.removeAds(billingHelper.initAds(R.id.advert_main));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
			if (!preferences.getBoolean("soundOff", false)) {
				SoundHelper.startPlayer(this);
			}
			// The flag is set even when music is off, and until this activity's onPause clears it,
			// pausePlayer calls do nothing.
			SoundHelper.setDoNotPausePlayer(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This must come before pausePlayer, which does nothing while the flag is set; otherwise
		// the flag set at focus would keep the menu from ever pausing the music.
		SoundHelper.setDoNotPausePlayer(false);
		SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		if (!preferences.getBoolean("soundOff", false)) {
			SoundHelper.pausePlayer();
		}
	}

	@Override
	protected void onDestroy() {
		// The billing helper is unbound before the activity is torn down.
		billingHelper.unbindFromGooglePlay();
		super.onDestroy();
	}
}
