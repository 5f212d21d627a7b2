/*
 * Shows a purchase dialog and hands a buy tap to a BillingHelper built for the product id
 * revDomain + adBlock. onCreate binds the views, then creates the helper and starts its billing
 * service; onDestroy unbinds it before the activity is torn down. The close button finishes the
 * activity, and the back key does nothing. As in the other dialogs, the shared music player is
 * started on focus and paused in onPause when the stored sound setting is on.
 */
package com.rennenia.bubblesbraingames.memorybubbles.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenia.bubblesbraingames.R;
import com.rennenia.bubblesbraingames.SoundHelper;
import com.rennenia.bubblesbraingames.billing.BillingHelper;

public class ShopActivity extends Activity implements View.OnClickListener {

    public static final String PREF_FILE_NAME = "PrefFile";
    private RelativeLayout layout;
    private Button buyButton;
    private Button closeAppButton;
    private TextView title, descr;
    private int screenWidth, screenHeight;

    private ImageView adblocker;

    /**
     * Joined with adBlock in newBillingHelper to form the product id given to the helper.
     */
    private static String revDomain = "com.rennenia.bubblesbraingames.";
    private static String adBlock = "adblock";
    /**
     * Request code passed to the helper for the purchase flow.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;

    private BillingHelper billingHelper;

    /**
     * The billing of the ad-free purchase, as the shop and the menu both use it.
     */
    public static BillingHelper newBillingHelper(Activity activity) {
        // Each call builds a new helper tied to the given activity, with the same product id,
        // request code and preference file name.
        return new BillingHelper(activity, revDomain + adBlock, PURCHASE_REQUEST_CODE, "", PREF_FILE_NAME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_dialog_layout);
        initializeButtons();
        // onDestroy calls unbindFromGooglePlay on this field, so it must be set here before the
        // activity can be destroyed.
        billingHelper = newBillingHelper(this);
        billingHelper.initGooglePlayBillingService();
    }

    @Override
    protected void onDestroy() {
        billingHelper.unbindFromGooglePlay();
        super.onDestroy();
    }

    @Override
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.buy_dialog_close:
                finish();
                break;
            case R.id.buy_dialog_buy:
                billingHelper.launchPurchaseFlow();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting.
     * getActiveNetworkInfo returns null when there is no active network, which gives false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * The empty body swallows the back key, so the dialog is left through the close button.
     */
    @Override
    public void onBackPressed() {
    }

    private void initializeButtons() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/vogue_bold.ttf");

        buyButton = findViewById(R.id.buy_dialog_buy);
        buyButton.setTypeface(tf);
        buyButton.setOnClickListener(this);

        closeAppButton = findViewById(R.id.buy_dialog_close);
        closeAppButton.setOnClickListener(this);

        title = findViewById(R.id.buy_dialog_title);


        descr = findViewById(R.id.buy_dialog_description);


        title.setTypeface(tf);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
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
        // Clears the flag and pauses music before calling super, which is the reverse of the order
        // in SettingsActivity.onPause.
        SoundHelper.setDoNotPausePlayer(false);
        SharedPreferences preferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        boolean soundOff = preferences.getBoolean("soundOff", false);

        if (!soundOff) {
            SoundHelper.pausePlayer();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
