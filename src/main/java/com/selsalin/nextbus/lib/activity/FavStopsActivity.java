/*
 * Lists the user's favourite stops once the stop database exists. On creation, init checks for the
 * database. If it is missing, the activity shows a start layout, builds the database on the shared
 * TaskExecutor, and then restarts itself on the UI thread through MoveToNextActivity. If the
 * database is present, it shows the favourites layout, the title and an optional ad. The
 * hasDatabase flag that init sets controls both that setup and whether the options menu appears.
 * The menu and the view click handlers open the search, nearby and map screens, or ask the
 * FavStopsFragment to refresh.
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

public class FavStopsActivity extends AppCompatActivity {

    private final String TAG = FavStopsActivity.class.getName();

    static {
        // Calls getInstance when the class loads, so the executor instance already exists by the
        // time init submits work to it.
        TaskExecutor.getInstance();
    }

    /**
     * Set only by init during onCreate. While it is false the start layout is showing and the
     * options menu is withheld.
     */
    private boolean hasDatabase;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When init returns false, only the start layout stays on screen until the background task
        // replaces this activity.
        if (this.init()) {
            //Initialize UI
            setContentView(R.layout.favactivity);
            setTitle(getResources().getString(R.string.favorite));

            //config ad bar
            AdView adView = AdMobHelper.createAdView(this);
            // createAdView can return null, in which case the ad container is left empty.
            if (adView != null) {
                FrameLayout ads_fav = this.findViewById(R.id.ads_fav);
                ads_fav.addView(adView);
            }
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.start(this,this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.stop(this,this);
    }

    private boolean init() {
        final DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        if (!helper.checkIfDatabaseExist()) {
            hasDatabase = false;
            // Placeholder layout shown while the database is being built.
            setContentView(R.layout.startactivity);
            TaskExecutor.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs off the UI thread. An IOException is only logged, and control still
                        // falls through to the restart below.
                        helper.createStopDatabase();
                    } catch (IOException e) {
                        Log.e(TAG,"create stop database failed.",e);
                    }
                    //restart this activity now that the database is created
                    FavStopsActivity.this.runOnUiThread(new MoveToNextActivity());
                }
            });
        } else {
            hasDatabase = true;
        }
        // Returns true only when the database already existed at the time of the check.
        return this.hasDatabase;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Returning false keeps the menu hidden while the start layout is shown.
        if (!hasDatabase){
            return false;
        }
        this.getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        if (id == R.id.itemSearch){
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.itemNearby){
            Intent intent = new Intent(this, NearbyActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.itemMap){
            Intent intent = new Intent(this, GoogleMapView.class);
            startActivity(intent);
            return true;
        }
        // Items with ids not matched above, such as itemFav, are left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    public void onRemoveFav(View view) {
        // Only logs the id of the tapped view.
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
        // Finds the fragment declared in the favourites layout. The result is null when that
        // layout is not in use, so the refresh is skipped.
        FavStopsFragment favFragment = (FavStopsFragment) getSupportFragmentManager().findFragmentById(R.id.favstopfragment);
        if (null != favFragment) {
            favFragment.forceRefresh();
        }
    }

    public void onShowPopup(View anchorView) {
        PopupMenu popupMenu = new PopupMenu(this, anchorView);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.popup, popupMenu.getMenu());
        popupMenu.show();
    }

    /**
     * Starts a fresh instance and finishes this one, so onCreate runs again and init repeats the
     * database check.
     */
    class MoveToNextActivity implements Runnable {
        @Override
        public void run() {
            Intent intent = new Intent(FavStopsActivity.this, FavStopsActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
