/*
 * Shows the training-failed dialog with three buttons that return result code 3, 4 or 2 to the
 * caller and then finish. While the dialog is shown it drives the game thread from
 * MemoryBubblesActivity: gaining focus clears the thread's stop-drawing, pause and suspend flags,
 * and onPause sets them again unless a button has marked the dialog as finishing. The back key is
 * ignored, so one of the buttons has to be chosen. Music starts on focus and pauses in onPause
 * when the stored "soundOff" setting is off.
 */
package com.rennenia.bubblesbraingames.memorybubbles.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;
import com.rennenia.bubblesbraingames.memorybubbles.MemoryBubblesActivity;

public class TrainingFailedDialog extends Activity implements View.OnClickListener {

    public static final String PREF_FILE_NAME = "PrefFile";
    private RelativeLayout layout;

    private Button restart_level;
    private Button restart_game;
    private Button menuButton;
    private TextView title, scoreLabel;

    private String publisher = "Sample+Studio";
    private String shareSubject;
    private String shareText;

    /**
     * getDisplaySize sets these in initializeButtons; fitView reads screenWidth.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Set only by the button handlers. Once true, onPause leaves the game thread running.
     */
    private boolean finishing = false;

    private Typeface tf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_failed_layout);
        initializeButtons();
    }

    private void initializeButtons() {
        getDisplaySize();

        tf = Typeface.createFromAsset(getAssets(), "fonts/vogue_bold.ttf");

        title = findViewById(R.id.training_title_failed);
        title.setTypeface(tf);
        title.setTextColor(Color.BLACK);

        restart_level = findViewById(R.id.training_restart_level);
        restart_level.setTypeface(tf);
        restart_level.setOnClickListener(this);

        restart_game = findViewById(R.id.training_restart_game);
        restart_game.setTypeface(tf);
        restart_game.setOnClickListener(this);

        menuButton = findViewById(R.id.training_menu_failed);
        menuButton.setTypeface(tf);
        menuButton.setOnClickListener(this);
    }

    private void getDisplaySize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    /**
     * Sizing works as in SettingsActivity.fitView. With a 1080-pixel screen, ptg 0.5, heightOnly
     * set and a 1200x600 drawable, height becomes 270 and the target width is 1080. Because 1200 >
     * 1080 the view gets 1080x270, a flatter shape than the drawable, and 1080 is returned.
     */
    public int fitView(View view, double ptg, int id, boolean heightOnly, boolean customPTG) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(), id, opt);

        int width = opt.outWidth;
        int height = opt.outHeight;
        double aspect = screenWidth * ptg / width;
        height *= aspect;

        if (!heightOnly) {
            width = (int) (screenWidth * ptg);
        } else {
            width = screenWidth;
        }

        if (opt.outWidth <= width) {
            params.height = opt.outHeight;
            params.width = opt.outWidth;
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
            case R.id.training_restart_level: {
                // Codes 3 and 4 are used only here; 2 matches the menu code in
                // TrainingCompletedDialog, so the caller can handle the menu the same way from
                // both dialogs.
                setResult(3);
                // Set before finish so that the onPause which follows does not suspend the game
                // thread.
                finishing = true;
                finish();
                break;
            }
            case R.id.training_restart_game: {
                setResult(4);
                finishing = true;
                finish();
                break;
            }
            case R.id.training_menu_failed: {
                setResult(2);
                finishing = true;
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The empty body swallows the back key.
     */
    @Override
    public void onBackPressed() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {

        if (hasFocus) {
            SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
            boolean soundOff = preferences.getBoolean("soundOff", false);

            if (!soundOff) {
                SoundHelper.startPlayer(this);
            }
            SoundHelper.setDoNotPausePlayer(true);
            // Clears the three flags that onPause sets, so the game thread draws and runs again
            // while this dialog has focus.
            MemoryBubblesActivity.getThread().setStopDrawing(false);
            MemoryBubblesActivity.getThread().setPause(false);
            MemoryBubblesActivity.getThread().setThreadSuspended(false);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        SoundHelper.setDoNotPausePlayer(false);
        SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        boolean soundOff = preferences.getBoolean("soundOff", false);

        if (!soundOff) {
            SoundHelper.pausePlayer();
        }
        // When the dialog is covered or backgrounded rather than closed by a button, the game
        // thread stops drawing, pauses and is suspended.
        if (!finishing) {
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
}
