/*
 * Shows a map of bus stops around the camera position. onCreateView sets up a LocationHelper,
 * subscribes the fragment to location updates and asks for the map asynchronously. Once the map is
 * ready, the camera jumps to the last known location at zoom 16. Each camera move clears the
 * markers and, at zoom 12 or more, starts a StopRequest for the visible region; its results become
 * pin markers carrying stop ids. Tapping a marker opens StopInfoActivity for that stop.
 */
package com.selsalin.nextbus.ui;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.selsalin.nextbus.Const;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.data.NextBusConfig;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.data.StopComparator;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.lib.activity.StopInfoActivity;
import com.selsalin.nextbus.location.LocationHelper;
import com.selsalin.nextbus.location.LocationListenerHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MapFragment extends Fragment implements LocationListener,
	GoogleMap.OnCameraMoveStartedListener,
	GoogleMap.OnCameraIdleListener,
	GoogleMap.OnCameraMoveListener,
        GoogleMap.OnMarkerClickListener {
    private static final String TAG="MapFragment"; 

	private LocationHelper location;
	private final LocationListenerHelper listenerHelper = new LocationListenerHelper();


	private volatile GeoCoordinate currLocation= null;
	private GoogleMap map;
	private View mapFragment = null;
	/**
	 * Holds the latest background request so populateOverlays can cancel it when the camera moves
	 * again.
	 */
	private StopRequest stopRequest;

    @Override
    public void onCameraMoveStarted(int reason) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        location = new LocationHelper();
        FragmentActivity activity = requireActivity();
        location.init(activity);

        location.addListener(this);
        mapFragment = inflater.inflate(R.layout.map_fragment, container, false);
        showMap();

        return mapFragment;

    }

    /**
     * Move to user's current location
     */
	private void moveToCurrentLocation()
	{
        // map stays null until the getMapAsync callback runs. onResume can come first; the
        // callback then calls this method itself.
        if (map == null) return;

        // Passing the activity may prompt for permission. With no provider or fix, this is the
        // default location.
        GeoCoordinate lastKnownLocation = location.getLastKnownLocation(getActivity());

        // Zoom 16 is above the minimum of 12 checked in populateOverlays, so the call that follows
        // loads stops.
        CameraUpdate center =
                CameraUpdateFactory.newLatLngZoom(new LatLng(lastKnownLocation.getGeoLatitude(),
                        lastKnownLocation.getGeoLongtitude()),16.0f);

        map.moveCamera(center);
        populateOverlays();
	}


	private void showMap() {
        // The map fragment is looked up among this fragment's children; if it is absent, map is
        // never set and the other map methods are not reached through the callback.
        SupportMapFragment mapFrag = (SupportMapFragment)this.getChildFragmentManager().findFragmentById(R.id.map);

        if ( mapFrag == null) return;

        // The callback runs on the main thread once the map is ready; only then are the listeners
        // registered and the camera moved.
        mapFrag.getMapAsync(map -> {
            this.map = map;
            this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            this.map.setOnCameraMoveListener(this);
            this.map.setOnMarkerClickListener(this);
            this.map.setOnCameraMoveStartedListener(this);
            this.map.getUiSettings().setZoomControlsEnabled(true);
            this.map.getUiSettings().setMyLocationButtonEnabled(true);

            moveToCurrentLocation();
        });
	}

	
	@Override
	public void onCameraIdle() {
		
	}
	

	@Override
	public void onCameraMove() {
		Log.d(TAG, "onCameraMove: camera moving");
		// Every camera movement clears the markers and starts a new background request in place of
		// any earlier one still running.
		populateOverlays();
	}

	private void populateOverlays()
	{
        // Markers are cleared and an earlier request still running is cancelled before the zoom
        // check, so zooming out below 12 leaves the map empty.
        map.clear();
        if (stopRequest != null)
            stopRequest.cancel(false);
	    double zoom = map.getCameraPosition().zoom;
		
	    if ( zoom < 12) {
			Log.d(TAG,"zoom level is too small " + zoom);
	        return;
	    }

	    VisibleRegion visible = map.getProjection().getVisibleRegion();

	    // Spans come in degrees from the visible bounds. For example, a northeast latitude of
	    // 45.52 and a southwest of 45.48 give a latRange of 0.04.
	    double latRange = visible.latLngBounds.northeast.latitude
				- visible.latLngBounds.southwest.latitude;

	    double longRange = visible.latLngBounds.northeast.longitude
				- visible.latLngBounds.southwest.longitude;

	    CameraPosition currCenter = map.getCameraPosition();
		
		GeoCoordinate center = new GeoCoordinate(currCenter.target.latitude, currCenter.target.longitude);

        // Wrapping the spans in a GeoCoordinate expresses them in the units getLatitude returns,
        // which getNearby works in. Halving them (integer division) makes the box reach half the
        // visible height and width on each side of the camera target, so it covers the visible
        // region; 0.02 degrees each way in the example.
        GeoCoordinate range = new GeoCoordinate(latRange, longRange);
        Pair<GeoCoordinate, GeoCoordinate> nearby = LocationHelper.getNearby(center, range.getLatitude()/2, range.getLongtitude()/2);

		// The center travels with the task, because it is needed both for the query and for
		// sorting.
		stopRequest = new StopRequest(center, this);
		stopRequest.request(nearby);
		
	}


    static class StopRequest extends AsyncTask<Pair<GeoCoordinate, GeoCoordinate>, Void, List<Stop>>
	{
		private final MapFragment fragment;
		private final GeoCoordinate center;
		
		public StopRequest(GeoCoordinate center, MapFragment fragment)
		{
			this.center = center;
			this.fragment = fragment;
		}

        /**
         * Request stops within the given min/max coordinates
         * @param loc
         */
		public void request(Pair<GeoCoordinate, GeoCoordinate> loc)
		{
			super.execute(loc);
		}

		@Override
		protected List<Stop> doInBackground(Pair<GeoCoordinate, GeoCoordinate>... params) {
			// Only the first parameter is used; request always passes exactly one pair.
			Pair<GeoCoordinate, GeoCoordinate> range =  params[0];
			
			// At most maxNearbyStopsInMap stops inside the min/max box are fetched.
			ArrayList<Stop> stops = DataLayerFactory.getDataAccessLayer(fragment.getContext()).
					getNearbyStops(NextBusConfig.maxNearbyStopsInMap(),range.first,range.second,center);

			
			// Stops are ordered by a StopComparator built on the camera center, and markers are
			// added in that order.
			Collections.sort(stops, new StopComparator(center));
			
			
			return stops;
		}


		@Override
		protected void onPostExecute(List<Stop> stops) {
			// AsyncTask does not call onPostExecute for a cancelled task. A request replaced by a
			// newer camera move therefore draws nothing, and only the latest request adds markers.
			if ( stops == null) return;

			// One icon descriptor is shared by every marker in this batch.
			BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin);
			for(Stop stop: stops)
			{
				GeoCoordinate stopPoint = new GeoCoordinate(stop.getLatitude(), stop.getLongtitude());
				LatLng stopMarker = new LatLng(stopPoint.getGeoLatitude(), stopPoint.getGeoLongtitude());

				// The snippet carries the stop id as text, which onMarkerClick parses back. The
				// 0.5/0.5 anchor centers the icon on the stop.
				MarkerOptions options = new MarkerOptions()
						.position( stopMarker)

						.snippet(String.valueOf(stop.getId()))
						.icon(icon)
						.anchor(0.5f, 0.5f);

				Marker m = fragment.map.addMarker(options);

				if (m != null)
				{
					m.setSnippet(String.valueOf(stop.getId()));
				}
			}

			super.onPostExecute(stops);

		}
	} 	
	


	@Override
	public boolean onMarkerClick(Marker m) {
		
		// Markers without a snippet return false, so the map applies its default marker handling.
		if ( m.getSnippet() == null) return false;

		int stopId = Integer.parseInt(m.getSnippet());

		Log.d(TAG, "tap on stop id="+stopId);
		
		Intent intent = new Intent(getContext(), StopInfoActivity.class);

		intent.putExtra(Const.STOP_ID, stopId);
		// The activity is started with request code 1.
		startActivityForResult(intent, 1);
		
		// Returning true consumes the tap, so the map's default behaviour of showing the info
		// window and centering on the marker does not run.
		return true;
	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(TAG, "onStatusChanged: " + provider + ", status=" + status);
	}


	@Override
	public void onLocationChanged(Location newLocation) {

		
	}

    @Override
    public void onResume()
    {
        // Re-running init on each resume picks the provider again and reloads the default
        // location, so a provider the user enabled while away is used. requireNonNull throws if
        // the fragment has no activity.
        location.init(Objects.requireNonNull(getActivity()));
        moveToCurrentLocation();


        super.onResume();
    }
}
