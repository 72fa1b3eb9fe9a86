/*
 * Changes preferences through the settings screen or straight in SharedPreferences and checks what
 * the game does with them once it comes back: deck side, orientation, background, draw count,
 * sound and card images. One test walks through every offered pair of deck style and card back and
 * checks that their images load. Another builds a card from plain bitmaps and checks where its
 * corner is drawn.
 */
package com.alvedor.solfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and what its preferences do to the game. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	static SharedPreferences prefs() {
		// The application's default preferences; a value written here before Table.start shapes
		// the dealt game, as the draw-three test shows.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static SolSettings open(Sol sol) {
		// Button b8 asks for the settings screen, which is then built from that request.
		sol.findViewById(R.id.b8).performClick();
		return ScreensTest.next(sol, SolSettings.class);
	}

	@Test
	public void resetBestScoreAndExit() throws Exception {
		prefs().edit().putString("best_score", "40").commit();
		Sol sol = Table.start("deck", "(9C)").get();
		SolSettings settings = open(sol);
		CheckBoxPreference reset = (CheckBoxPreference) settings.findPreference("best_score_chk");
		assertTrue(reset.getSummary().toString().endsWith(" 40"));
		// Clicking the reset box stores "0" as the best score and updates the summary to match.
		reset.performClick(settings.getPreferenceScreen());
		assertEquals("0", prefs().getString("best_score", ""));
		assertTrue(reset.getSummary().toString().endsWith(" 0"));
		// best_score must not appear in the cat_style category; if the category itself is absent
		// the check passes on null.
		assertNull(settings.findPreference("cat_style") == null ? null
				: ((android.preference.PreferenceCategory) settings.findPreference("cat_style")).findPreference("best_score"));

		settings.findPreference("exit_chk").performClick(settings.getPreferenceScreen());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void preferencesTakeEffectWhenTheGameComesBack() throws Exception {
		ActivityController<Sol> c = Table.start("deck", "(2C) (3C) (4C) (5C)", "down1", "KS");
		Sol sol = c.get();
		// Before any change the layer has no background.
		assertNull(sol.findViewById(R.id.mainlayer2).getBackground());
		SolSettings settings = open(sol);
		((CheckBoxPreference) settings.findPreference("pref_deckonright")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("pref_playsound")).setChecked(false);
		((ListPreference) settings.findPreference("pref_drawcards_lst")).setValue("3");
		((ListPreference) settings.findPreference("pref_scrnorientation_lst")).setValue("2");
		((ListPreference) settings.findPreference("pref_bgcolor_lst")).setValue("2");
		((EditTextPreference) settings.findPreference("pref_shufflereq")).setText("500");
		((ListPreference) settings.findPreference("pref_decks_lst")).setValue("6");
		((ListPreference) settings.findPreference("pref_deckbacks_lst")).setValue("1");
		// The new values take effect only after settings is finished and the game goes through
		// pause, stop, start and resume, followed by 500 ms of idling.
		settings.finish();
		c.pause().stop().start().resume();
		Table.idle(500);

		int[] deck = new int[2];
		int[] waste = new int[2];
		Table.pile("deck").getLocationInWindow(deck);
		Table.pile("waste").getLocationInWindow(waste);
		// With the deck no longer on the right it sits left of the waste; list value "2" for
		// orientation gives landscape, and the chosen colour gives the layer a background.
		assertTrue(deck[0] < waste[0]);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, sol.getRequestedOrientation());
		assertNotNull(sol.findViewById(R.id.mainlayer2).getBackground());
		// The 500 typed into the shuffle field is expected to be read back as "200".
		assertEquals("200", prefs().getString("pref_shufflereq", ""));
		CardView top = (CardView) Table.cardView("deck", -1);
		assertEquals(6, top.getDeckStyle());
		assertEquals(1, top.vBackStyle);

		// Draw three now takes three of the four deck cards, leaving only 2C, and with sound off
		// the move sound must not have played.
		Table.tap(sol, Table.cardView("deck", -1));
		assertEquals("(2 of Clubs)", Table.cards("deck"));
		assertFalse(shadowOf((SoundPool) Table.field(sol, "soundPool")).wasResourcePlayed(R.raw.movecard));
	}

	@Test
	public void everyOfferedDeckStyleAndBackHasItsImages() throws Exception {
		String[] styles = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.decks_values);
		String[] backs = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.deckbacks_values);
		// Runs as many times as the longer of the two arrays and wraps the shorter with modulo, so
		// 7 styles and 3 backs would give 7 runs with back indexes 0, 1, 2, 0, 1, 2, 0.
		for (int i = 0; i < Math.max(styles.length, backs.length); i++) {
			prefs().edit().putString("pref_decks_lst", styles[i % styles.length])
					.putString("pref_deckbacks_lst", backs[i % backs.length]).commit();
			ShadowToast.reset();
			Table.start("deck", "(9C)", "waste", "QH", "down1", "(KS) 10D");
			assertNotNull(((CardView) Table.cardView("waste", -1)).getDrawable());
			assertNotNull(((CardView) Table.cardView("deck", -1)).getDrawable());
			// the only toast is the toolbar's tip: no image file was missing
			int tip = ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.activateToolbar)) ? 1 : 0;
			// Exactly one toast is allowed if it was the toolbar tip, otherwise none; the latest
			// toast's text is the failure message, naming the image that was missing.
			assertEquals(ShadowToast.getTextOfLatestToast(), tip, ShadowToast.shownToastCount());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCompositedCardShowsItsCornerAlsoUpsideDownInTheBottomLeft() {
		// A white 200 by 300 base, a red 30 by 40 corner and a 20 by 20 centre left transparent.
		Bitmap base = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		base.eraseColor(Color.WHITE);
		Bitmap corner = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		corner.eraseColor(Color.RED);
		Bitmap centre = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		Bitmap card = CardView.mergeImage(base, centre, corner);
		// Red is expected at a point near the top, where the corner is drawn upright, and at one
		// near the bottom-left, where the upside-down copy goes.
		assertEquals(Color.RED, card.getPixel(150, 30));
		assertEquals(Color.RED, card.getPixel(48, 262));
	}
}
