/*
 * Robolectric tests that launch Sol through Table's helpers and check what a fresh deal leaves on
 * the table, the status line, the counters and the clock, then what clicking b3 and b2 does to a
 * game in progress, and how the toolbar hides and returns. assertDealt is the shared check after a
 * deal, and table() turns all piles into text so that two deals can be compared.
 */
package com.alvedor.solfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The deal at start, new game, restart and the fading toolbar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** Each of the 52 cards lies in one pile; the tableau is 1..7 cards with only the top face up. */
	static void assertDealt() {
		// Collects the keys of all cards in all 13 piles; a size of 52 means 52 distinct cards,
		// since a card lying twice would add no new key.
		Set<Integer> keys = new HashSet<>();
		for (String p : Table.PILES) {
			for (Card c : Table.pile(p).deckCard) {
				keys.add(c.getKey());
			}
		}
		assertEquals(52, keys.size());
		// Pile downi must hold i cards, 1+2+...+7 = 28 in all, and only index i-1, its top, may be
		// face up.
		for (int i = 1; i <= 7; i++) {
			DeckView down = Table.pile("down" + i);
			assertEquals(i, down.Size());
			for (int k = 0; k < i; k++) {
				assertEquals(k == i - 1, down.deckCard.get(k).isCardUp());
			}
		}
		// 24 = 52 - 28; with the key set this makes the total exactly 52, so no card lies twice.
		assertEquals(24, Table.pile("deck").Size());
		assertFalse(Table.pile("deck").Top().isCardUp());
		assertEquals(0, Table.pile("waste").Size() + Table.pile("up1").Size() + Table.pile("up2").Size()
				+ Table.pile("up3").Size() + Table.pile("up4").Size());
	}

	/**
	 * One "name:cards" line per pile in PILES order; equal strings mean the same cards in the same
	 * places with the same faces.
	 */
	static String table() {
		StringBuilder s = new StringBuilder();
		for (String p : Table.PILES) {
			s.append(p).append(':').append(Table.cards(p)).append('\n');
		}
		return s.toString();
	}

	@Test
	public void startDealsAWinnableHandAndRunsTheClock() throws Exception {
		Sol sol = Table.start().get();
		assertDealt();
		assertTrue(Table.text(sol, R.id.status).matches("Winnable hand #\\d+ found"));
		assertEquals("0", Table.text(sol, R.id.textView5));
		assertEquals("0", Table.text(sol, R.id.textView3));
		// The clock reads mm:ss and must change after 2000 ms of main-looper time.
		String time = Table.text(sol, R.id.textView1);
		assertTrue(time.matches("\\d\\d:\\d\\d"));
		Table.idle(2000);
		assertNotEquals(time, Table.text(sol, R.id.textView1));
	}

	@Test
	public void withoutWinnableHandTheShuffleIsDealtDirectly() throws Exception {
		SettingsTest.prefs().edit()
				.putBoolean("pref_drawinnablehand", false).commit();
		Sol sol = Table.start().get();
		assertDealt();
		assertEquals("", Table.text(sol, R.id.status));
	}

	@Test
	public void newGameDealsAgainAndRestartDealsTheSameHand() throws Exception {
		Sol sol = Table.start().get();
		String first = table();
		// After one draw from the deck, textView3 must read "1".
		Table.tap(sol, Table.cardView("deck", -1));
		assertEquals("1", Table.text(sol, R.id.textView3));

		// After clicking b3 the clock reads 00:00, and after the deal the table equals the first
		// snapshot and textView3 is back to "0".
		sol.findViewById(R.id.b3).performClick();
		assertEquals("00:00", Table.text(sol, R.id.textView1));
		Table.idle(1000);
		assertEquals(first, table());
		assertEquals("0", Table.text(sol, R.id.textView3));

		Table.tap(sol, Table.cardView("deck", -1));
		sol.findViewById(R.id.b2).performClick();
		// Waits up to 100 × 500 ms for down7 to get its seventh card, then 2000 ms more for the
		// deal to settle.
		for (int i = 0; i < 100 && Table.pile("down7").Size() < 7; i++) {
			Table.idle(500);
		}
		Table.idle(2000);
		assertDealt();
		assertNotEquals(first, table());
		assertEquals("0", Table.text(sol, R.id.textView3));
		assertEquals("0", Table.text(sol, R.id.textView5));
		assertEquals(0, ((SolMoves) Table.getStatic("moves")).size());
	}

	@Test
	public void restartDuringTheFirstSearchLetsTheDealGoOn() throws Exception {
		// Builds the activity itself rather than through Table.start, so b3 is clicked before any
		// deal has finished; the deal must still complete.
		Table.reset();
		Sol sol = Robolectric.buildActivity(Sol.class).setup().get();
		sol.findViewById(R.id.b3).performClick();
		for (int i = 0; i < 100 && Table.pile("down7").Size() < 7; i++) {
			Table.idle(500);
		}
		Table.idle(2000);
		assertDealt();
	}

	@Test
	public void toolbarFadesAndComesBackOnATouch() throws Exception {
		Sol sol = Table.start().get();
		View toolbar = sol.findViewById(R.id.toolbar);
		Table.idle(Sol.Duration_Toolbar + 500);
		assertEquals(View.GONE, toolbar.getVisibility());
		assertEquals(sol.getString(R.string.activateToolbar), ShadowToast.getTextOfLatestToast());
		// Set first so that the test also proves a touch on textView0 clears it.
		Sol.isCardMoving = true;
		Table.press(sol, sol.findViewById(R.id.textView0), MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertFalse(Sol.isCardMoving);
	}
}
