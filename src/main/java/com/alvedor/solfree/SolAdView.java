/*
 * Shows the info screen, loads a banner ad into its AdView only when Sol.ShowAd is set, closes on
 * the return button, and fills the myVersion text with the app's version.
 */
package com.alvedor.solfree;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SolAdView extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        final SolAdView me = this;
        
        AdView adView = (AdView) this.findViewById(R.id.adView1);
        if ( Sol.ShowAd ) {
	        // Look up the AdView as a resource and load a request.
	        AdRequest adRequestAd = new AdRequest.Builder().build();
	        adView.loadAd(adRequestAd);
	        adView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the ad but keeps its space in the layout.
            adView.setVisibility(View.INVISIBLE);
        }
        
        // return button closes this screen
        Button returnButton = (Button) findViewById(R.id.about_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                me.finish();
            }
        });
        
        // myVersion
        TextView myVersion = (TextView) this.findViewById(R.id.myVersion);
        // Skipped when the layout has no myVersion view.
        if ( myVersion != null )
	        myVersion.setText(getVersion());
    }
    
    // Return version
    private String getVersion() {
        String strVersion = "";
        try {
            // Formats the result as versionName followed by versionCode in parentheses; any
            // failure in the lookup leaves the empty string.
            strVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + " (" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode + ")";
        } catch (Exception e) {
        }
        
        return strVersion;
    }
}
