/*
 * Opens the info, logo and score screens from the game, checks what they show and that their
 * return buttons finish them. The screen the game asked for is built from the intent it started.
 * Also checks that the back key asks before closing, that saying no keeps the game, and that
 * saying yes ends the process with status 0 and deletes a file in the cache directory.
 */
package com.alvedor.solfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The info, logo and score screens, and leaving with the back key. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/** Opens the screen that the game asked for, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Sol sol, Class<T> screen) {
		// Takes the last intent the game started, checks that it names the expected screen, and
		// builds that screen from the same intent so any extras reach it.
		Intent intent = shadowOf(sol.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String logo(WebView view) {
		// The URL that the WebView last loaded, read from Robolectric's shadow.
		return shadowOf(view).getLastLoadedUrl();
	}

	@Test
	public void infoShowsTheVersion() throws Exception {
		Sol sol = Table.start("deck", "(9C)").get();
		sol.findViewById(R.id.b1).performClick();
		SolAdView info = next(sol, SolAdView.class);
		// The info screen shows the version name with the version code in parentheses.
		assertEquals("1.3.0 (41)", ((TextView) info.findViewById(R.id.myVersion)).getText().toString());
		info.findViewById(R.id.about_return).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void menuItemOpensTheLogoScreenOffline() throws Exception {
		Sol sol = Table.start("deck", "(9C)").get();
		assertTrue(shadowOf(sol).clickMenuItem(R.id.itemSetting));
		AlveDorAds ads = next(sol, AlveDorAds.class);
		assertTrue(((TextView) ads.findViewById(R.id.myTitle)).getText().toString().endsWith(" 1.3.0 (41)"));
		// The logo loads from a file URL inside the app's raw resources, so it needs no network;
		// any one of logo_0 to logo_4 is allowed.
		assertTrue(logo((WebView) ads.findViewById(R.id.fsads_webview)).matches("file:///android_res/raw/logo_[0-4]\\.jpg"));
		ads.findViewById(R.id.fsads_about_return).performClick();
		assertTrue(ads.isFinishing());
	}

	@Test
	public void longPressOnAPlaceholderShowsTheScores() throws Exception {
		Sol sol = Table.start("deck", "(9C)", "waste", "AH").get();
		Table.drag(sol, Table.cardView("waste", -1), Table.pile("up1"));
		// A press held down for 1000 ms counts as a long press on the placeholder. The score
		// screen then shows a best score of 0, because the game has not been won, and a current
		// score of 10 from the ace.
		Table.press(sol, Table.pile("down1").getPlaceHolder(), MotionEvent.ACTION_DOWN);
		Table.idle(1000);
		SolBigAdView big = next(sol, SolBigAdView.class);
		assertEquals(sol.getString(R.string.ads_bestscore) + " 0",
				((TextView) big.findViewById(R.id.ads_bestscore)).getText().toString());
		assertEquals(sol.getString(R.string.ads_currscore) + " 10",
				((TextView) big.findViewById(R.id.ads_currscore)).getText().toString());
		assertTrue(logo((WebView) big.findViewById(R.id.solwebview)).matches("file:///android_res/raw/logo_[0-4]\\.jpg"));
		big.findViewById(R.id.ad_return).performClick();
		assertTrue(big.isFinishing());
	}

	@Test
	public void fullScreenAdsAskTheAdServiceWhichServesNothing() throws Exception {
		// With full-screen ads turned on, a long click opens the score screen; it asks for an
		// interstitial, which is not loaded, and the screen stays open.
		SettingsTest.prefs().edit().putBoolean("pref_showfullads", true).commit();
		Sol sol = Table.start("deck", "(9C)").get();
		Table.pile("up2").getPlaceHolder().performLongClick();
		SolBigAdView big = next(sol, SolBigAdView.class);
		java.lang.reflect.Field f = SolBigAdView.class.getDeclaredField("interstitial");
		f.setAccessible(true);
		assertFalse(((com.google.android.gms.ads.InterstitialAd) f.get(big)).isLoaded());
		assertFalse(big.isFinishing());
	}

	static void back(Sol sol) {
		// A full press of the back key: down, then up.
		sol.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		sol.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backAsksBeforeClosing() throws Exception {
		Sol sol = Table.start("deck", "(9C)").get();
		back(sol);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(sol.getString(R.string.alert_closing_qa), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Table.idle(100);
		assertFalse(dialog.isShowing());
		assertFalse(sol.isFinishing());

		// A file is put into the cache directory before confirming, and it must be gone once the
		// game has ended.
		File cached = new File(sol.getCacheDir(), "page");
		assertTrue(cached.createNewFile());
		back(sol);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		SecurityManager before = System.getSecurityManager();
		// System.exit now throws a SecurityException carrying its status, so the test run lives
		// on; checkPermission allows every other action, restoring the old manager included.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Table.idle(100);
			// Reached only if confirming never calls System.exit.
			fail("the game should end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(sol.isFinishing());
		assertFalse(cached.exists());
	}
}
