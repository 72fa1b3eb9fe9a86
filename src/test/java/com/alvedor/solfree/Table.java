package com.alvedor.solfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts Sol on a fresh or a given table and plays it with touches on the window.
 * Cards are written like "KH" (king of hearts, face up) or "(10S)" (face down).
 */
class Table {
	static final String[] PILES = {"deck", "down1", "down2", "down3", "down4", "down5", "down6", "down7",
			"waste", "up1", "up2", "up3", "up4"};

	/**
	 * Clears what Sol keeps in static fields, so each test starts a new game, on a device in touch
	 * mode as a phone is once touched, and offline: the ad server is not reachable here.
	 */
	static void reset() throws Exception {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		setStatic("savedState", null);
		setStatic("savedStateOrg", null);
		((SolMoves) getStatic("moves")).clear();
		Sol._curScore = 0;
		Sol._bestScore = 0;
		Sol._123Cards = 1;
		Sol._fullads = false;
		Sol.isCardMoving = false;
		Sol.AutoPlay = false;
		Sol.Duration_MoveCards = Sol.Duration_MoveCards_Reg;
	}

	/** Starts Sol from Android's launch and lets the deal finish. */
	static ActivityController<Sol> start() throws Exception {
		reset();
		ActivityController<Sol> c = Robolectric.buildActivity(Sol.class).setup();
		for (int i = 0; i < 600 && Sol.pile[Sol.PILE.DOWN7.getValue()].Size() < 7; i++) {
			idle(500);
		}
		idle(2000);
		return c;
	}

	/**
	 * Starts Sol on the table given as pile name, cards, pile name, cards...; the game restores
	 * it the way it restores a paused game.
	 */
	static ActivityController<Sol> start(String... layout) throws Exception {
		reset();
		Bundle b = new Bundle();
		for (int i = 0; i < layout.length; i += 2) {
			String[] cards = layout[i + 1].trim().isEmpty() ? new String[0] : layout[i + 1].trim().split("\\s+");
			int[] keys = new int[cards.length];
			int[] faces = new int[cards.length];
			for (int k = 0; k < cards.length; k++) {
				boolean up = !cards[k].startsWith("(");
				keys[k] = key(cards[k].replaceAll("[()]", ""));
				faces[k] = (up ? CardView.Face.FRONT : CardView.Face.BACK).getValue();
			}
			int p = java.util.Arrays.asList(PILES).indexOf(layout[i]);
			b.putIntArray("pile" + p, keys);
			b.putIntArray("pile_face" + p, faces);
		}
		setStatic("savedState", b);
		ActivityController<Sol> c = Robolectric.buildActivity(Sol.class).setup();
		idle(500);
		return c;
	}

	/** All four foundations full but the king of spades, which lies on the waste. */
	static String[] oneMoveFromWinning() {
		String ranks = "A 2 3 4 5 6 7 8 9 10 J Q K ";
		String[] table = {"deck", "", "waste", "KS", "up1", "", "up2", "", "up3", "", "up4", ""};
		for (int s = 0; s < 4; s++) {
			String suit = "HDCS".substring(s, s + 1);
			table[5 + 2 * s] = (s == 3 ? ranks.substring(0, ranks.length() - 2) : ranks).replace(" ", suit + " ");
		}
		return table;
	}

	/** Key of a card as Sol.makeCards numbers them: rank first, then hearts, diamonds, clubs, spades. */
	static int key(String card) {
		String rank = card.substring(0, card.length() - 1);
		int r = "A".equals(rank) ? 1 : "J".equals(rank) ? 11 : "Q".equals(rank) ? 12 : "K".equals(rank) ? 13
				: Integer.parseInt(rank);
		return (r - 1) * 4 + "HDCS".indexOf(card.charAt(card.length() - 1));
	}

	static DeckView pile(String name) {
		return Sol.pile[java.util.Arrays.asList(PILES).indexOf(name)];
	}

	/** The pile's cards bottom to top, face-down ones in parentheses, as the game names them. */
	static String cards(String name) {
		return pile(name).toString().replace("\n", ",");
	}

	/** The view a touch on the card hits: a tableau card's run, or the card itself. */
	static View cardView(String name, int index) {
		return (View) pile(name).deckCard.get(index < 0 ? pile(name).Size() + index : index);
	}

	static String text(Sol sol, int id) {
		return ((TextView) sol.findViewById(id)).getText().toString();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Presses the card's uncovered top edge, slides to the target's and lets go. */
	static void drag(Sol sol, View from, View to) {
		int[] a = grip(from);
		int[] b = grip(to);
		long t = SystemClock.uptimeMillis();
		touch(sol, t, MotionEvent.ACTION_DOWN, a);
		touch(sol, t, MotionEvent.ACTION_MOVE, new int[] {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2});
		touch(sol, t, MotionEvent.ACTION_MOVE, b);
		touch(sol, t, MotionEvent.ACTION_UP, b);
		idle(2000);
	}

	static void tap(Sol sol, View v) {
		press(sol, v, MotionEvent.ACTION_DOWN);
		press(sol, v, MotionEvent.ACTION_UP);
		idle(2000);
	}

	static void press(Sol sol, View v, int action) {
		touch(sol, SystemClock.uptimeMillis(), action, grip(v));
	}

	private static int[] grip(View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		return new int[] {xy[0] + v.getWidth() / 2, xy[1] + 3};
	}

	private static void touch(Sol sol, long down, int action, int[] xy) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[0], xy[1], 0);
		sol.getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	static Object field(Sol sol, String name) throws Exception {
		Field f = Sol.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(sol);
	}

	static void setStatic(String name, Object value) throws Exception {
		Field f = Sol.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Object getStatic(String name) throws Exception {
		Field f = Sol.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}
}
