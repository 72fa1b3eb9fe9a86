/*
 * Plays single moves on small fixed tables and checks the piles, the score/moves pair and the side
 * effects: the win sound, the stored best score and the score screen. The expected scores follow
 * from the moves: waste to tableau +5, waste or tableau to foundation +10, foundation to tableau
 * -15, and +5 whenever a face-down tableau card is turned. Drawing counts as a move but scores
 * nothing.
 */
package com.alvedor.solfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drawing, recycling, moving cards and runs, the score and the win. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	/**
	 * Reads as "score/moves", for example "15/2".
	 */
	static String score(Sol sol) {
		return Table.text(sol, R.id.textView5) + "/" + Table.text(sol, R.id.textView3);
	}

	@Test
	public void tappingTheDeckDrawsOneCardFaceUp() throws Exception {
		// The last card listed is the top, so the tap draws 5C; the deck check strips the
		// parentheses and therefore ignores whether the cards left behind show face up.
		Sol sol = Table.start("deck", "(2C) (3C) (4C) (5C)", "down1", "KS").get();
		Table.tap(sol, Table.cardView("deck", -1));
		assertEquals("2 of Clubs,3 of Clubs,4 of Clubs", Table.cards("deck").replace("(", "").replace(")", ""));
		assertEquals("5 of Clubs", Table.cards("waste"));
		assertEquals("0/1", score(sol));
	}

	@Test
	public void drawThreeDrawsThreeCards() throws Exception {
		// With draw three the top three cards go to the waste as 5C, 4C, 3C, leaving only 2C face
		// down in the deck.
		SettingsTest.prefs().edit()
				.putString("pref_drawcards_lst", "3").commit();
		Sol sol = Table.start("deck", "(2C) (3C) (4C) (5C)", "down1", "KS").get();
		Table.tap(sol, Table.cardView("deck", -1));
		assertEquals("(2 of Clubs)", Table.cards("deck"));
		assertEquals("5 of Clubs,4 of Clubs,3 of Clubs", Table.cards("waste"));
		assertEquals("0/1", score(sol));
	}

	@Test
	public void tappingTheEmptyDeckTurnsTheWasteOver() throws Exception {
		// Tapping the empty deck's placeholder turns the waste over face down in reverse order:
		// waste 2C 3C 4C becomes deck 4C, 3C, 2C.
		Sol sol = Table.start("deck", "", "waste", "2C 3C 4C", "down1", "KS").get();
		Table.tap(sol, Table.pile("deck").getPlaceHolder());
		assertEquals("(4 of Clubs),(3 of Clubs),(2 of Clubs)", Table.cards("deck"));
		assertEquals("", Table.cards("waste"));
	}

	@Test
	public void singleCardsMoveBetweenWasteFoundationAndTableau() throws Exception {
		// AH goes to the empty up1 for 10; then 3C, black and one lower, goes onto 4H for 5 more,
		// giving 15 after 2 moves.
		Sol sol = Table.start("deck", "(9C)", "waste", "2C 3C AH", "down1", "(KS) 3S", "down2", "(KH) 4H").get();
		Table.drag(sol, Table.cardView("waste", -1), Table.pile("up1"));
		assertEquals("Ace of Hearts", Table.cards("up1"));
		assertEquals("10/1", score(sol));

		Table.drag(sol, Table.cardView("waste", -1), Table.cardView("down2", -1));
		assertEquals("(King of Hearts),4 of Hearts,3 of Clubs", Table.cards("down2"));
		assertEquals("15/2", score(sol));
	}

	@Test
	public void foundationCardDroppedOnTheTableauCostsFifteen() throws Exception {
		// 2H leaves the foundation for 3S and costs 15, so the score is -15.
		Sol sol = Table.start("deck", "(9C)", "up1", "AH 2H", "down1", "(KS) 3S").get();
		Table.drag(sol, Table.cardView("up1", -1), Table.cardView("down1", -1));
		assertEquals("(King of Spades),3 of Spades,2 of Hearts", Table.cards("down1"));
		assertEquals("-15/1", score(sol));
	}

	@Test
	public void anIllegalDropSendsTheCardWhereItFitsOrLeavesIt() throws Exception {
		// 5H dropped on 3S does not fit there and ends on 6C of down2 for 5; 4D on 5H is the same
		// colour and fits nowhere, so it stays, the score holds at 5/1 and the moving flag is
		// cleared.
		Sol sol = Table.start("deck", "(9C)", "waste", "4D 5H", "down1", "(KS) 3S", "down2", "(KH) 6C").get();
		Table.drag(sol, Table.cardView("waste", -1), Table.cardView("down1", -1));
		assertEquals("(King of Hearts),6 of Clubs,5 of Hearts", Table.cards("down2"));
		assertEquals("5/1", score(sol));

		Table.drag(sol, Table.cardView("waste", -1), Table.cardView("down2", -1));
		assertEquals("4 of Diamonds", Table.cards("waste"));
		assertEquals("5/1", score(sol));
		assertFalse(Sol.isCardMoving);
	}

	@Test
	public void runsMoveWithTheirCardsAndTurnTheCardLeftBehind() throws Exception {
		Sol sol = Table.start("deck", "(9C)", "down1", "(9S) 7C 6H", "down2", "(KS) 8D", "down3", "(2D) KC QH",
				"down4", "").get();
		// Index 1 of down1 is 7C, the lead of the run 7C 6H; the whole run moves onto 8D and 9S
		// turns over for 5. Then KC QH goes to the empty down4, and 2D turns over for 5 more,
		// giving 10/2.
		Table.drag(sol, Table.cardView("down1", 1), Table.cardView("down2", -1));
		assertEquals("(King of Spades),8 of Diamonds,7 of Clubs,6 of Hearts", Table.cards("down2"));
		assertEquals("9 of Spades", Table.cards("down1"));
		assertEquals("5/1", score(sol));

		Table.drag(sol, Table.cardView("down3", 1), Table.pile("down4"));
		assertEquals("King of Clubs,Queen of Hearts", Table.cards("down4"));
		assertEquals("2 of Diamonds", Table.cards("down3"));
		assertEquals("10/2", score(sol));
	}

	@Test
	public void aRunLetGoOnTheBareTableStays() throws Exception {
		Sol sol = Table.start("deck", "(9C)", "down1", "(9S) 7C 6H", "down2", "8D").get();
		// textView0 lies outside every pile, so the drop lands on the table itself: the run stays
		// as it was with its 3 cards, no move is counted and the moving flag is cleared.
		Table.drag(sol, Table.cardView("down1", 1), sol.findViewById(R.id.textView0));
		assertEquals("(9 of Spades),7 of Clubs,6 of Hearts", Table.cards("down1"));
		assertEquals(3, Table.pile("down1").Size());
		assertFalse(Sol.isCardMoving);
		assertEquals("0/0", score(sol));
	}

	@Test
	public void tappingATableauCardSendsItToAFoundation() throws Exception {
		Sol sol = Table.start("deck", "(9C)", "down1", "(4C) AH").get();
		// The tapped AH goes to up1 for 10, and 4C turns over for 5, making 15/1.
		Table.tap(sol, Table.cardView("down1", -1));
		assertEquals("Ace of Hearts", Table.cards("up1"));
		assertEquals("4 of Clubs", Table.cards("down1"));
		assertEquals("15/1", score(sol));
	}

	@Test
	public void completingTheFoundationsWinsAndKeepsTheBestScore() throws Exception {
		// Winning must play the win sound, store 10 as the best score and open the score screen
		// showing the current score with the thank-you text.
		Sol sol = Table.start(Table.oneMoveFromWinning()).get();
		Table.drag(sol, Table.cardView("waste", -1), Table.pile("up4"));
		assertTrue(Sol.win());
		assertTrue(shadowOf((SoundPool) Table.field(sol, "soundPool")).wasResourcePlayed(R.raw.win));
		assertEquals("10", SettingsTest.prefs().getString("best_score", ""));
		SolBigAdView big = ScreensTest.next(sol, SolBigAdView.class);
		assertEquals(sol.getString(R.string.ads_currscore) + " 10 + " + sol.getString(R.string.winthankyou),
				((android.widget.TextView) big.findViewById(R.id.ads_currscore)).getText().toString());
	}
}
