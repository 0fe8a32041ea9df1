/*
 * Implements a search screen where the user types a route and a stop into two autocomplete fields,
 * then lists one departure entry for each matching route and stop pair. On create, a background
 * task loads all routes into the route field and wires its suggestions. Picking a route suggestion
 * starts a second task that loads the stops of every route with that text and feeds the stop
 * field. Both tasks replace the shared routes and stops lists on the main thread. Search reads
 * those lists through the matching helpers and shows the cross product in the list view.
 */
package com.selsalin.nextbus.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.ui.ErrorMessageDialog;
import com.selsalin.nextbus.ui.RouteItemClickListener;
import com.selsalin.nextbus.ui.RouteListItemAdapter;
import com.selsalin.nextbus.utils.AdMobHelper;
import com.selsalin.nextbus.utils.AnalyticsTracker;
import com.selsalin.nextbus.utils.AppProperties;
import com.selsalin.nextbus.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SearchActivity extends Activity{
	private static final String TAG = "RouteListActivity";
	
	/**
	 * Replaced as a whole each time a route's stops finish loading. It starts empty, so a search
	 * before any stop load matches no stop.
	 */
	private volatile List<Stop> stops = new ArrayList<Stop>();
	/**
	 * Filled once by RouteListRequest and left empty if that load fails.
	 */
	private volatile List<Route> routes = new ArrayList<Route>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.stopsearchfragment);
		Resources r = this.getResources();
		this.setTitle(r.getString(R.string.search));
		
    	// The helper may return null, in which case the ad frame stays empty.
    	AdView adView = AdMobHelper.createAdView(this);
    	if (adView != null){
    		FrameLayout layout = this.findViewById(R.id.ads_search);
    		layout.addView(adView);
		}
    	
    	// Runs after setContentView because the task's result handler looks up the route
    	// autocomplete view.
    	this.initAutoComplete();
	}
	
	private void initAutoComplete() {
		
		// Send request to get all routes
		RouteListRequest request = new RouteListRequest(this);
		request.request();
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
	 * Several routes can share one display string, so every matching route id is collected; for
	 * example, two routes shown with the same text give two ids whose stops are loaded together in
	 * one task.
	 */
	public void onRouteSelected(String tag){
		
		// request for stops
		Set<Route> routeSet = this.getSelectedRoutes(tag);
		List<Integer> routeIds = new ArrayList<Integer>();
		for (Route r: routeSet){
			routeIds.add(r.getId());
		}
		
		StopListRequest request = new StopListRequest(this);
		request.request(routeIds);
	}

	/**
	 * Builds display strings with the same AppProperties used for the route suggestions, so a
	 * picked suggestion maps back to its routes. The TreeSet orders results by Route's natural
	 * ordering and keeps one of any routes that compare equal.
	 */
	protected Set<Route> getSelectedRoutes(String tag) {
		final AppProperties appState = AppProperties.getInstance(this.getApplicationContext());
		Set<Route> set = new TreeSet<Route>();
		for (Route r : this.routes){
			if (r.getDisplayString(appState).equalsIgnoreCase(tag)){
				set.add(r);
			}
		}
		return set;
	}
	
	/**
	 * Matches on getDisplayString, the form the stop suggestions are built from, ignoring case.
	 */
	protected Set<Stop> getSelectedStops(String tag) {
		// The stops list concatenates the stops of each selected route, so a stop served by two
		// routes appears twice; the TreeSet keeps one of those that compare equal.
		Set<Stop> set = new TreeSet<Stop>();
		for (Stop r : this.stops){
			if (r.getDisplayString().equalsIgnoreCase(tag)){
				set.add(r);
			}
		}
		return set;
	}
	
	/**
	 * Returns the raw typed text, which need not be a suggestion; text matching no display string
	 * gives an empty set in the search.
	 */
	protected String getEnteredRouteText(){
		AutoCompleteTextView textview = this.findViewById(R.id.autoCompleteRoute);
		return textview.getText().toString();
	}
	
	protected String getEnteredStopText(){
		AutoCompleteTextView textview = this.findViewById(R.id.autoCompleteStop);
		return textview.getText().toString();
	}
	
	/**
	 * The route text is checked before the stop text, so when both are empty only the route
	 * message shows.
	 */
	public void onSearch(View view) {

		String routeName = getEnteredRouteText();
		String stopName = getEnteredStopText();
		
		// validation
		if (routeName.length()==0){
			this.setErrorMsage(R.string.enterRouteName);
			return;
		}
		
		if (stopName.length()==0){
			this.setErrorMsage(R.string.enterStopName);
			return;
		}
		
		// Clears any earlier validation or route-load message before showing new results.
		this.hideErrorMessage();
		
		Set<Route> routeSet = this.getSelectedRoutes(routeName);
		Set<Stop> stopSet = this.getSelectedStops(stopName);
	
		// pair every matching route with every matching stop
		List<RouteDepatureTimes> list = new ArrayList<RouteDepatureTimes>();
		// For example, 2 matching routes and 3 matching stops give 6 entries; if either set is
		// empty the list is empty and still replaces the earlier results.
		for (Route r : routeSet){
			for (Stop s: stopSet){
				list.add(new RouteDepatureTimes(s, r));
			}
		}
		
		ListView listView = this.findViewById(R.id.routelist);
		listView.setAdapter (new RouteListItemAdapter(
				this, 
				this.getApplicationContext(), 
				false,
				list));
    	// The adapter and listener are replaced on every search.
    	listView.setOnItemClickListener(new RouteItemClickListener(this, listView));

	}
	
	/**
	 * Uses VISIBLE here, while hideErrorMessage uses GONE so the hidden text takes no space.
	 */
	private void setErrorMsage(int msgId){
		TextView txt = this.findViewById(R.id.txtErrorMsg);
		txt.setText(this.getString(msgId));
		txt.setVisibility(View.VISIBLE);
	}
	
	private void hideErrorMessage(){
		TextView txt = this.findViewById(R.id.txtErrorMsg);
		txt.setVisibility(View.GONE);
	}
	
	/**
	 * Loads stops off the main thread and applies them in onPostExecute on the main thread. An
	 * AsyncTask instance can run only once, so onRouteSelected builds a new one for each pick.
	 */
	class StopListRequest extends AsyncTask<List<Integer>, Void, List<Stop>> {

		private final Context ctx;
		private Throwable error=null;
		
		public StopListRequest(Context ctx){
			this.ctx=ctx;
		}
		
		public void request(List<Integer> routeIds) {
			this.execute(routeIds);
		}
		
		@Override
		protected List<Stop> doInBackground(List<Integer>... params) {
			 DataAccessLayer layer = DataLayerFactory.getDataAccessLayer(ctx);
			 try {
				 List<Stop> stops = new ArrayList<Stop>();
				// Route ids are handled in order and their stops appended; any throw discards the
				// partial list and returns null with the error recorded.
				for (Integer routeId: params[0]){
					Logger.debug(TAG, "start getNearbyRoutePrediction - getNearbyStops");
					stops.addAll(layer.getStopsByRouteId(routeId));
				}
		         return stops;
			 }catch(Throwable t){
		        Logger.error(TAG, "Get NarbyRoutePrediction failed", t);
				this.error = t;
				return null;
			 }
		}
		
		@Override
		protected void onPostExecute(List<Stop> list) {
			// On failure the stops list and the stop suggestions keep their previous values.
			if (this.error!=null){
				return;
			}
				
			SearchActivity.this.stops = list;
			final AutoCompleteTextView autoComplete = SearchActivity.this.findViewById(R.id.autoCompleteStop);
			// A threshold of 1 shows suggestions after the first typed character.
			autoComplete.setThreshold(1);
			List<String> tags = this.toStringArray(list);
			autoComplete.setAdapter(new RouteTagAutoCompleteAdapter(this.ctx, tags));

			
			super.onPostExecute(list);
		}

		List<String> toStringArray(List<Stop> list){
			List<String> tags = new ArrayList<String> (list.size());
			for (Stop  r: list){
				tags.add(r.getDisplayString());
			}
			return tags;
		}
	}
	
	/**
	 * Created once from onCreate; its result drives both the route suggestions and later route
	 * matching.
	 */
	class RouteListRequest extends AsyncTask<Void, Void, List<Route>> {

		private final Context ctx;
		private Throwable error=null;
		
		public RouteListRequest(Context ctx){
			this.ctx=ctx;
		}
		
		public void request() {
			this.execute((Void)null);
		}
		
		@Override
		protected List<Route> doInBackground(Void... params) {
			 DataAccessLayer layer = DataLayerFactory.getDataAccessLayer(ctx);
			 try {
				 Logger.debug(TAG, "start getNearbyRoutePrediction - getNearbyStops");
		         return layer.getAllRoutes();
			 }catch(Throwable t){
		        Logger.error(TAG, "Get NarbyRoutePrediction failed", t);
				this.error = t;
				return null;
			 }
		}
		
		@Override
		protected void onPostExecute(List<Route> list) {
			// If the load fails, routes stays an empty list, so the route field gets no
			// suggestions and searches match nothing; the error text says so.
			if (this.error!=null){
				SearchActivity.this.setErrorMsage(ErrorMessageDialog.getErrorMessageResourceId(this.error));
				return;
			}
				
			SearchActivity.this.routes = list;
			final AutoCompleteTextView autoComplete = SearchActivity.this.findViewById(R.id.autoCompleteRoute);
			autoComplete.setThreshold(1);
			
			// Fires only when a suggestion is picked; typing a route without picking one loads no
			// stops, so the stop field has no suggestions until a pick.
			autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
               @Override
               public void onItemClick(AdapterView<?>parent, View view, int position, long id){
                  TextView textView = (TextView)view;
                  String tag = textView.getText().toString();
          			SearchActivity.this.onRouteSelected(tag);
               }
			});
			
			List<String> tags = this.toStringArray(list);
			autoComplete.setAdapter(new RouteTagAutoCompleteAdapter(this.ctx, tags));

			
			super.onPostExecute(list);
		}
		
		List<String> toStringArray(List<Route> list){
			AppProperties appState = AppProperties.getInstance(this.ctx);
			List<String> tags = new ArrayList<String> (list.size());
			for (Route  r: list){
				tags.add(r.getDisplayString(appState));
			}

			return tags;
		}
	}
	
	private class RouteTagAutoCompleteAdapter extends ArrayAdapter<String>
	{
		public RouteTagAutoCompleteAdapter(Context context,
				List<String> objects) {
			
			// select_dialog_item is a platform layout whose root is a TextView, which is why the
			// route click listener can cast the item view to TextView.
			super(context, android.R.layout.select_dialog_item, objects);
		}
	}
}
