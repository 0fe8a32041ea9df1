/*
 * Shows bus stops and routes near the device's position in a list. The fragment registers itself
 * with a LocationHelper when its view is created. Location callbacks, a newly enabled provider,
 * onResume and loadMoreNearbyStops all lead to populateNearByStops, which starts an
 * AsyncNearbyStopRequest. That task reads the last known location and a nearby bounding box off
 * the UI thread, queries the data layer, and then fills the stop ListView on the UI thread through
 * RouteListItemAdapter. _currLocation is shared between the background task and onResume and
 * records the position used by the last successful query.
 */
package com.selsalin.nextbus.ui;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.data.NextBusConfig;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.location.LocationHelper;
import com.selsalin.nextbus.location.LocationListenerHelper;
import com.selsalin.nextbus.utils.Logger;

import java.util.List;

public class NearByFragment extends Fragment implements LocationListener{

	private static final String TAG = "NearByFragment";

	/**
	 * Created in onCreateView, and every path that loads stops reads the location through it, so
	 * those paths assume the view was created first.
	 */
	private LocationHelper _location;
	private View _nearbyFragment;
	private final LocationListenerHelper _listenerHelper = new LocationListenerHelper();
	
	/**
	 * The background task writes this and onResume reads it on the UI thread, hence volatile. It
	 * stays null until a query finds a nearby area, so onResume keeps reloading until one
	 * succeeds.
	 */
	private volatile GeoCoordinate _currLocation = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_location = new LocationHelper();
		_location.init(getActivity());
		// The fragment registers as a listener only here, so the location callbacks below can
		// reach it only after its view exists.
		_location.addListener(this);
		_nearbyFragment=inflater.inflate(R.layout.nearbyfragment, container, false);
		
