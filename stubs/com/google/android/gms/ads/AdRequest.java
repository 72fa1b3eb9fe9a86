// Stand-in for the ad SDK's ad request (an ad service, not rebuilt here).
package com.google.android.gms.ads;

public class AdRequest {
	/** The error code an ad listener gets when no ad is served. */
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
