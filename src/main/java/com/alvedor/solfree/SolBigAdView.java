/*
 * Shows the screen between games: it lists the best and current score and shows a full-screen ad
 * when Sol._fullads is set. It also fills a WebView with an image. onCreate wires the views, the
 * ad and the return button, then calls LoadPic. LoadPic sends auto-play, win and score to a server
 * as query parameters and treats the reply as an image URL. With no network or no reply, it shows
 * one of five bundled logos instead. onStart rewrites the score text each time the screen becomes
 * visible.
 */
package com.alvedor.solfree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Picture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class SolBigAdView extends Activity {
	/**
	 * Created only when Sol._fullads is true, so displayInterstitial depends on onCreate having
	 * taken that branch.
	 */
	private InterstitialAd interstitial;
	private myAdListener adl;
	private TextView bscore;
	private TextView cscore;
	private WebView webView;
	/**
	 * Pixel width of the default display; LoadPic uses it for the viewport and image width, and
	 * ShowLocalImage uses it for the zoom scale.
	 */
	private int ScrWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigads);

		webView = (WebView) findViewById(R.id.solwebview);

		webView.getSettings().setBuiltInZoomControls(true);

		bscore = (TextView) findViewById(R.id.ads_bestscore);
		cscore = (TextView) findViewById(R.id.ads_currscore);

		Display display = getWindowManager().getDefaultDisplay();
		ScrWidth = display.getWidth(); // deprecated

		if (Sol._fullads) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
			AdRequest adRequest = new AdRequest.Builder().build();

			interstitial.setAdListener(new AdListener() {

				// The ad is shown as soon as it finishes loading, over this screen, with no user
				// action needed.
				@Override
				public void onAdLoaded() {
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				@Override
				public void onAdOpened() {
				}

			});
			interstitial.loadAd(adRequest);
		}

		// The anonymous listener needs a named reference, since inside it this would be the
		// listener rather than the activity.
		final SolBigAdView me = this;
		Button ret = (Button) findViewById(R.id.ad_return);
		ret.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				me.finish();
			}
		});
		LoadPic();

		TextView myversion2 = (TextView) findViewById(R.id.myVersion2);
		if (myversion2 != null) {
			myversion2.setText(getVersion());
		}
	}

	/**
	 * Only usable after onCreate created the ad, which happens only when Sol._fullads was true.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	private class myAdListener extends AdListener {
		public void onAdLoaded() {
			interstitial.show();
		}

		public void onAdFailedToLoad(int errorCode) {
		}

		public void onAdClosed() {
		}

		public void onAdLeftApplication() {
		}

		public void onAdOpened() {
		}
	}

	private class picLis implements WebView.PictureListener {
		@Override
		public void onNewPicture(WebView view, Picture picture) {
			// to scroll to certain starting point.
			view.scrollTo(view.getWidth() / 2, 30);
		}
	}

	@Override
	public void onStart() {
		// Runs on every return to visibility, so the labels show the current Sol scores rather
		// than those at creation.
		super.onStart();

		bscore.setText(getResources().getString(R.string.ads_bestscore) + " "
				+ Sol._bestScore);
		String winS = "";
		if (Sol.win()) {
			winS = " + " + getResources().getString(R.string.winthankyou);
		}
		cscore.setText(getResources().getString(R.string.ads_currscore) + " "
				+ Sol._curScore + winS);

	}

	private void LoadPic() {
		webView.getSettings().setBuiltInZoomControls(true);

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		if (isNetworkAvailable()) {

			String strUrl = "http://solitaire.example/solphp/index.php?version="
					+ getPackageName()
					+ getVersion()
					+ "&auto="
					+ (Sol.AutoPlay ? "1" : "0")
					+ "&win="
					+ (Sol.win() ? "1" : "0") + "&score=" + Sol._curScore;
			// Cleared once reported, so the next visit sends auto=0 unless the game sets the flag
			// again.
			Sol.AutoPlay = false;
			// Android allows no network call on the UI thread, so the request runs on its own thread
			// and the page is loaded back on the UI thread.
			new Thread() {
				public void run() {
					// The whole response body, with a newline after each line, is used as the
					// image source; it is null after any failure.
					final String r = FindServerImage(strUrl);
					runOnUiThread(new Runnable() {
						public void run() {
							if (r == null)
								ShowLocalImage(webView);
							else {

								// A scale of 100 with a viewport of ScrWidth makes the image as
								// wide as the screen, e.g. 720 for a 720-pixel display.
								webView.setInitialScale(100);

								String html = "<html><head><title>Solitaire</title><meta name=\"viewport\" content=\"width="
										+ ScrWidth + ", initial-scale=1.00 \" /></head>";
								String img = "<img width=\"" + ScrWidth + "\" src=\""
										+ escapeAttribute(r) + "\" />";

								html = html + "<body>" + img + "</body></html>";
								webView.loadData(html, "text/html", null);
							}
						}
					});
				}
			}.start();

		} else
			ShowLocalImage(webView);
	}

	/**
	 * Replaces the four characters that could end the double-quoted attribute or open markup, e.g.
	 * a&b"c becomes a&amp;b&quot;c. Single quotes pass through unchanged.
	 */
	private static String escapeAttribute(String s) {
		// The length is only a starting capacity; each replaced character adds four to five extra
		// characters, and the builder grows as needed.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void ShowLocalImage(WebView webView) {
		long t = new Date().getTime();

		// The current milliseconds modulo 5 picks a logo from 0 to 4, e.g. t = 1003 gives
		// logo_3.jpg.
		int index = (int) (t % 5);
		String resName = "logo_" + index + ".jpg";

		String strUrl = "file:///android_res/raw/" + resName;
		// The scale percent is ScrWidth / 400 × 100, truncated, e.g. 800 gives 200 and 540 gives
		// 135.
		webView.setInitialScale((int) (ScrWidth / 400.0 * 100));
		webView.loadUrl(strUrl);
	}

	public void toast(String str) {
		Toast.makeText(this.getApplicationContext(), str, Toast.LENGTH_LONG)
				.show();
	}

	private boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			// With no active network, getActiveNetworkInfo returns null, and the resulting
			// exception is caught below as false.
			return activeNetworkInfo.isConnected();
		} catch (Exception e) {
			return false;
		}

	}

	private String FindServerImage(String strUrl) {
		HttpURLConnection urlConnection;
		String result = null;
		try {
			URL url = new URL(strUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			if (urlConnection != null) {
				// A connect attempt gives up after 2000 ms; the exception is swallowed and null is
				// returned.
				urlConnection.setConnectTimeout(2000);

				urlConnection.setRequestMethod("GET");
				urlConnection
						.setRequestProperty(
								"User-Agent",
								"Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
				urlConnection.connect();

				// Any exception leaves result null, and LoadPic then shows a local logo.
				result = readStream(urlConnection.getInputStream());
			}
		} catch (Exception e) {
		}
		return result;
	}

	private static String readStream(InputStream is) {
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = rd.readLine()) != null) {
				// Each line gets "\n" back, so a one-line body "abc" becomes "abc\n".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closed in finally, so a read error still releases the stream, and the text read
				// so far is returned.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Builds versionName(versionCode), e.g. "1.2(12)". It returns "" if the package lookup throws.
	 * The result is appended directly after the package name in the URL.
	 */
	private String getVersion() {
		String versionStr = "";
		try {
			versionStr = getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName
					+ "("
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionCode
					+ ")";
		} catch (Exception e) {
		}
		return versionStr;
	}

}
