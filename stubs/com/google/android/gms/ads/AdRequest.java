/* Stand-in for Google Mobile Ads (AdMob), which no reachable registry serves: only what the app calls; it loads and shows no ads. */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
