/*
 * Tracks whether the remove-ads in-app item is owned, stored as the boolean "app_purchased" in the
 * SharedPreferences file named by prefsName, and checks it against the store through IabHelper.
 * The caller builds it with an Activity context and then calls initGooglePlayBillingService, which
 * creates the IabHelper. When setup succeeds, it queries the inventory for the remove-ads SKU, and
 * queryFinishedListener saves true if the item is owned. launchPurchaseFlow uses the same helper,
 * and purchaseFinishedListener saves true on a successful purchase of that SKU.
 * unbindFromGooglePlay releases the helper, and initAds and removeAds find and hide the banner
 * view.
 */
package com.rennenia.bubblesbraingames.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.rennenia.bubblesbraingames.utils.IabHelper;
import com.rennenia.bubblesbraingames.utils.IabResult;
import com.rennenia.bubblesbraingames.utils.Inventory;
import com.rennenia.bubblesbraingames.utils.Purchase;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {

    private final String TAG = "MEMORY_BUBBLES";
    private View view;
    private Context context;
    /**
     * Preference key read and written only by checkIfFirstLaunch, in the same prefs file as
     * "app_purchased".
     */
    private static final String PREFS_FIRST_LAUNCH = "first_launch";
    private IabHelper iabHelper;
    private String skuRemoveAds;
    private String publicKey;
    private int marketRequest;
    private String prefsName;
    /**
     * Static, so it is shared by every instance: the constructor resets it to true, a failed setup
     * sets it to false, and unbindFromGooglePlay reads it to decide whether dispose is called.
     */
    private static boolean isSetup = true;


    /**
     * Set to true only after a successful inventory query; nothing in this class sets it back to
     * false.
     */
    public static boolean isQueryInventoryFinished = false;

    public BillingHelper(Context context, String skuRemoveAds, int marketRequest, String publicKey, String prefsName) {

        Log.d(TAG, "Initializating billing helper");
        isSetup = true;
        this.context = context;
        this.skuRemoveAds = skuRemoveAds;
        this.marketRequest = marketRequest;
        this.publicKey = publicKey;
        this.prefsName = prefsName;
    }


    public View initAds(int resourceIDBanner) {

        Log.d(TAG, "initializating ads");
        // The context must be an Activity, or the cast throws ClassCastException; findViewById
        // gives null when the layout has no view with this id.
        view = ((Activity) context).findViewById(resourceIDBanner);
        return view;
    }

    public void removeAds(View view) {

        Log.d(TAG, "Should remove ads");
        view.setVisibility(View.GONE);

    }

    public boolean checkIfAppPurchased() {

        boolean purchased = false;

        // A missing key reads as false, so a fresh install counts as not purchased.
        if (context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("app_purchased", false)) {
            Log.d(TAG, "App purchased");
            purchased = true;
        } else {
            Log.d(TAG, "App not purchased");
        }

        return purchased;
    }

    public void savePurchaseState(boolean purchase) {

        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        if (purchase) {

            edit.putBoolean("app_purchased", true);

            Log.d(TAG, "saving app purchased");

        } else {
            edit.putBoolean("app_purchased", false);

            Log.d(TAG, "saving app not purchased");
        }

        // commit writes synchronously, so checkIfAppPurchased sees the new value as soon as this
        // returns.
        edit.commit();
    }

    private boolean checkIfFirstLaunch() {

        boolean firstLaunch = true;

        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // A missing key reads as true, and true is at once replaced by false, so only the first
        // call on a given prefs file returns true.
        if (prefs.getBoolean(PREFS_FIRST_LAUNCH, true)) {

            Log.d(TAG, "application first launch");
            editor.putBoolean(PREFS_FIRST_LAUNCH, false);
            editor.commit();

        } else {

            Log.d(TAG, "application not first launch");
            firstLaunch = false;
        }

        return firstLaunch;
    }

    public void initGooglePlayBillingService() {

        Log.d(TAG, "initGooglePlayBillingService()");
        // A new helper is created on each call; launchPurchaseFlow and unbindFromGooglePlay both
        // use this field, so this must run first.
        iabHelper = new IabHelper(context, publicKey);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    // With isSetup false, unbindFromGooglePlay skips dispose and only clears the
                    // field.
                    isSetup = false;
                } else {
                    // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(TAG, "checkIfFirstLaunch() true");
                    // The remove-ads SKU is passed as an extra SKU so the query returns its
                    // details along with owned purchases.
                    List<String> additionalSkuList = new ArrayList<String>();
                    additionalSkuList.add(skuRemoveAds);
                    iabHelper.queryInventoryAsync(true, additionalSkuList,
                            queryFinishedListener);
                }
            }
        });
    }

    public void launchPurchaseFlow() {

        // The context is cast to Activity here as well, and the purchase result goes to
        // purchaseFinishedListener.
        iabHelper.launchPurchaseFlow((Activity)context, skuRemoveAds, marketRequest,
                purchaseFinishedListener, "kjghuig");
    }

    /**
     * This listener can only store true: if the item is not owned, an earlier stored true is left
     * as it is. A failed query leaves isQueryInventoryFinished false.
     */
    IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                Log.d(TAG, "query inventory failed");
            } else {
                if (inventory.hasPurchase(skuRemoveAds)) {
                    Log.d(TAG, "query inventory has purchase");
                    savePurchaseState(true);
                } else {
                    Log.d(TAG, "Don't have item");
                }
                isQueryInventoryFinished = true;
                Log.d(TAG, "query inventory finished");

            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Log.d(TAG, "Error while purchasing");
            } else if (purchase.getSku().equals(skuRemoveAds)) {

                savePurchaseState(true);

                Log.d(TAG, "The item is successfully purchased");

            } else {
                Log.d(TAG, "query inventory failed");
            }
        }
    };

    public void unbindFromGooglePlay() {
        if (iabHelper != null && isSetup) {
            iabHelper.dispose();
        }
        // The field is cleared even when dispose was skipped, so a later purchase flow needs
        // initGooglePlayBillingService again.
        iabHelper = null;
    }
}
