package com.alvedor.solfree;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 18: the game is kept across rotation, pause and return; a won game is followed by a new one. */
@RunWith(RobolectricTestRunner.class)
public class KeepGameTest {
	static final String[] TABLE = {"deck", "(9C) (3D)", "waste", "2C 6H", "down1", "(9S) 7C", "down2", "(KH) 4H"};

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
		c.pause().stop().start().resume();
		assertEquals(before, state(sol));
		ToolbarTest.press(sol, R.id.b4);
		assertEquals("2 of Clubs,6 of Hearts", Table.cards("waste"));
		assertEquals("0", Table.text(sol, R.id.textView5));
	}

	@Test
	public void comingBackToAWonGameStartsANewOne() throws Exception {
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
