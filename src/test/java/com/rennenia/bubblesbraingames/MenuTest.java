/*
 * Robolectric tests of the menu and the screens it leads to. Each test builds the screens itself,
 * drives them by clicks or back presses, and reads the intents they start, the results they finish
 * with and the values they store in the shared preference file. Results reach the menu only
 * through AppHost.returnResult, so a test decides when a caller sees them. Preferences persist
 * between screens within a test, so later steps can check what earlier ones stored; the purchase
 * state is reset after each test.
 */
package com.rennenia.bubblesbraingames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.rennenia.bubblesbraingames.memorybubbles.MemoryBubblesActivity;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.AboutUsActivity;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.OtherAppsActivity;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.RateAppActivity;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.SettingsActivity;
import com.rennenia.bubblesbraingames.memorybubbles.dialog.ShopActivity;
import com.rennenia.bubblesbraingames.ranking.RankingActivity;
import com.rennenia.bubblesbraingames.utils.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.CanvasSurfaceView.class)
public class MenuTest {

	/**
	 * This is the item id that IabHelper.setPurchased marks as bought; the tests treat it as the
	 * item that removes the banner.
	 */
	private static final String AD_FREE = "com.rennenia.bubblesbraingames.adblock";

	@Before
	public void setUp() {
		// Any test may start the music, which needs MediaPlayer.create to return a player.
		AppHost.soundDevice();
	}

	@After
	public void tearDown() {
		// The purchase is cleared so that the next test starts with the banner shown.
		IabHelper.setPurchased(AD_FREE, false);
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, the same file the app opens as MainActivity.PREF_FILE_NAME.
		return RuntimeEnvironment.getApplication().getSharedPreferences("PrefFile", 0);
	}

	private static ActivityController<MainActivity> menu() {
		// Focus is given by hand, since the app starts its music only when its window gains focus.
		return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
	}

