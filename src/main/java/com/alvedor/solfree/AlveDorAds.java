/*
 * Shows a promotional page in a WebView, with a title bar that carries the app's version and a
 * button that closes the activity. Without a network it shows one of five bundled logo images.
 * With a network it sends a GET on a background thread carrying the package name, version and game
 * state read from Sol. Back on the UI thread it shows a logo again if that request failed, or
 * otherwise loads a fixed store page. Sol.AutoPlay is cleared once its value has been captured for
 * the request.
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
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class AlveDorAds extends Activity {

	/**
	 * Screen width in pixels, read once in onCreate and used to pick the initial zoom on both the
	 * online and offline paths.
	 */
	int ScrWidth;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlveDorAds me = this;
		// requestWindowFeature must run before setContentView; its result is kept so the custom
		// title layout is installed only when the feature was granted.
		boolean blLoadBar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.fshellads);
		Display display = getWindowManager().getDefaultDisplay(); 		
		ScrWidth = display.getWidth();
		
		WebView objWebView = (WebView)findViewById(R.id.fsads_webview) ;
		
		LoadAlveDorFromMarket(objWebView);
		
		Button button = (Button)findViewById(R.id.fsads_about_return) ;
		button.setOnClickListener(new View.OnClickListener(){
           public void onClick(View view) {
        	   me.finish();
        	   
           }
        });
		
		if (blLoadBar)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.mytitlebar);	
		}
		// The title view exists only if the custom title bar was installed, so the null check
		// skips the version text otherwise.
		TextView abouttext= (TextView)findViewById(R.id.myTitle);
		if (abouttext != null)
		{
			// Appends the version to the title, e.g. " 1.2 (12)"; if the lookup failed, an empty
			// string leaves the title unchanged.
			abouttext.setText(abouttext.getText() + me.getVersion());
		}
	}

	private String getVersion() {
		try {	
			return " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName 
			+ " (" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")";
		} catch (Exception e){
			return "";
		}
	}
		
	private void LoadAlveDorFromMarket(WebView objWebView) 
	{
		// 支持界面缩放 
		objWebView.getSettings().setBuiltInZoomControls(true);     
		objWebView.getSettings().setSupportZoom(true); 
		objWebView.getSettings().setUseWideViewPort(true);   
		objWebView.getSettings().setLoadWithOverviewMode(true);
		
		if (!isNetworkAvailable())
		{
		    ShowLocalImage(objWebView);			
		}
		else
		{
			String strPackage = this.getPackageName(); //获取程序的包名
			// The version part uses getVersion2's format, e.g. "1.2(12)-info" placed directly
			// after the package name.
			strPackage += this.getVersion2();			
			String strURL = "http://ads.example/solphp/index.php?version=" + strPackage
				+ "&auto=" + (Sol.AutoPlay ? "1" : "0") + "&win=" + (Sol.win() ? "1" : "0") + "&score=" + Sol._curScore ;
			
			// Cleared after being read, so a later request reports auto=0 unless AutoPlay is set
			// again elsewhere.
			Sol.AutoPlay = false;			
			// Android allows no network call on the UI thread, so the request runs on its own thread
			// and the page is loaded back on the UI thread.
			new Thread() {
				public void run() {
					final String strHtml = FindServerImage(strURL) ;
					runOnUiThread(new Runnable() {
						public void run() {
							// Null only when the connection or request threw; an empty body still
							// counts as success, because readStream returns "" rather than null.
							if (strHtml == null){
							    ShowLocalImage(objWebView);
							}
							else{				
								objWebView.setPictureListener(new picLis());
					            // Screens wider than 300 px start at 100% zoom, narrower ones at
					            // 60%.
					            if (ScrWidth > 300)
				    	        	objWebView.setInitialScale(100);
				    	        else
				    	        	objWebView.setInitialScale(60);    

				    	        // The fetched body only decides which branch runs; the page loaded
				    	        // here is a fixed address.
				    	        objWebView.loadUrl("https://play.google.com/store/apps/developer?id=Example+Studio");        			
							}
						}
					});
				}
			}.start();
		}
	}
    
	private class picLis implements WebView.PictureListener {

		@Override
		public void onNewPicture(WebView view, Picture picture) {
			// After each repaint, scrolls right by half the view's width and down 30 px.
			view.scrollTo(view.getWidth() / 2, 30);
		}

	}
	
	private void ShowLocalImage(WebView wv)
    {

        // Milliseconds modulo 5 picks logo_0.jpg through logo_4.jpg.
        String strIco = "logo_" + (new Date().getTime() % 5) + ".jpg";
        
        String strURL = "file:///android_res/raw/" + strIco;
        
        // 放大
        double logoSize = 400;	        
        // Scales so a 400 px wide logo fills the screen width, e.g. a width of 480 gives
        // 480/400*100 = 120, and 320 gives 80.
        wv.setInitialScale((int)( (ScrWidth / logoSize) * 100));
        wv.loadUrl(strURL);
    }

	private boolean isNetworkAvailable()
    {
		try
		{
		    // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		    ConnectivityManager connectivity = (ConnectivityManager) 
		    getSystemService(Context.CONNECTIVITY_SERVICE);
		    // Returns false when there is no connectivity manager, no active network, a network
		    // that isn't connected, or any exception.
		    if (connectivity == null) {  
		        return false;		          
		    } else {		          
		        // 获取网络连接管理的对象
		        NetworkInfo info = connectivity.getActiveNetworkInfo();
		        if (info != null) {  
		            if (info.isConnected()) 
		            {
		                return true;
		            }
		        }
		    }
		}
		catch (Exception ex)
		{
		}
		
		return false;
    }    		

	private String FindServerImage(String strURL){

		String strHtml = null;
		HttpURLConnection httpCon = null;
		try {
			URL url = new URL(strURL);
			httpCon = (HttpURLConnection) url.openConnection();
			if (httpCon != null) {
				// A two-second limit applies to connecting only; no read timeout is set.
				httpCon.setConnectTimeout(2000);
				httpCon.setRequestMethod("GET");
                httpCon.setRequestProperty(
                        "User-Agent",
                        "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
                httpCon.connect();
                // Any exception leaves strHtml null, which the caller treats as the signal to show
                // a local logo.
                strHtml = readStream(httpCon.getInputStream());
			}
		} catch (Exception e) {			
		}

		
		return strHtml;
	}

	   /**
	    * Joins every line with a trailing "\n", so "a\r\nb" becomes "a\nb\n"; on a read error it
	    * returns the text gathered so far, and the stream is closed either way.
	    */
	   private static String readStream(InputStream is) {
	        InputStreamReader isr;
	        String result = "";
	        try {
	            String line = "";
	            isr = new InputStreamReader(is);
	            
	            BufferedReader br = new BufferedReader(isr);

	            while ((line = br.readLine()) != null) {
	                result += line + "\n";
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                is.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return result;
	    }

	   /**
	    * Unlike getVersion, it has no leading space or space before "(" and ends in "-info", e.g.
	    * "1.2(12)-info"; empty on failure.
	    */
	   private String getVersion2()
	   {
		   String info="";
	        try {
	        	info += getPackageManager().getPackageInfo(getPackageName(), 0).versionName + 
	        			"(" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")-info";
	        } catch (Exception e) {
	        	info="";
	        }
	        
	        return info;
	    }
}
