/*
 * Tests the high-score flow under Robolectric. Each test first builds MainActivity, and the tests
 * then read its static dbHelper. Scores go in through NewHighscoreDialog's submit button or
 * straight through DatabaseHelper. They come out through RankingActivity's list or
 * checkIfHighscore. Saves accumulate within a test, so insert order shapes the results.
 */
package com.rennenia.bubblesbraingames.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenia.bubblesbraingames.MainActivity;
import com.rennenia.bubblesbraingames.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	@Before
	public void setUp() {
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Checks that the dialog shows the HIGHSCORE extra, types the name and submits, then expects
	 * result code 5 and a finishing dialog.
	 */
	private static void save(String name, int score) {
		Intent intent = new Intent().putExtra("HIGHSCORE", score);
		NewHighscoreDialog dialog = Robolectric.buildActivity(NewHighscoreDialog.class, intent).setup().get();
		assertEquals("" + score, ((TextView) dialog.findViewById(R.id.new_highscore_value)).getText().toString());
		((EditText) dialog.findViewById(R.id.new_highscore_name)).setText(name);
		dialog.findViewById(R.id.new_highscore_submit).performClick();
		assertEquals(5, shadowOf(dialog).getResultCode());
		assertTrue(dialog.isFinishing());
	}

	private static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter build a fresh row each call, so nothing is recycled
		// between reads.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void savedScoresAreListedBestTenFirstWithShortNamesAndClearEmptiesThem() {
		// Twelve scores are saved: 300, 5000, then 10 to 100. The best ten are 5000, 300, 100 down
		// to 30, so 20 and 10 drop out.
		save("", 300);
		save("Bartholomew the Great", 5000);
		for (int i = 1; i <= 10; i++) {
			save("P" + i, i * 10);
		}
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
		ListView list = ranking.findViewById(R.id.highscores_list);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("1", row(list, 0, R.id.highscore_id));
		// "Bartholomew" is cut to its first ten characters.
		assertEquals("Bartholome", row(list, 0, R.id.highscore_name));
		assertEquals("5000", row(list, 0, R.id.highscore_value));
		assertEquals("", row(list, 1, R.id.highscore_name));
		assertEquals("300", row(list, 1, R.id.highscore_value));
		assertEquals("10", row(list, 9, R.id.highscore_id));
		assertEquals("30", row(list, 9, R.id.highscore_value));

		ranking.findViewById(R.id.highscores_reset_button).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(MainActivity.dbHelper.getHighscores().isEmpty());
	}

	@Test
	public void aScoreRanksWhileFewerThanTenAreStoredElseOnlyAboveTheTenth() {
		DatabaseHelper db = MainActivity.dbHelper;
		for (int i = 1; i <= 9; i++) {
			db.insertNewHighscore("P" + i, i * 100);
			assertTrue(db.checkIfHighscore(0));
		}
		db.insertNewHighscore("P10", 1000);
		// Ten are stored and the lowest is 100, so a score must be strictly above it: 100 fails,
		// 101 ranks.
		assertFalse(db.checkIfHighscore(0));
		assertFalse(db.checkIfHighscore(100));
		assertTrue(db.checkIfHighscore(101));
	}
}
