/*
 * Calls the card rule checks and the scoring method directly on small dealt tables, and uses taps
 * and drags for how runs pick a column and how foundations refuse runs. The scoring test feeds
 * pairs of piles into moved and reads the score after each call alone, both for moves and for
 * their undos.
 */
package com.alvedor.solfree;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The move rules and the scoring that play rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Reads the activity's cards field and picks the card by the index that Table.key gives for
	 * its name, such as "2H".
	 */
	static CardView card(Sol sol, String name) throws Exception {
		return ((CardView[]) Table.field(sol, "cards"))[Table.key(name)];
	}

	@Test
	public void foundationsTakeAnAceThenTheSameSuitOneHigher() throws Exception {
		// up1 holds AH, so only 2H fits there: 2D is the wrong suit and 3H skips a rank; the empty
		// up2 takes AS but not 2S.
		Sol sol = Table.start("deck", "(2H) (2D) (3H) (AS) (2S)", "up1", "AH").get();
		DeckView up1 = Table.pile("up1");
		DeckView up2 = Table.pile("up2");
		assertTrue(card(sol, "2H").canGoUp(up1));
		assertFalse(card(sol, "2D").canGoUp(up1));
		assertFalse(card(sol, "3H").canGoUp(up1));
		assertTrue(card(sol, "AS").canGoUp(up2));
		assertFalse(card(sol, "2S").canGoUp(up2));
	}

	@Test
	public void tableauTakesAKingThenTheOtherColourOneLower() throws Exception {
		// 8S takes 7H, red and one lower, but not 7C of the same colour or 6H two lower; the empty
		// down2 takes a king and nothing else.
		Sol sol = Table.start("deck", "(7H) (7C) (6H) (KH) (QH)", "down1", "8S").get();
		DeckView down1 = Table.pile("down1");
		DeckView down2 = Table.pile("down2");
		assertTrue(card(sol, "7H").canGoDown(down1));
		assertFalse(card(sol, "7C").canGoDown(down1));
		assertFalse(card(sol, "6H").canGoDown(down1));
		assertTrue(card(sol, "KH").canGoDown(down2));
		assertFalse(card(sol, "QH").canGoDown(down2));
	}

	@Test
	public void runsMoveByTheirLeadCard() throws Exception {
		// A run is judged by its lead card: 7D 6C fits on 8S but not on an empty column, while KD
		// QC fits only on the empty one.
		Table.start("deck", "(9C)", "down1", "8S", "down2", "", "down3", "(4C) 7D 6C", "down4", "(3C) KD QC");
		DownPileCard sevenRun = (DownPileCard) Table.cardView("down3", 1);
		DownPileCard kingRun = (DownPileCard) Table.cardView("down4", 1);
		assertTrue(sevenRun.canMoveToThisDownPile(Table.pile("down1")));
		assertFalse(sevenRun.canMoveToThisDownPile(Table.pile("down2")));
		assertTrue(kingRun.canMoveToThisDownPile(Table.pile("down2")));
		assertFalse(kingRun.canMoveToThisDownPile(Table.pile("down1")));
	}

	@Test
	public void aTappedRunGoesToTheFirstColumnThatTakesIt() throws Exception {
		// Tapping 6C moves the whole run 7D 6C to down1, the first column whose top is 8S; 8C on
		// down2 is the same colour as 7D. In the second deal down1 still holds a face-down card,
		// so the king run goes to down2, the first empty column, and down7 stays empty.
		Sol sol = Table.start("deck", "(9C)", "down1", "8S", "down2", "8C", "down3", "(4C) 7D 6C").get();
		Table.tap(sol, Table.cardView("down3", -1));
		assertEquals("8 of Spades,7 of Diamonds,6 of Clubs", Table.cards("down1"));
		assertEquals("8 of Clubs", Table.cards("down2"));

		sol = Table.start("deck", "(9C)", "down1", "(2C)", "down4", "(3C) KD QC").get();
		Table.tap(sol, Table.cardView("down4", -1));
		assertEquals("King of Diamonds,Queen of Clubs", Table.cards("down2"));
		assertEquals("", Table.cards("down7"));
	}

	@Test
	public void aFoundationTakesADraggedTableauCardButNotARun() throws Exception {
		// Index 1 of down4 is 2H with AS on it, so the drag is of a run and up1 refuses it:
		// nothing moves and the score stays 0/0. The single 2C goes onto AC for 10, and 5D turns
		// over for 5, making 15/1.
		Sol sol = Table.start("deck", "(9C)", "up1", "AH", "up2", "AC", "down4", "(6C) 2H AS", "down5", "(5D) 2C").get();
		Table.drag(sol, Table.cardView("down4", 1), Table.pile("up1"));
		assertEquals("Ace of Hearts", Table.cards("up1"));
		assertEquals("(6 of Clubs),2 of Hearts,Ace of Spades", Table.cards("down4"));
		assertEquals("0/0", PlayTest.score(sol));

		Table.drag(sol, Table.cardView("down5", -1), Table.pile("up2"));
		assertEquals("Ace of Clubs,2 of Clubs", Table.cards("up2"));
		assertEquals("15/1", PlayTest.score(sol));
	}

	@Test
	public void scoringFollowsWhereACardGoesAndUndoGivesItBack() throws Exception {
		Sol sol = Table.start("deck", "(9C)", "waste", "QD", "down1", "(2S) 5H", "up1", "AH").get();
		DeckView deck = Table.pile("deck");
		DeckView waste = Table.pile("waste");
		DeckView down = Table.pile("down1");
		DeckView up = Table.pile("up1");
		CardView c = card(sol, "9C");
		// Row 0 holds the scores of the forward moves, in order waste to down 5, waste to up 10,
		// down to up 10, up to down -15, deck to waste 0. Row 1 holds the undos, each the negative
		// of the move it reverses: down to waste -5, down to up 15, up to down -10, up to waste
		// -10.
		int[][] expected = {{5, 10, 10, -15, 0}, {-5, 15, -10, -10}};
		DeckView[][] forward = {{waste, down}, {waste, up}, {down, up}, {up, down}, {deck, waste}};
		for (int i = 0; i < forward.length; i++) {
			// Resetting the score before each call lets every assertion see the result of one move
			// alone.
			Sol._curScore = 0;
			sol.moved(true, forward[i][0], forward[i][1], c, 0);
			assertEquals("move " + i, expected[0][i], Sol._curScore);
		}
		DeckView[][] undone = {{down, waste}, {down, up}, {up, down}, {up, waste}};
		for (int i = 0; i < undone.length; i++) {
			Sol._curScore = 0;
			sol.moved(true, undone[i][0], undone[i][1], c, Sol.UNDO_MOVE);
			assertEquals("undo " + i, expected[1][i], Sol._curScore);
		}
		Sol._curScore = 0;
		// Calls with false and null piles: the top card of down1 scores 5, while QD from the waste
		// adds nothing. The moves counter reads 9 after the 5 forward calls and 4 undo calls, so
		// these two calls add no moves.
		sol.moved(false, null, null, (CardView) ((DownPileCard) Table.cardView("down1", -1)).getDeckCard().Top(), 0);
		assertEquals(5, Sol._curScore);
		sol.moved(false, null, null, card(sol, "QD"), 0);
		assertEquals(5, Sol._curScore);
		assertEquals("9", Table.text(sol, R.id.textView3));
	}
}
