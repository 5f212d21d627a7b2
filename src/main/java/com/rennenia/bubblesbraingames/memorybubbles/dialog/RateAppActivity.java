/*
 * Shows a dialog asking the player to rate the game and stores the answer in "PrefFile": an int
 * "state" (NO 1, LATER 2, YES 3) plus the booleans "isRated" and "noClicked". "Rate" opens the
 * game's store page and keeps the dialog open until the store returns cancelled. "No" and "later"
 * close it at once with result 2, and the back key does nothing. Music follows the same focus and
 * pause handling as OtherAppsActivity. fitView sizes a view from the screen width and a drawable's
 * aspect ratio, using the width read by getDisplaySize.
 */
package com.rennenia.bubblesbraingames.memorybubbles.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;

public class RateAppActivity extends Activity implements View.OnClickListener {

    /**
     * Used both as the store request code and as the expected result code; 0 is also the value of
     * RESULT_CANCELED.
     */
    private static final int CLOSE_APP_CODE = 0;
    public static final String PREF_FILE_NAME = "PrefFile";
    private Button yesButton, noButton, laterButton;
    private TextView title, question;
    private int screenWidth, screenHeight;
    private SharedPreferences preferences;
    private String publisher = "Sample+Games";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.rate_dialog_layout);
        initializeButtons();

    }

    public void onClick(View button) {

        // Read again on every click; the field is not used outside onClick.
        preferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        Editor editor;
        // These codes exist only here, so any other reader of "state" must use the same numbers.
        int NONE = -1, NO = 1, LATER = 2, YES = 3;
        int state = NONE;
        switch (button.getId()) {

            case R.id.rate_dialog_rate:
                // The answer is saved before the store is opened, so it is recorded even when no
                // app can handle the link and only the toast appears.
                editor = preferences.edit();
                editor.putBoolean("isRated", true);
                editor.putInt("state", YES);
                editor.commit();
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse("market://details?id=com.samplegames.bubblesbraingames"));
                // Without an app that can open the store link, a toast is shown instead of the
                // dialog crashing.
                try {
                    this.startActivityForResult(myIntent, CLOSE_APP_CODE);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "Brak aplikacji do wykonania żądania", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.rate_dialog_no:
                editor = preferences.edit();
                editor.putInt("state", NO);
                // "noClicked" true records a refusal, which "later" clears again.
                editor.putBoolean("noClicked", true);
                editor.commit();
                setResult(2);
                finish();
                break;

            case R.id.rate_dialog_later:
                // "later" never downgrades a rating: a stored 3 stays 3, while a stored 1 or a
                // missing value (-1) becomes 2 with "noClicked" false.
                state = preferences.getInt("state", NONE);

                if (state != YES) {
                    editor = preferences.edit();
                    editor.putInt("state", LATER);
                    editor.putBoolean("noClicked", false);
                    editor.commit();
                }

                setResult(2);
                finish();
                break;
        }
    }

    private void initializeButtons() {

        // Must run before any fitView call, because fitView scales from screenWidth.
        getDisplaySize();
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/vogue_bold.ttf");

        title = findViewById(R.id.rate_dialog_title);
        title.setTypeface(tf);

        yesButton = findViewById(R.id.rate_dialog_rate);
        yesButton.setTypeface(tf);
        noButton = findViewById(R.id.rate_dialog_no);
        noButton.setTypeface(tf);
        laterButton = findViewById(R.id.rate_dialog_later);
        laterButton.setTypeface(tf);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a return with result 0 (cancelled) closes the dialog, with the same result 2 as
        // "no" and "later".
        if (requestCode == CLOSE_APP_CODE && resultCode == CLOSE_APP_CODE) {
            setResult(2);
            finish();
        }
    }

    /**
     * Sizes the view to scale times the screen width and keeps the drawable's aspect ratio,
     * reading only the bounds without loading pixels. Example: screenWidth 1080, scale 0.5 and a
     * 400x200 image give 540x270. With isWidth the width becomes 1080, but the height stays 270.
     * With isMain, an image narrower than the target (400 < 540) keeps its own size of 400x200.
     */
    public void fitView(final View view, final double scale, int id, boolean isWidth,
                        boolean isMain) {

        ViewGroup.LayoutParams params = view.getLayoutParams();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), id, opt);

        int w = opt.outWidth;
        int h = opt.outHeight;
        // scale is a double, so the product is computed in floating point before the division by
        // w, and the fraction is not lost to integer division.
        int height = (int) (screenWidth * scale / w * h);
        int width = (int) (screenWidth * scale);

        if (isWidth) {
            width = screenWidth;
        }

        if (opt.outWidth < width && isMain) {
            params.height = opt.outHeight;
            params.width = opt.outWidth;
        } else {
            params.height = height;
            params.width = width;
        }

        view.setLayoutParams(params);
    }


    private void getDisplaySize() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    @Override
    public void onBackPressed() {
        // Ignoring the back key means the dialog closes only through its buttons or a cancelled
        // return from the store.
        return;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            SharedPreferences prefs = this.getSharedPreferences(PREF_FILE_NAME,
                    Context.MODE_PRIVATE);

            boolean soundOff = prefs.getBoolean("soundOff", false);
            if (!soundOff)
                SoundHelper.startPlayer();
            // Set on focus and cleared in onPause, matching OtherAppsActivity.
            SoundHelper.setDoNotPausePlayer(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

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
