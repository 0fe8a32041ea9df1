/*
 * Shows a route's schedule through a RouteInfoFragment placed under an ad view. The fragment is
 * looked up once in onCreate and kept in a field, and the favorite and refresh click handlers
 * forward to it; menu items open the search, favorites, map and nearby activities.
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
import com.selsalin.nextbus.ui.RouteInfoFragment;
import com.selsalin.nextbus.utils.AdMobHelper;
import com.selsalin.nextbus.utils.AnalyticsTracker;

/**
 * Activity class for showing scheduling of a given route.
 */
public class RouteInfoActivity extends AppCompatActivity {
	
	/**
	 * Null if the layout holds no fragment with the routeInfoFragment id; both click handlers
	 * check for that before forwarding.
	 */
	private RouteInfoFragment routeInfoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routeinfoactivity);
        setTitle(getResources().getString(R.string.route_schedule));
        AdView adView = AdMobHelper.createAdView(this);
        if (adView != null) {
            FrameLayout adContainer = findViewById(R.id.ads);
            //setting adView
            adContainer.addView(adView);
        }
        // The lookup follows setContentView, since a fragment placed in the layout exists only
        // once the layout is inflated.
        routeInfoFragment = (RouteInfoFragment)getSupportFragmentManager().findFragmentById(R.id.routeInfoFragment);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        // Paired with the stop call in onStop, so tracking spans the visible period.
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
		else if (itemId == R.id.itemNearby) {
			Intent intent = new Intent(this, NearbyActivity.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * Public with a single View parameter, the form Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void onFav(View view) {
    	if (this.routeInfoFragment != null) {
    		routeInfoFragment.saveFavorate();
    	}
    }
    
    public void onRefresh(View view) {
        if (this.routeInfoFragment != null) {
        	this.routeInfoFragment.forceRefresh();
        }
    }
	
}
