/*
 * Checks that the game survives turning the device, pausing and coming back, and an activity
 * destroyed and built again, and that a finished game is replaced by a new deal. Most tests deal a
 * fixed table, make one move, take the table, score and clock as a single string, run the
 * lifecycle step and compare. The clock tests count the clock's text changes to show one tick per
 * second.
 */
package com.alvedor.solfree;

import static org.junit.Assert.*;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The game is kept across rotation, pause and return; a won game is followed by a new one. */
@RunWith(RobolectricTestRunner.class)
public class KeepGameTest {
	/**
	 * Pairs of pile name and cards, with face-down cards in parentheses; the waste's top 6H fits
	 * on 7C of down1, which gives every test the same single legal move.
	 */
	static final String[] TABLE = {"deck", "(9C) (3D)", "waste", "2C 6H", "down1", "(9S) 7C", "down2", "(KH) 4H"};

	/**
	 * One string for the piles, the score/moves pair and the clock, so a single equality shows
	 * that nothing changed.
	 */
	static String state(Sol sol) {
		return StartTest.table() + PlayTest.score(sol) + " " + Table.text(sol, R.id.textView1);
	}

	@Test
	public void turningTheDeviceKeepsTheGame() throws Exception {
		ActivityController<Sol> c = Table.start(TABLE);
		Sol sol = c.get();
		Table.drag(sol, Table.cardView("waste", -1), Table.cardView("down1", -1));
		String before = state(sol);
		int width = Sol.cardWidth;
		// Switching to landscape forces a configuration change; the card width must differ
		// afterwards, which shows the layout was worked out again while the game stayed the same.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertEquals(before, state(sol));
		assertNotEquals(width, Sol.cardWidth);
	}

	@Test
	public void leavingAndComingBackKeepsTheGameAndItsUndo() throws Exception {
		ActivityController<Sol> c = Table.start(TABLE);
		Sol sol = c.get();
		Table.drag(sol, Table.cardView("waste", -1), Table.cardView("down1", -1));
		String before = state(sol);
		// The undo button is pressed after the return, so the undo history must survive too: 6H
		// goes back to the waste and the 5 points for the move are taken back, 5 - 5 = 0.
		c.pause().stop().start().resume();
		assertEquals(before, state(sol));
		ToolbarTest.press(sol, R.id.b4);
		assertEquals("2 of Clubs,6 of Hearts", Table.cards("waste"));
		assertEquals("0", Table.text(sol, R.id.textView5));
	}

	@Test
	public void undoStillWorksInTheActivityMadeAnew() throws Exception {
		ActivityController<Sol> c = Table.start(TABLE);
		Table.drag(c.get(), Table.cardView("waste", -1), Table.cardView("down1", -1));
		c.pause().stop().destroy();
		// The first activity is destroyed and a fresh one is built from nothing, yet down1 must
		// still hold the moved 6H, and undo must still reverse the move.
		Sol sol = Robolectric.buildActivity(Sol.class).setup().get();
		assertEquals("(9 of Spades),7 of Clubs,6 of Hearts", Table.cards("down1"));
		ToolbarTest.press(sol, R.id.b4);
		assertEquals("2 of Clubs,6 of Hearts", Table.cards("waste"));
		assertEquals("0", Table.text(sol, R.id.textView5));
	}

	@Test
	public void turningTheDeviceDuringTheDealLeavesOneClock() throws Exception {
		Table.reset();
		ActivityController<Sol> c = Robolectric.buildActivity(Sol.class).setup();
		Sol sol = c.get();
		// Waits until down7 holds 3 cards, so the device turns while the deal is still running.
		while (Table.pile("down7").Size() < 3) {
			Table.idle(200);
		}
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		while (Table.pile("down7").Size() < 7) {
			Table.idle(200);
		}
		// Once down7 has all 7 cards and 3 more seconds have passed, a watcher records each new
		// clock text; 4 seconds of idling must bring exactly 4 changes, each one second later than
		// the one before.
		Table.idle(3000);
		List<String> times = new ArrayList<>();
		((TextView) sol.findViewById(R.id.textView1)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				times.add(s.toString());
			}
		});
		Table.idle(4000);
		assertEquals(4, times.size());
		for (int i = 1; i < times.size(); i++) {
			assertEquals(seconds(times.get(i - 1)) + 1, seconds(times.get(i)));
		}
	}

	@Test
	public void aClockStartedAgainTicksOncePerSecond() throws Exception {
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		SolTimer timer = new SolTimer();
		timer.setTimerTextView(view);
		timer.startTimer();
		// Restarting at 0 minutes and 0 seconds just after starting must give a single tick after
		// 1000 ms, so the text reads 00:01.
		timer.reStartTimer(0, 0);
		Table.idle(1000);
		assertEquals("00:01", view.getText().toString());
	}

	/**
	 * Turns "mm:ss" into seconds, for example "01:05" into 1 * 60 + 5 = 65.
	 */
	static int seconds(String time) {
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
	}

	@Test
	public void comingBackToAWonGameStartsANewOne() throws Exception {
		// The drag to up4 wins the game; after the return the test waits up to 100 rounds of 500
		// ms for down7 to fill, then expects a full deal and a score of 0/0.
		ActivityController<Sol> c = Table.start(Table.oneMoveFromWinning());
		Sol sol = c.get();
		Table.drag(sol, Table.cardView("waste", -1), Table.pile("up4"));
		assertTrue(Sol.win());
		c.pause().stop().start().resume();
		for (int i = 0; i < 100 && Table.pile("down7").Size() < 7; i++) {
			Table.idle(500);
		}
		StartTest.assertDealt();
		assertEquals("0/0", PlayTest.score(sol));
	}
}
