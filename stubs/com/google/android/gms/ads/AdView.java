/* Stand-in for Google Mobile Ads (AdMob), which no reachable registry serves: only what the app calls; it loads and shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view that takes no room: the banner that would be here loads nothing. */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest request) {
	}
}
