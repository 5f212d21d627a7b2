/*
 * Shows a settings screen with two toggles, music and vibration, each stored as a boolean under
 * "soundOff" and "vibesOff" in the private preference file "PrefFile". On creation it binds the
 * views, applies the custom font and picks each toggle's on or off drawable from the stored
 * values. A click on either the icon or its surrounding row flips the stored value, swaps the
 * drawable and commits it, and a music toggle also starts or pauses the shared SoundHelper player
 * at once. Gaining window focus starts that player and sets the do-not-pause flag, and onPause
 * clears the flag and pauses the player.
 */
package com.rennenia.bubblesbraingames.memorybubbles.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;

public class SettingsActivity extends Activity implements View.OnClickListener {

    /**
     * The other dialogs read the same file name, so the keys written here are the ones they check
     * before playing music.
     */
    public static final String PREF_FILE_NAME = "PrefFile";
    private RelativeLayout layout;
    private TextView title, vibrations, music;
    private ImageButton soundsOnOffButton, vibesOnOffButton;
    private SharedPreferences preferences;

    private ImageButton closeButton;
    private LinearLayout vibesOnOffLayout;
    private LinearLayout soundsOnOffLayout;

    /**
     * getDisplaySize fills these before any sizing, and fitView scales against screenWidth only.
     */
    private int screenWidth, screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        initializeButtons();
    }

    private void initializeButtons() {
        // Must run before fitView is used; otherwise screenWidth is still 0, and an 800x400
        // drawable would be given a width and height of 0.
        getDisplaySize();
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/vogue_bold.ttf");

        layout = findViewById(R.id.settings_layout_parent);

        title = findViewById(R.id.title_settings_text_view);
        vibrations = findViewById(R.id.vibes_off_text_view);
        music = findViewById(R.id.music_off_text_view);

        title.setTypeface(tf);
        vibrations.setTypeface(tf);
        music.setTypeface(tf);

        soundsOnOffButton = findViewById(R.id.sound_off_button);
        vibesOnOffButton = findViewById(R.id.vibes_off_button);
        soundsOnOffButton.setOnClickListener(this);
        vibesOnOffButton.setOnClickListener(this);

        closeButton = findViewById(R.id.settings_close_button);
        closeButton.setOnClickListener(this);

        vibesOnOffLayout = findViewById(R.id.vibes_off_layout);
        vibesOnOffLayout.setOnClickListener(this);
        soundsOnOffLayout = findViewById(R.id.soundss_off_layout);
        soundsOnOffLayout.setOnClickListener(this);

        preferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        // Both flags default to false, so with nothing stored the screen shows music and vibration
        // as on.
        boolean soundOff = preferences.getBoolean("soundOff", false);
        boolean vibesOff = preferences.getBoolean("vibesOff", false);

        if (soundOff) {
            soundsOnOffButton.setBackgroundResource(R.drawable.music_off);
        } else {
            soundsOnOffButton.setBackgroundResource(R.drawable.music_on);
        }

        if (vibesOff) {
            vibesOnOffButton.setBackgroundResource(R.drawable.vibes_off);
        } else {
            vibesOnOffButton.setBackgroundResource(R.drawable.vibes_on);
        }
    }

    /**
     * Reads the default display's size in pixels into screenWidth and screenHeight, replacing any
     * earlier values.
     */
    private void getDisplaySize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    /**
     * Sizes view from the pixel bounds of drawable id, decoding only the header
     * (inJustDecodeBounds) so no bitmap is allocated. The target width is ptg of the screen width,
     * or the full screen width when heightOnly is set. A drawable no wider than the target keeps
     * its natural size; a wider one is set to the target width with its height scaled by ptg of
     * the screen width. The target width is returned whichever branch ran.
     */
    public int fitView(View view, double ptg, int id, boolean heightOnly, boolean customPTG) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(getResources(), id, opt);

        int width = opt.outWidth;
        int height = opt.outHeight;
        double aspect = screenWidth * ptg / width;
        // The compound assignment truncates to int: with screenWidth 1080, ptg 0.5 and an 800x400
        // drawable, aspect is 0.675 and height becomes 270.
        height *= aspect;

        if (!heightOnly) {
            width = (int) (screenWidth * ptg);
        } else {
            width = screenWidth;
        }

        // Continuing the example, 800 > 540, so the view gets 540x270; a 400x200 drawable would
        // keep 400x200 because 400 <= 540.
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

    /**
     * Sets only the margins not passed as -1 and leaves the others as they are. The view's layout
     * params must be RelativeLayout.LayoutParams, or the cast throws ClassCastException.
     */
    private void addMargins(View view, int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (bottom != -1) {
            layoutParams.bottomMargin = bottom;
        }
        if (top != -1) {
            layoutParams.topMargin = top;
        }
        if (left != -1) {
            layoutParams.leftMargin = left;
        }
        if (right != -1) {
            layoutParams.rightMargin = right;
        }
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // Both values are read again on every click rather than cached, so each tap flips whatever
        // is currently stored.
        boolean soundOff = preferences.getBoolean("soundOff", false);
        boolean vibesOff = preferences.getBoolean("vibesOff", false);
        SharedPreferences.Editor editor;
        // The icon and its row are handled by identical cases, so tapping either one performs the
        // same toggle for that setting.
        switch (view.getId()) {
            case R.id.settings_close_button:
                finish();
                break;
            case R.id.vibes_off_button:
                if (vibesOff) {
                    vibesOnOffButton.setBackgroundResource(R.drawable.vibes_on);
                    editor = preferences.edit();
                    editor.putBoolean("vibesOff", false);
                    // commit writes synchronously, so the new value is already stored when the
                    // next click or another screen reads it.
                    editor.commit();
                } else {
                    vibesOnOffButton.setBackgroundResource(R.drawable.vibes_off);
                    editor = preferences.edit();
                    editor.putBoolean("vibesOff", true);
                    editor.commit();
                }
                break;
            case R.id.sound_off_button:
                if (soundOff) {
                    // The do-not-pause flag is cleared around the player call and then set back to
                    // true, the value onWindowFocusChanged keeps while this screen has focus.
                    SoundHelper.setDoNotPausePlayer(false);
                    SoundHelper.startPlayer(this);
                    SoundHelper.setDoNotPausePlayer(true);
                    soundsOnOffButton.setBackgroundResource(R.drawable.music_on);
                    editor = preferences.edit();
                    editor.putBoolean("soundOff", false);
                    editor.commit();
                } else {
                    SoundHelper.setDoNotPausePlayer(false);
                    SoundHelper.pausePlayer();
                    SoundHelper.setDoNotPausePlayer(true);
                    soundsOnOffButton.setBackgroundResource(R.drawable.music_off);
                    editor = preferences.edit();
                    editor.putBoolean("soundOff", true);
                    editor.commit();
                }
                break;
            case R.id.vibes_off_layout:
                if (vibesOff) {
                    vibesOnOffButton.setBackgroundResource(R.drawable.vibes_on);
                    editor = preferences.edit();
                    editor.putBoolean("vibesOff", false);
                    editor.commit();
                } else {
                    vibesOnOffButton.setBackgroundResource(R.drawable.vibes_off);
                    editor = preferences.edit();
                    editor.putBoolean("vibesOff", true);
                    editor.commit();
                }
                break;
            case R.id.soundss_off_layout:
                if (soundOff) {
                    SoundHelper.setDoNotPausePlayer(false);
                    SoundHelper.startPlayer(this);
                    SoundHelper.setDoNotPausePlayer(true);
                    soundsOnOffButton.setBackgroundResource(R.drawable.music_on);
                    editor = preferences.edit();
                    editor.putBoolean("soundOff", false);
                    editor.commit();
                } else {
                    SoundHelper.setDoNotPausePlayer(false);
                    SoundHelper.pausePlayer();
                    SoundHelper.setDoNotPausePlayer(true);
                    soundsOnOffButton.setBackgroundResource(R.drawable.music_off);
                    editor = preferences.edit();
                    editor.putBoolean("soundOff", true);
                    editor.commit();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs every time the window regains focus, including the first show. The player is
        // started only when the stored setting has music on.
        if (hasFocus) {
            SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
            boolean soundOff = preferences.getBoolean("soundOff", false);

            if (!soundOff) {
                SoundHelper.startPlayer(this);
            }
            SoundHelper.setDoNotPausePlayer(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the flag set on focus; the player is paused only when music is on, mirroring the
        // start in onWindowFocusChanged.
        SoundHelper.setDoNotPausePlayer(false);
        SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        boolean soundOff = preferences.getBoolean("soundOff", false);

        if (!soundOff) {
            SoundHelper.pausePlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