	private static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// This takes the latest started intent, so each click's intent is read once; it is null
		// when the click started nothing.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void menuShowsItsButtonsAndBannerWithMusicAndEachButtonOpensItsScreen() {
		MainActivity menu = menu().get();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.advert_main).getVisibility());
		assertTrue(AppHost.music().isPlaying());
		assertTrue(AppHost.music().isLooping());

		Intent play = click(menu, R.id.play_button);
		assertOpens(MemoryBubblesActivity.class, play);
		// The default of true makes a missing extra fail the check as well as a wrong one.
		assertFalse(play.getBooleanExtra("TRAINING_MODE", true));
		Intent training = click(menu, R.id.training_button);
		assertOpens(MemoryBubblesActivity.class, training);
		assertTrue(training.getBooleanExtra("TRAINING_MODE", false));
		assertOpens(RankingActivity.class, click(menu, R.id.ranking_button));
		assertOpens(SettingsActivity.class, click(menu, R.id.settings_button));
		assertOpens(ShopActivity.class, click(menu, R.id.shop_button));
		assertOpens(AboutUsActivity.class, click(menu, R.id.about_button));
	}

	/**
	 * A rating screen answered No finishes the menu and is not asked again. From then on back
	 * opens the other-apps screen, whose own back returns a result that keeps the menu and whose
	 * No button returns the closing result.
	 */
	@Test
	public void backAsksForARatingUntilRatedOrRefusedThenOffersOtherApps() {
		MainActivity menu = menu().get();
		menu.onBackPressed();
		ActivityController<RateAppActivity> rate = AppHost.startNext(menu, RateAppActivity.class);
		click(rate.get(), R.id.rate_dialog_no);
		AppHost.returnResult(menu, rate.get());
		assertTrue(menu.isFinishing());

		// A new menu reads the stored refusal, so back skips the rating screen.
		menu = menu().get();
		menu.onBackPressed();
		ActivityController<OtherAppsActivity> apps = AppHost.startNext(menu, OtherAppsActivity.class);
		apps.get().onBackPressed();
		AppHost.returnResult(menu, apps.get());
		assertFalse("back from other apps stays on the menu", menu.isFinishing());
		menu.onBackPressed();
		apps = AppHost.startNext(menu, OtherAppsActivity.class);
		click(apps.get(), R.id.apps_dialog_no_button);
		AppHost.returnResult(menu, apps.get());
		assertTrue(menu.isFinishing());
	}

	/**
	 * Checks each answer on the rating screen and the state it stores: Later stores 2, Rate stores
	 * 3 with isRated, and No stores 1. Back does nothing here.
	 */
	@Test
	public void rateScreenStoresItsStatesAndOpensTheStorePage() {
		RateAppActivity rate = Robolectric.buildActivity(RateAppActivity.class).setup().get();
		rate.onBackPressed();
		assertFalse(rate.isFinishing());
		click(rate, R.id.rate_dialog_later);
		assertEquals(2, prefs().getInt("state", -1));
		assertEquals(2, shadowOf(rate).getResultCode());

		rate = Robolectric.buildActivity(RateAppActivity.class).setup().get();
		Intent store = click(rate, R.id.rate_dialog_rate);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("market://details?id="));
		assertTrue(prefs().getBoolean("isRated", false));
		assertEquals(3, prefs().getInt("state", -1));
		// Coming back from the store, even with a cancel, finishes the rating screen with the
		// closing result.
		shadowOf(rate).receiveResult(store, Activity.RESULT_CANCELED, null);
		assertTrue(rate.isFinishing());
		assertEquals(2, shadowOf(rate).getResultCode());

		// A rating is already stored, so Later must keep state 3.
		prefs().edit().putBoolean("noClicked", true).commit();
		click(Robolectric.buildActivity(RateAppActivity.class).setup().get(), R.id.rate_dialog_later);
		assertEquals("a rating is never taken back", 3, prefs().getInt("state", -1));
		assertTrue(prefs().getBoolean("noClicked", false));

		click(Robolectric.buildActivity(RateAppActivity.class).setup().get(), R.id.rate_dialog_no);
		// No overwrites even a stored rating with state 1.
		assertEquals(1, prefs().getInt("state", -1));

		rate = Robolectric.buildActivity(RateAppActivity.class).setup().get();
		assertStaysWithoutAStore(rate, R.id.rate_dialog_rate);
	}

	/** On a device with no store app, a store link tells so and the screen stays. */
	private static void assertStaysWithoutAStore(Activity screen, int... ids) {
		// startActivity now fails for intents that no activity resolves, as on a device with no
		// store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (int id : ids) {
			// The toasts are reset before each click, so the toast must come from that click.
			ShadowToast.reset();
			click(screen, id);
			assertTrue(ShadowToast.showedToast("Brak aplikacji do wykonania żądania"));
		}
		assertFalse(screen.isFinishing());
	}

	/**
	 * The yes button opens a publisher search, each app's icon and row open the same page, and the
	 * two apps' pages differ.
	 */
	@Test
	public void otherAppsOpenThePublishersSearchAndEachAppsPage() {
		OtherAppsActivity apps = Robolectric.buildActivity(OtherAppsActivity.class).setup().get();
		assertTrue(click(apps, R.id.apps_dialog_yes_button).getDataString().startsWith("market://search?q=pub:"));
		String memory = click(apps, R.id.apps_dialog_memory_icon).getDataString();
		assertEquals(memory, click(apps, R.id.apps_dialog_memory_container).getDataString());
		String color = click(apps, R.id.apps_dialog_color_icon).getDataString();
		assertEquals(color, click(apps, R.id.apps_dialog_color_container).getDataString());
		assertTrue(memory.startsWith("market://details?id=") && !memory.equals(color));

		assertStaysWithoutAStore(apps, R.id.apps_dialog_yes_button, R.id.apps_dialog_memory_icon,
				R.id.apps_dialog_memory_container, R.id.apps_dialog_color_icon, R.id.apps_dialog_color_container);
	}

	/**
	 * The mail goes out through a chooser, so the send intent is read from the chooser's
	 * EXTRA_INTENT.
	 */
	@Test
	public void aboutShowsTheVersionAndMailsItWithTheDevice() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("v. 1.0.1", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		Intent chooser = click(about, R.id.about_email_exa);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(about.getString(R.string.mail_addr), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Bubbles Brain Games v. 1.0.1") && text.contains(Build.MODEL));
		click(about, R.id.about_us_close);
		assertTrue(about.isFinishing());
	}

	/**
	 * A buy while the store holds no purchase stores nothing. Once the store holds it, a new
	 * shop's buy stores app_purchased, and the menu's next resume hides the banner.
	 */
	@Test
	public void buyingEndsUnpaidUntilTheStoreHoldsThePurchaseThenTheBannerGoes() {
		ActivityController<MainActivity> menu = menu();
		menu.get().findViewById(R.id.shop_button).performClick();
		ActivityController<ShopActivity> shop = AppHost.startNext(menu.get(), ShopActivity.class);
		shop.get().onBackPressed();
		assertFalse(shop.get().isFinishing());
		click(shop.get(), R.id.buy_dialog_buy);
		assertFalse(prefs().getBoolean("app_purchased", false));
		click(shop.get(), R.id.buy_dialog_close);
		shop.pause().destroy();
		// Pausing and resuming runs onResume's purchase check again.
		menu.pause().resume();
		assertEquals(View.VISIBLE, menu.get().findViewById(R.id.advert_main).getVisibility());

		IabHelper.setPurchased(AD_FREE, true);
		shop = Robolectric.buildActivity(ShopActivity.class).setup();
		click(shop.get(), R.id.buy_dialog_buy);
		assertTrue(prefs().getBoolean("app_purchased", false));
		menu.pause().resume();
		assertEquals(View.GONE, menu.get().findViewById(R.id.advert_main).getVisibility());
	}

	/**
	 * The stored flag outlives the store: after the store purchase is cleared, a new menu still
	 * hides the banner.
	 */
	@Test
	public void aBoughtItemIsSavedAtStartAndNeverClearedByTheStore() {
		IabHelper.setPurchased(AD_FREE, true);
		assertEquals(View.GONE, menu().get().findViewById(R.id.advert_main).getVisibility());
		IabHelper.setPurchased(AD_FREE, false);
		assertEquals(View.GONE, menu().get().findViewById(R.id.advert_main).getVisibility());
	}
}
