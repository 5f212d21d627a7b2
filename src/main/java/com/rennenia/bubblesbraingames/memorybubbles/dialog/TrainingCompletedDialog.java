/*
 * Shows the training-completed dialog with two buttons that return result code 1 or 2 to the
 * caller and then finish. While the dialog is shown it drives the game thread from
 * MemoryBubblesActivity: gaining focus clears the thread's stop-drawing, pause and suspend flags,
 * and onPause sets them again unless the dialog is finishing. The finishing field tells closing
 * through a button or a cancelled started activity apart from being covered or sent to the
 * background. Music follows the stored "soundOff" setting as in the other dialogs.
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
import android.widget.TextView;

import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;
import com.rennenia.bubblesbraingames.memorybubbles.MemoryBubblesActivity;

public class TrainingCompletedDialog extends Activity implements View.OnClickListener {

    public static final String PREF_FILE_NAME = "PrefFile";

    private Button nextLevelButton;
    private Button menuButton;
    private Typeface tf;

    private TextView title;

    /**
     * getDisplaySize sets these; fitView scales against screenWidth, so it should only be called
     * after initializeButtons.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Never reset to false once set, so every later onPause leaves the game thread running.
     */
    private boolean finishing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_complete_dialog);
        initializeButtons();
    }

    private void initializeButtons() {

        getDisplaySize();

        tf = Typeface.createFromAsset(getAssets(), "fonts/vogue_bold.ttf");

        title = findViewById(R.id.title_training_completed);
        title.setTypeface(tf);

        title.setTextColor(Color.BLACK);

        nextLevelButton = findViewById(R.id.next_training);
        nextLevelButton.setTypeface(tf);
        nextLevelButton.setOnClickListener(this);

        menuButton = findViewById(R.id.training_menu);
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
     * Sizing works as in SettingsActivity.fitView. With a 1080-pixel screen, ptg 0.5 and a 300x100
     * drawable, 300 <= 540, so the view keeps 300x100 and 540 is returned.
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
            case R.id.next_training: {
                // The caller tells the buttons apart by these codes: 1 for this one and 2 for the
                // menu button.
                setResult(1);
                // Set before finish so that the onPause which follows does not suspend the game
                // thread.
                finishing = true;
                finish();
                break;
            }
            case R.id.training_menu: {
                setResult(2);
                finishing = true;
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // A cancelled result from a started activity also counts as finishing, so the next onPause
        // does not suspend the game thread.
        if (responseCode == RESULT_CANCELED) {
            Log.d("MEMORY_BUBBLES", "SHARE INTENT HAS ENDED!");
            finishing = true;
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (hasFocus) {
            SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
            boolean soundOff = preferences.getBoolean("soundOff", false);

            if (!soundOff) {
                SoundHelper.startPlayer(this);
            }
            SoundHelper.setDoNotPausePlayer(true);
            // Clears the same three flags that onPause sets, so the game thread draws and runs
            // again while this dialog has focus.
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
        // The thread is stopped only when the dialog is covered or backgrounded, not when a button
        // or cancelled result has closed it.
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
