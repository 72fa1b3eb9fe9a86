/*
 * Robolectric tests that lay out small tables with Table.start(String...) and click toolbar
 * buttons b4 to b7, then check the piles as text, the counters textView5 and textView3, and the
 * latest toast. press() clicks one button and waits for its animations; tests that must click
 * twice in quick succession call performClick directly instead. Several tests play a freshly dealt
 * hand through Table.start() to check auto play to a win and stopping it.
 */
package com.alvedor.solfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Undo, hint, one step and auto play from the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
	/**
	 * The sleep runs on the real clock, while Table.idle only advances the looper's clock; the
	 * 3000 ms idle then lets the move animations finish.
	 */
	static void press(Sol sol, int button) throws Exception {
		// undo ignores presses that follow each other within Duration_MoveCards + 200 ms
		Thread.sleep(Sol.Duration_MoveCards + 250);
		sol.findViewById(button).performClick();
		Table.idle(3000);
	}

	@Test
	public void undoTakesBackTheLastMoveAndItsScore() throws Exception {
		// With nothing played yet, the first b4 press must show the no-undo toast.
		Sol sol = Table.start("deck", "(9C)", "waste", "2C 6H", "down1", "(9S) 7C").get();
		press(sol, R.id.b4);
		assertEquals(sol.getString(R.string.toolbar_noundo), ShadowToast.getTextOfLatestToast());
		// Drags the 6 of hearts onto the 7 of clubs, then draws the 9 of clubs, which brings
		// textView5 to "5". Of the two quick clicks only the first undoes, taking back the draw
		// alone; the next press undoes the drag and brings textView5 back to "0".
		Table.drag(sol, Table.cardView("waste", -1), Table.cardView("down1", -1));
		Table.tap(sol, Table.cardView("deck", -1));
		assertEquals("5", Table.text(sol, R.id.textView5));
		Thread.sleep(Sol.Duration_MoveCards + 250);
		sol.findViewById(R.id.b4).performClick();
		// a second press straight after the first is ignored
		sol.findViewById(R.id.b4).performClick();
		Table.idle(3000);
		assertEquals("(9 of Clubs)", Table.cards("deck"));
		assertEquals("(9 of Spades),7 of Clubs,6 of Hearts", Table.cards("down1"));
		press(sol, R.id.b4);
		assertEquals("2 of Clubs,6 of Hearts", Table.cards("waste"));
		assertEquals("(9 of Spades),7 of Clubs", Table.cards("down1"));
		assertEquals("0", Table.text(sol, R.id.textView5));
	}

	@Test
	public void undoTakesBackARunMoveWithItsTurnedCard() throws Exception {
		Sol sol = Table.start("deck", "(9C)", "down1", "(9S) 7C 6H", "down2", "(KS) 8D").get();
		// Moves the run 7 of clubs and 6 of hearts onto the 8 of diamonds, which turns the 9 of
		// spades up. One undo must bring back both the run and the face-down 9.
		Table.drag(sol, Table.cardView("down1", 1), Table.cardView("down2", -1));
		assertEquals("9 of Spades", Table.cards("down1"));
		press(sol, R.id.b4);
		assertEquals("(9 of Spades),7 of Clubs,6 of Hearts", Table.cards("down1"));
		assertEquals("(King of Spades),8 of Diamonds", Table.cards("down2"));
		assertEquals("0", Table.text(sol, R.id.textView5));
	}

	@Test
	public void undoTurnsBackACardTurnedByHand() throws Exception {
		Sol sol = Table.start("deck", "(9C)", "down1", "(5S)").get();
		// A down and a move on a face-down top card turn it up and score 5; undo turns it down
		// again and brings textView5 to "0".
		Table.press(sol, Table.cardView("down1", -1), android.view.MotionEvent.ACTION_DOWN);
		Table.press(sol, Table.cardView("down1", -1), android.view.MotionEvent.ACTION_MOVE);
		assertEquals("5 of Spades", Table.cards("down1"));
		assertEquals("5", Table.text(sol, R.id.textView5));
		press(sol, R.id.b4);
		assertEquals("(5 of Spades)", Table.cards("down1"));
		assertEquals("0", Table.text(sol, R.id.textView5));
	}

	@Test
	public void undoPutsAThreeCardDrawBackAsOne() throws Exception {
		// With three cards drawn at a time, one tap moves three of the four deck cards to the
		// waste, and a single undo returns all three in their former order.
		SettingsTest.prefs().edit().putString("pref_drawcards_lst", "3").commit();
		Sol sol = Table.start("deck", "(2C) (3C) (4C) (5C)", "down1", "KS").get();
		Table.tap(sol, Table.cardView("deck", -1));
		assertEquals(3, Table.pile("waste").Size());
		press(sol, R.id.b4);
		assertEquals("(2 of Clubs),(3 of Clubs),(4 of Clubs),(5 of Clubs)", Table.cards("deck"));
		assertEquals("", Table.cards("waste"));
	}

	@Test
	public void hintShowsTheMovesWithoutMakingThem() throws Exception {
		// Two moves exist, the 6 of hearts onto the 7 of clubs and the 7 of clubs onto the 8 of
		// diamonds, so the toast counts 2. After 5000 ms the piles, textView3 and
		// autoPlayInProgress show that no move was made.
		Sol sol = Table.start("deck", "(9C)", "waste", "6H", "down1", "(9S) 7C", "down2", "8D").get();
		press(sol, R.id.b5);
		assertEquals(sol.getString(R.string.toolbar_hint) + ": 2", ShadowToast.getTextOfLatestToast());
		Table.idle(5000);
		assertEquals("6 of Hearts", Table.cards("waste"));
		assertEquals("(9 of Spades),7 of Clubs", Table.cards("down1"));
		assertEquals("8 of Diamonds", Table.cards("down2"));
		assertFalse((Boolean) Table.field(sol, "autoPlayInProgress"));
		assertEquals("0", Table.text(sol, R.id.textView3));
	}

	@Test
	public void hintOffersTheDeckOrNothing() throws Exception {
		// With 5S alone and only the deck to play, the hint counts 1; with an empty deck and no
		// waste it shows the no-hint toast.
		Sol sol = Table.start("deck", "(9C)", "down1", "5S").get();
		press(sol, R.id.b5);
		assertEquals(sol.getString(R.string.toolbar_hint) + ": 1", ShadowToast.getTextOfLatestToast());

		sol = Table.start("deck", "", "down1", "5S").get();
		press(sol, R.id.b5);
		assertEquals(sol.getString(R.string.toolbar_nohint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oneStepMakesOneMove() throws Exception {
		// Both aces could go up, yet one b6 press moves only the ace of hearts.
		Sol sol = Table.start("deck", "(9C)", "waste", "AH", "down1", "(9S) AS").get();
		press(sol, R.id.b6);
		assertEquals("Ace of Hearts", Table.cards("up1"));
		assertEquals("(9 of Spades),Ace of Spades", Table.cards("down1"));
		assertEquals("10/1", PlayTest.score(sol));
	}

	@Test
	public void oneStepSkipsAKingThatWouldOnlyChangePiles() throws Exception {
		// Moving the lone king into empty down2 would only change piles, so b6 moves the 9 of
		// spades onto the 10 of hearts instead, which turns the 2 of clubs up.
		Sol sol = Table.start("deck", "", "down7", "KH", "down2", "", "down3", "(2C) 9S", "down4", "10H").get();
		press(sol, R.id.b6);
		assertEquals("King of Hearts", Table.cards("down7"));
		assertEquals("10 of Hearts,9 of Spades", Table.cards("down4"));
		assertEquals("2 of Clubs", Table.cards("down3"));
	}

	@Test
	public void autoPlayPlaysUntilNoMoveIsLeft() throws Exception {
		Sol sol = Table.start("deck", "(9C) (QD)", "waste", "AH", "down1", "(3S) AS", "down2", "2H").get();
		sol.findViewById(R.id.b7).performClick();
		assertEquals(sol.getString(R.string.toolbar_autoplay), ShadowToast.getTextOfLatestToast());
		// The screen is kept on while auto play runs and released when it ends.
		assertTrue((sol.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		Table.idle(20000);
		assertEquals("Ace of Hearts,2 of Hearts", Table.cards("up1"));
		assertEquals("Ace of Spades", Table.cards("up2"));
		assertEquals("3 of Spades", Table.cards("down1"));
		assertEquals(sol.getString(R.string.toolbar_noautoplay), ShadowToast.getTextOfLatestToast());
		assertTrue((sol.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
	}

	@Test
	public void autoPlayWinsTheDealtWinnableHand() throws Exception {
		Sol sol = Table.start().get();
		sol.findViewById(R.id.b7).performClick();
		// Allows up to 300 s of looper time for auto play to win the hand.
		for (int i = 0; i < 300 && !Sol.win(); i++) {
			Table.idle(1000);
		}
		Table.idle(3000);
		assertTrue(Sol.win());
		assertEquals(sol.getString(R.string.winthankyou), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSecondPressStopsAutoPlay() throws Exception {
		Sol sol = Table.start().get();
		sol.findViewById(R.id.b7).performClick();
		// After 400 ms a second click stops auto play; textView3 must then stay the same through
		// 5000 ms.
		Table.idle(400);
		sol.findViewById(R.id.b7).performClick();
		assertEquals(sol.getString(R.string.toolbar_endautoplay), ShadowToast.getTextOfLatestToast());
		assertFalse((Boolean) Table.field(sol, "autoPlayInProgress"));
		String moves = Table.text(sol, R.id.textView3);
		Table.idle(5000);
		assertEquals(moves, Table.text(sol, R.id.textView3));
	}
}
