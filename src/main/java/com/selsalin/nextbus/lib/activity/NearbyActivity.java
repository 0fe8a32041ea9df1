/*
 * Hosts the nearby-stops fragment under an ad view, with analytics started and stopped alongside
 * the activity's visibility. Menu items and layout click handlers open the search, favorites and
 * map activities, or forward load-more and refresh requests to the fragment found by id.
 */
package com.selsalin.nextbus.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.ui.NearByFragment;
import com.selsalin.nextbus.utils.AdMobHelper;
import com.selsalin.nextbus.utils.AnalyticsTracker;

/**
 * 
 * Activity for handling the proximity search.
 * 
 */
public class NearbyActivity extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearbyactivity);
		setTitle(getResources().getString(R.string.nearby));
        AdView adView = AdMobHelper.createAdView(this);
        // The ad view may be null, in which case the ads_nearby container is left empty.
        if (adView != null) {
            FrameLayout adContainer = findViewById(R.id.ads_nearby);
            //setting adView
            adContainer.addView(adView);
        }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        // Paired with the stop call in onStop, so tracking covers only the time the activity is
        // visible.
        AnalyticsTracker.start(this, this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        AnalyticsTracker.stop(this, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.itemSearch) {
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			return true;
		}
		else if (itemId == R.id.itemFav) {
			Intent intent = new Intent(this, FavStopsActivity.class);
			startActivity(intent);
			return true;
		}
		else if (itemId == R.id.itemMap) {
            Intent intent = new Intent(this, GoogleMapView.class);
            startActivity(intent);
            return true;
        }
		// Any other item, including itemNearby, falls through to the superclass.
		return super.onOptionsItemSelected(item);
	}
    
    public void onSwtichToMap(View view) {
        Intent intent = new Intent(this, GoogleMapView.class);
        startActivity(intent);
    }
    
    public void onLoadMore(View view) {
    	// Both handlers look the fragment up on each click and do nothing when the layout holds no
    	// fragment with that id.
    	NearByFragment nearbyFragment = (NearByFragment)getSupportFragmentManager().findFragmentById(R.id.nearbystopfragment);
    	if (nearbyFragment != null) {
    		nearbyFragment.loadMoreNearbyStops();
    	}
    }
    
	public void onRefresh(View view) {
    	NearByFragment nearbyFragment = (NearByFragment)getSupportFragmentManager().findFragmentById(R.id.nearbystopfragment);
    	if (nearbyFragment != null) {
    		nearbyFragment.forceRefresh();
    	}
	}
}
