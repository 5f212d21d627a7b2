/*
 * Tests the settings screen's two toggles, music and vibration. Each flips a stored flag and swaps
 * its button's image, whether the button or its row is clicked; the music toggle also pauses or
 * restarts the shared player at once. A new settings screen shows the stored state.
 */
package com.rennenia.bubblesbraingames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;

import com.rennenia.bubblesbraingames.memorybubbles.dialog.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static int image(View button) {
		// This reads the resource id the background drawable was made from, which tells which icon
		// the button shows.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void togglesByButtonOrRowAreStoredShownAndPlayAtOnce() {
		// It must run before the screen gains focus, so that MediaPlayer.create gives the music a
		// player.
		AppHost.soundDevice();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup()
				.windowFocusChanged(true);
		SettingsActivity settings = controller.get();
		SharedPreferences prefs = settings.getSharedPreferences("PrefFile", 0);
		View music = settings.findViewById(R.id.sound_off_button);
		View vibes = settings.findViewById(R.id.vibes_off_button);
		assertEquals(R.drawable.music_on, image(music));
		assertEquals(R.drawable.vibes_on, image(vibes));
		assertTrue(AppHost.music().isPlaying());

		music.performClick();
		assertTrue(prefs.getBoolean("soundOff", false));
		assertEquals(R.drawable.music_off, image(music));
		assertFalse("music pauses at once", AppHost.music().isPlaying());
		settings.findViewById(R.id.soundss_off_layout).performClick();
		// The default is true, so the check fails unless the flag was written back as false.
		assertFalse(prefs.getBoolean("soundOff", true));
		assertEquals(R.drawable.music_on, image(music));
		assertTrue(AppHost.music().isPlaying());

		settings.findViewById(R.id.vibes_off_layout).performClick();
		assertTrue(prefs.getBoolean("vibesOff", false));
		assertEquals(R.drawable.vibes_off, image(vibes));
		vibes.performClick();
		assertFalse(prefs.getBoolean("vibesOff", true));
		assertEquals(R.drawable.vibes_on, image(vibes));

		music.performClick();
		// Music is left off and the screen destroyed, so the next screen can only learn the state
		// from the stored preference.
		controller.pause().stop().destroy();
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("the stored state is shown", R.drawable.music_off, image(again.findViewById(R.id.sound_off_button)));
		again.findViewById(R.id.settings_close_button).performClick();
		assertTrue(again.isFinishing());
	}
}
