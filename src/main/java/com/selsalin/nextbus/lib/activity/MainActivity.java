/*
 * Serves as the launch screen. On create it checks for the stop database; when the database is
 * missing it shows a waiting layout, builds the database on the TaskExecutor thread, then restarts
 * itself on the UI thread through MoveToNextActivity. When the database exists it shows the main
 * layout with an ad view in the ads_fav container. The hasDatabase flag set by init also decides
 * whether the options menu appears, while menu items and layout click handlers open other
 * activities or refresh the favorites fragment.
 */
package com.selsalin.nextbus.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.selsalin.nextbus.data.DatabaseHelper;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.ui.FavStopsFragment;
import com.selsalin.nextbus.utils.AdMobHelper;
import com.selsalin.nextbus.utils.AnalyticsTracker;
import com.selsalin.nextbus.utils.TaskExecutor;

import java.io.IOException;

/**
 * The initial activity class. Creates the stop database on first launch and
 * restarts itself once it is ready.
 *
 */
public class MainActivity extends AppCompatActivity {
    	
	private final String TAG = MainActivity.class.getName();
	/**
	 * Set only by init during onCreate, which runs before the options menu is built; false while
	 * the database is being created.
	 */
	private boolean hasDatabase;
    static {
        // Calls TaskExecutor.getInstance() once, when the class is first loaded, ahead of any
        // onCreate.
        TaskExecutor.getInstance();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The main layout is set only when the database already exists; otherwise init has already
		// set the waiting layout and this instance will be replaced.
		if (init()) {
			setContentView(R.layout.activity_main);
			setTitle(getResources().getString(R.string.app_name));
            AdView adView = AdMobHelper.createAdView(this);
            FrameLayout adContainer = findViewById(R.id.ads_fav);
            //setting adView
            adContainer.addView(adView);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        AnalyticsTracker.start(this, this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        AnalyticsTracker.stop(this, this);
    }
    
	/**
	 * Returns whether the stop database exists. When it does not, creation runs off the UI thread
	 * and MoveToNextActivity is posted afterwards even if creation threw an IOException; the
	 * restarted instance then checks again, so a failed build leads to another attempt.
	 */
	private boolean init() {
		final DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        if (!helper.checkIfDatabaseExist()) {
            hasDatabase = false;
            setContentView(R.layout.startactivity);
            TaskExecutor.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        helper.createStopDatabase();
                    } catch (IOException e) {
                        Log.e(TAG, "create stop database failed.", e);
                    }
                    // The restart goes through runOnUiThread so that starting and finishing
                    // activities happens on the UI thread rather than the worker.
                    runOnUiThread(new MoveToNextActivity());
                }
            });
        }
        else {
            hasDatabase = true;
        }
        return hasDatabase;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the menu hidden while the waiting layout is shown.
        if (!hasDatabase) {
            return false;
        }
		// Inflate the menu; this adds items to the action bar if it is present.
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
		} else if (itemId == R.id.itemNearby) {
			Intent intent = new Intent(this, NearbyActivity.class);
			startActivity(intent);
			return true;
		}
		else if (itemId == R.id.itemMap) {
            Intent intent = new Intent(this, GoogleMapView.class);
            startActivity(intent);
            return true;
        }
		// Items not matched above go to the superclass.
		return super.onOptionsItemSelected(item);
	}
	   
    /**
     * Handle removing a fav stop request. Only logs the id of the view.
     * 
     * @param view
     *            the view that fires this click request.
     */
    public void onRemoveFav(View view) {
    	Log.d(TAG, "remove fav from view " + view.getId());
    }
    
    public void onExploreNearby(View view) {
        Intent intent = new Intent(this, NearbyActivity.class);
        startActivity(intent);
    }
    
    public void onExploreMap(View view) {
        Intent intent = new Intent(this, GoogleMapView.class);
        startActivity(intent);
    }
    
    public void onRefresh(View view) {
    	// The lookup returns null when the current layout holds no fragment with this id, in which
    	// case nothing is refreshed.
    	FavStopsFragment stopsFragment = (FavStopsFragment)getSupportFragmentManager().findFragmentById(R.id.favstopfragment);
    	if (stopsFragment != null) {
    		stopsFragment.repopulateFavoriteStops();
    	}
    }
    
    public void OnGoToFavActivity(View view) {
        Intent intent = new Intent(this, FavStopsActivity.class);
        startActivity(intent);
    }
    
	public void onShowPopup(View view) {
	    PopupMenu popup = new PopupMenu(this, view);
	    MenuInflater inflater = popup.getMenuInflater();
	    inflater.inflate(R.menu.popup, popup.getMenu());
	    popup.show();
	}
	
	/**
	 * Starts a fresh MainActivity and finishes this one, so the new instance runs init again with
	 * the database now present.
	 */
	class MoveToNextActivity implements Runnable {
		@Override
		public void run() {
			Intent refreshIntent = new Intent(MainActivity.this, MainActivity.class);
			startActivity(refreshIntent);
			finish();
		}
	}
}
