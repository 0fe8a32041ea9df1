/*
 * Builds a standard banner ad view for an activity, using the ad unit id from a string resource,
 * and starts loading an ad; the caller must still add the view to a layout.
 */
package com.selsalin.nextbus.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.selsalin.nextbus.lib.R;

public class AdMobHelper {
	public static AdView createAdView(Activity context) {
		String unitId = context.getString(R.string.admob_id);
		
		// Initialization is started with an empty callback, and loadAd below runs right away
		// without waiting for it.
		MobileAds.initialize(context, new OnInitializationCompleteListener() {
			@Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
		
		AdView adView = new AdView(context);
		adView.setAdUnitId(unitId);
		adView.setAdSize(AdSize.BANNER);
		adView.loadAd(new AdRequest.Builder().build());
		return adView;
	}
}