		return _nearbyFragment;
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "OnResume - check if current location is changed");
		// Reloads only when no query has succeeded yet or the last known location differs from the
		// one last queried; otherwise the list already shown is kept when the user returns.
		if (_currLocation==null||
			!_currLocation.isVirtuallyTheSameLocation(_location.getLastKnownLocation())) {
			Log.d(TAG, "OnResume - current location changed");
			populateNearByStops(_nearbyFragment, true);
		}
		
		super.onResume();
	}
	@Override
	public void onStart() {
		Log.d(TAG, "OnStart");
		super.onStart();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
		
	public void loadMoreNearbyStops() {
		populateNearByStops(_nearbyFragment, false);
	}
	
	private void populateNearByStops(View view, boolean refresh) {
		// Passing false makes the progress indicator visible while loading; see showStopList for
		// the inverted flag.
		showStopList(false);
		
		final Context ctx = getActivity();
		// Without an attached activity there is no context for the data layer, so nothing is
		// loaded.
		if (ctx==null)
			return;
		
		new AsyncNearbyStopRequest(ctx).execute();
	}
	
	LinearLayout getStopList() {
		return _nearbyFragment.findViewById(R.id.stopList);
	}
	
	/**
	 * The flag refers to the list: false shows the progress view and true hides it. The change is
	 * posted with runOnUiThread, so callers on any thread can use it.
	 */
	protected void showStopList(final boolean show) {
		if (getActivity()==null)
			return;
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View pb = getActivity().findViewById(R.id.progressLoading);
				pb.setVisibility(show?View.INVISIBLE:View.VISIBLE);
			}
		});
	}
	
	@Override
	public void onLocationChanged(Location location) {
	  // The helper decides whether the new fix warrants a reload; stops are queried again only
	  // when it returns true.
	  if (_listenerHelper.onLocationChanged(location, _location)) {
		populateNearByStops(_nearbyFragment, true);
	  }
	}

	@Override
	public void onProviderDisabled(String provider) {
	  _listenerHelper.onProviderDisabled(provider, _location);
	}

	@Override
	public void onProviderEnabled(String provider) {
	  _listenerHelper.onProviderEnabled(provider, _location);
	  // A newly enabled provider always triggers a reload, without asking the helper first.
	  populateNearByStops(_nearbyFragment, true);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		_listenerHelper.onStatusChanged(provider, status, extras, _location);
	}
	
	class  AsyncNearbyStopRequest extends AsyncTask<Void, Void, List<RouteDepatureTimes>> {

		/**
		 * Checked first in onPostExecute; when it is non-null, an error dialog is shown instead of
		 * updating the list.
		 */
		private Throwable	error	= null;
		private final Context ctx;
		
		public AsyncNearbyStopRequest(Context ctx) {
			this.ctx = ctx;
		}
		
		public void execute() {
			execute((Void) null);
		}
		
		@Override
		protected void onPreExecute() {
			showStopList(false);
			super.onPreExecute();
		}
		
		@Override
		protected List<RouteDepatureTimes> doInBackground(Void... params) {
			Logger.info(TAG, "execute AsyncNearbyStopScheduleRequests");
			// The fix is read once, so the query's reference point and the value later stored in
			// _currLocation are the same location.
			GeoCoordinate currLocation = _location.getLastKnownLocation();
			Log.d(TAG, "run - check if current location is changed");
			Log.d(TAG, "current location changed");
			Pair<GeoCoordinate, GeoCoordinate> coordinates = _location
					.getNearby();
			// With no nearby area there is no query: the task returns null and _currLocation keeps
			// its previous value.
			if (coordinates == null) {
				return null;
			}
			_currLocation = currLocation;
			GeoCoordinate topLeftCorner = coordinates.first;
			GeoCoordinate bottomRightCorner = coordinates.second;
			DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(ctx);
			List<RouteDepatureTimes> routes = dal.getNearbyStopsAndRoutes(
					NextBusConfig.maxStopArraySize(), topLeftCorner,
					bottomRightCorner, currLocation);

			Log.d(TAG,
					String.format("Found %d stop info between (%s),(%s)",
							routes.size(), topLeftCorner.toString(),
							bottomRightCorner.toString()));
			return routes;
		}
	  
	  @Override
		protected void onPostExecute(List<RouteDepatureTimes> result) {
			Logger.debug(TAG, "onPostExecute");
			// The progress view is hidden before any early return, so the error, null and empty
			// outcomes all stop showing it.
			showStopList(true);
			if (this.error!=null) {
				ErrorMessageDialog errorMsg = new ErrorMessageDialog();
				errorMsg.setThrowable(this.error);
				errorMsg.show(getFragmentManager(), "Nearby Error");	
				
				Logger.error(TAG, "cannot get nearby", this.error);
				return;
			}
			// A null result leaves whatever list was shown before unchanged.
			if (result==null) {
				Logger.error(TAG, "no result returned from AsyncNearbyStopRequest");
				return;
			}
			
			Activity activity = getActivity();
			if (activity==null)
				return;
			
			View txtNoNearby = activity.findViewById(R.id.txtNoNearbyRoutes);
			// An empty result shows the no-nearby-routes text, but the adapter below is still
			// replaced, now with an empty list.
			if (result.size()==0) {
				txtNoNearby.setVisibility(View.VISIBLE);
			}
			else {
				txtNoNearby.setVisibility(View.INVISIBLE);
			}

			ListView lv = activity.findViewById(R.id.stopList);
			Context context = activity.getApplicationContext();
			// Each completed query installs a new adapter, so the list shows only the latest
			// result set; the false flag means rows offer no remove option.
			lv.setAdapter(new RouteListItemAdapter(activity, context, false, result));
		}
	}

	public void forceRefresh() {
		Logger.info(TAG, "force refresh NearbyFragment");
		Activity activity = getActivity();
		if (activity==null)
			return;
		// Refreshes the rows already displayed without a new location query, by handing the
		// activity and the list view to RouteStopViewHolder.fresh.
		ListView lv = _nearbyFragment.findViewById(R.id.stopList);
		RouteStopViewHolder.fresh(activity, lv);
	}
}
