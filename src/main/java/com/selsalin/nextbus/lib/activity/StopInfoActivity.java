/*
 * Shows the upcoming departures at one stop. The stop id comes from the launching intent, or from
 * saved state after recreation. A background task passes it to the data layer with a configured
 * look-ahead window and the current date. The result fills a list view with a click listener, and
 * a label shows when nothing is returned. Each create starts a fresh task and onDestroy cancels
 * it.
 */
package com.selsalin.nextbus.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.selsalin.nextbus.Const;
import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.NextBusConfig;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.ui.ErrorMessageDialog;
import com.selsalin.nextbus.ui.RouteItemClickListener;
import com.selsalin.nextbus.ui.RouteListItemAdapter;
import com.selsalin.nextbus.utils.AdMobHelper;
import com.selsalin.nextbus.utils.AnalyticsTracker;
import com.selsalin.nextbus.utils.Logger;

import java.util.List;

public class StopInfoActivity extends AppCompatActivity {
	private final static String TAG="StopInfoActivity";
	
	/**
	 * Stays 0 when the intent carries no extra. It is saved in onSaveInstanceState so a recreated
	 * activity asks for the same stop.
	 */
	private int stopId=0;
	private AsyncStopRoutesRequest request;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Saved state takes precedence over the intent extra.
		if (savedInstanceState != null){
			this.stopId=savedInstanceState.getInt(Const.STOP_ID);
			Log.i(TAG, "resume state for stop " + stopId);
		}else {
			this.stopId = this.getIntent().getIntExtra(Const.STOP_ID, 0);
		}
		
	    this.setContentView(R.layout.stopinfo);
	    
	    AdView adView = AdMobHelper.createAdView(this);
    	if (adView != null){
    		FrameLayout layout = this.findViewById(R.id.ads_stopinfo);
    		layout.addView(adView);
		}
    	
	    // layout is ready, send request to get data
	    request = new AsyncStopRoutesRequest(this);
		// The request is sent again on every create, including after a rotation; the old one is
		// cancelled when its activity is destroyed.
		request.execute(this.stopId);
	}

	@Override
	protected void onDestroy() {
		// cancel(false) does not interrupt the background work, but AsyncTask then calls
		// onCancelled instead of onPostExecute, so the destroyed activity's views are not touched.
		request.cancel(false);
		super.onDestroy();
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

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt(Const.STOP_ID, this.stopId);
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle action bar item clicks here.
	    int id = item.getItemId();
	    if (id == R.id.itemFav) {
	    	Intent intent = new Intent(this, FavStopsActivity.class);
	    	this.startActivity(intent);
	        return true;
	    } else if (id == R.id.itemNearby) {
	    	Intent intent = new Intent(this, NearbyActivity.class);
	    	this.startActivity(intent);
	        return true;
	    }else if (id == R.id.itemMap) {
	    	Intent intent = new Intent(this, GoogleMapView.class);
	    	this.startActivity(intent);
	        return true;
	    } 

	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Called with false before the load and with true after it, whatever the result.
	 */
	protected void showStopList(boolean show){
	}
	
	class AsyncStopRoutesRequest extends AsyncTask<Integer, Void, List<RouteDepatureTimes>> {

		private final Context ctx;
		private Throwable error=null;
		
		public AsyncStopRoutesRequest(Context ctx){
			this.ctx=ctx;
		}

		/**
		 * Boxes the id into the single varargs element that doInBackground reads as params[0].
		 */
		public void execute(int stopId){
			super.execute(stopId);
		}
		
		@Override
		protected void onPreExecute() {
			StopInfoActivity.this.showStopList(false);
			super.onPreExecute();
		}
		
		@Override
		protected List<RouteDepatureTimes> doInBackground(Integer... params) {
			Logger.info(TAG, "execute AsyncNearbyStopScheduleRequests");
	         DataAccessLayer layer = DataLayerFactory.getDataAccessLayer(ctx);
	         int stopId = params[0];
	         
	         // maxTimePerTrip limits how far ahead departures are fetched
	         return layer.getStopDepatureTimes(stopId, NextBusConfig.maxTimePerTrip(), NextBusConfig.currentDate());
		}
		
		@Override
		protected void onPostExecute(List<RouteDepatureTimes> list) {
			Logger.debug(TAG, "onPostExecute");
			StopInfoActivity.this.showStopList(true);
			// Checks run in order: recorded error, then a null list, then the list itself.
			if (this.error!=null){// get exception
				ErrorMessageDialog dialog = new ErrorMessageDialog();
				dialog.setThrowable(this.error);
		        dialog.show(StopInfoActivity.this.getSupportFragmentManager(), "Search Error");
		        Logger.error(TAG, "cannot get stop info", this.error);
			}else if (list==null){
				Logger.error(TAG, "cannot get stop info");
			}else{
				Activity activity = StopInfoActivity.this;
				
				View noResult = activity.findViewById(R.id.txtNoResult);
				// An empty list still gets an adapter below, so old rows are cleared while the
				// label shows.
				if (list.size() == 0){ // don't have any stop
					noResult.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE hides the label but keeps its layout space.
					noResult.setVisibility(View.INVISIBLE);
				}
					
				if (activity!=null){
			        ListView lv = activity.findViewById(R.id.stoproutelist);
			        Context ctx = activity.getApplicationContext();
			        // The false flag is passed exactly as in SearchActivity, and the click
			        // listener receives this list view.
			        lv.setAdapter (
			        		new RouteListItemAdapter(StopInfoActivity.this, ctx, false, list));
			        lv.setOnItemClickListener(new RouteItemClickListener(StopInfoActivity.this, lv));
				}
			}
		}
	}
}
