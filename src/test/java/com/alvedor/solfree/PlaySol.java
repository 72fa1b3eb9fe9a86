package com.alvedor.solfree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game the way Android does, lets the deal finish, prints the table and writes a
 * picture of the window to target/sol.png. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaySol {
	@Test
	public void play() throws Exception {
		Sol sol = Robolectric.buildActivity(Sol.class).setup().get();
		for (int i = 0; i < 600 && Sol.pile[Sol.PILE.DOWN7.getValue()].Size() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		for (Sol.PILE p : Sol.PILE.values()) {
			if (p.getValue() >= 0 && p.getValue() < Sol.PILE.PILE_COUNT.getValue()) {
				System.out.println(p + ": " + Sol.pile[p.getValue()].toString().replace("\n", ", "));
			}
		}
		System.out.println("time " + text(sol, R.id.textView1) + "  score " + text(sol, R.id.textView5)
				+ "  moves " + text(sol, R.id.textView3) + "   (face-down cards are in parentheses)");
		View decor = sol.getWindow().getDecorView();
		// a touch on the table brings back the toolbar, which has faded by now
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, decor.getWidth() / 2, decor.getHeight() - 10, 0);
		decor.dispatchTouchEvent(touch);
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/sol.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/sol.png");
	}

	private static String text(Sol sol, int id) {
		return ((TextView) sol.findViewById(id)).getText().toString();
	}
}
