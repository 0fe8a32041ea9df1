/*
 * Map screen that pins the bus stops in the visible area. onCreate starts location tracking and
 * requests the map asynchronously. When the map is ready, it is configured, this activity is
 * registered for camera changes and marker taps, and the camera moves to the last known location.
 * Every camera change clears the markers and cancels the pending StopRequest. At zoom 12 or more
 * it then queries the stops inside the visible region on a background task and adds one pin per
 * stop. Tapping a pin reads the stop id stored in its snippet and opens StopInfoActivity for that
 * stop.
 */
package com.selsalin.nextbus.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.selsalin.nextbus.Const;
import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.data.NextBusConfig;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.data.StopComparator;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.location.LocationHelper;
import com.selsalin.nextbus.utils.AdMobHelper;
import com.selsalin.nextbus.utils.AnalyticsTracker;
import com.selsalin.nextbus.utils.TaskExecutor;

import java.util.Collections;
import java.util.List;

public class GoogleMapView extends FragmentActivity implements LocationListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener {

    private static final String TAG = "MapView";

    // Google Map
    private GoogleMap m_map;

    /**
     * Captured in onCreateView and used as the context for the intent in onMarkerClick.
     */
    private Context m_context;



    private LocationHelper m_location = new LocationHelper();
    private boolean hasDatabase;
    /**
     * The most recent stop query, kept so the next camera change can cancel it.
     */
    private StopRequest stopRequest;

    static {
        //ensure task executor is initialized firstly.
        TaskExecutor.getInstance();
    }

    private void showMap()  {
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through this callback, so m_map stays null until then, and
        // moveToCurrentLocation does nothing before that point.
        fragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                m_map  = googleMap;
                if (m_map != null){
                    m_map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    m_map.setOnCameraChangeListener(GoogleMapView.this);
                    m_map.setOnMarkerClickListener(GoogleMapView.this);
                    m_map.getUiSettings().setZoomControlsEnabled(true);
                    m_map.getUiSettings().setMyLocationButtonEnabled(true);
                    // Zoom 16 is above the threshold of 12 in populateOverlays, so the camera
                    // change caused by this move draws stops straight away.
                    moveToCurrentLocation();
                }
                else {
                    Log.e(TAG,"GMap is not available now");
                }
            }
        });
    }

    private void moveToCurrentLocation() {
        if (m_map != null) {
            GeoCoordinate current = m_location.getLastKnownLocation(this);
            LatLng latlng = new LatLng(current.getGeoLatitude(), current.getGeoLongtitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 16);
            m_map.moveCamera(cameraUpdate);
        }
    }

    @Override
    protected void onResume() {
        // Location tracking is initialised again each time the activity resumes, before the
        // superclass call.
        m_location.init(this);
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);

        //start tracking the device location
        m_location.init(this);
        // Registers this activity as a listener, so location updates reach onLocationChanged,
        // which only logs them.
        m_location.addListener(this);

        showMap();

        setTitle(getResources().getString(R.string.map));

        //config ad bar
        AdView adView = AdMobHelper.createAdView(this);
        if (adView != null) {
            FrameLayout adContainer = this.findViewById(R.id.ads_map);
            adContainer.addView(adView);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu){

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
        if (id == R.id.itemFav){
            Intent intent = new Intent(this, FavStopsActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Called for each inflated view. m_context ends up holding the context from the latest
        // call.
        this.m_context = context;
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onLocationChanged(Location location) {
        double currLatitude = location.getLatitude();
        double currLongtitude = location.getLongitude();
        Log.d(TAG,String.format("current location was changed to (%f,%f)", currLatitude, currLongtitude));
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    /**
     * when map change
     *
     * @param cameraPosition
     * @see com.google.android.gms.maps.GoogleMap.OnCameraChangeListener
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Runs for every camera move, including the programmatic one from moveToCurrentLocation.
        populateOverlays();

    }

    /**
     * Requires m_map to be non-null. This holds because the listener that calls this method is
     * registered only after m_map has been assigned.
     */
    private void populateOverlays() {

        // Existing markers are removed first, and an earlier request still running is cancelled,
        // so a zoom below 12 leaves the map empty.
        m_map.clear();
        if (stopRequest != null)
            stopRequest.cancel(false);
        final double level = m_map.getCameraPosition().zoom;
        if (level < 12) {
            Log.d(TAG, "zoom level is too small " + level);
            return;
        }

        VisibleRegion region = m_map.getProjection().getVisibleRegion();
        // Spans of the visible bounds. For example, a visible latitude range of 45.40 to 45.44
        // gives 0.04, and 0.02 is passed below.
        double deltaLatitude = region.latLngBounds.northeast.latitude - region.latLngBounds.southwest.latitude;
        double deltaLongtitude = region.latLngBounds.northeast.longitude - region.latLngBounds.southwest.longitude;
        
        //get center point
        CameraPosition camera = m_map.getCameraPosition();
        GeoCoordinate center = new GeoCoordinate(camera.target.latitude, camera.target.longitude);

        GeoCoordinate delta = new GeoCoordinate(deltaLatitude, deltaLongtitude);
        // Half of each span around the camera target gives a query range the size of the visible
        // region.
        Pair<GeoCoordinate, GeoCoordinate> pair = LocationHelper.getNearby(center, delta.getLatitude() / 2, delta.getLongtitude() / 2);
        // A new task starts on every camera change; only the last one adds its markers.
        stopRequest = new StopRequest(center);
        stopRequest.request(pair);
    }

    /**
     * Loads and sorts stops off the UI thread, then adds their markers to the map on the UI
     * thread.
     */
    class StopRequest extends AsyncTask<Pair<GeoCoordinate, GeoCoordinate>, Void, List<Stop>> {

        /**
         * Passed to the query and also used to build the StopComparator that orders the results.
         */
        private final GeoCoordinate center;

        public StopRequest(GeoCoordinate center) {
            this.center = center;
        }

        public void request(final Pair<GeoCoordinate, GeoCoordinate> param) {
            this.execute(param);
        }

        @Override
        protected List<Stop> doInBackground(Pair<GeoCoordinate, GeoCoordinate>... params) {
            Pair<GeoCoordinate, GeoCoordinate> param = params[0];
            DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(getApplicationContext());
            // The number of stops returned is capped by the configured maximum for the map.
            List<Stop> stops = dal.getNearbyStops(NextBusConfig.maxNearbyStopsInMap(), param.first, param.second, center);
            Collections.sort(stops, new StopComparator(center));
            return stops;
        }

        @Override
        protected void onPostExecute(List<Stop> stops) {
            if (stops == null) {
                return;
            }
            // One icon descriptor is shared by all markers in this batch.
            BitmapDescriptor icon  = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin);

            for (Stop stop : stops) {
                GeoCoordinate stopCoord = new GeoCoordinate(stop.getLatitude(), stop.getLongtitude());
                LatLng stopPosition = new LatLng(stopCoord.getGeoLatitude(), stopCoord.getGeoLongtitude());
                // The snippet stores the stop id as a decimal string, which onMarkerClick parses
                // back. The 0.5 anchors centre the icon on the stop's position.
                final MarkerOptions markerOption = new MarkerOptions().position(stopPosition).snippet(String.valueOf(stop.getId())).icon(icon).anchor(0.5f, 0.5f);
                Marker mark = m_map.addMarker(markerOption);
                mark.setSnippet(String.valueOf(stop.getId()));
            }
            super.onPostExecute(stops);
        }

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Assumes a numeric snippet, which every marker added in onPostExecute carries.
        int stopId = Integer.parseInt(marker.getSnippet());
        Log.d(TAG,"tap on stop id=" + stopId);
        //show stop information
        Intent intent = new Intent(this.m_context, StopInfoActivity.class);
        intent.putExtra(Const.STOP_ID, stopId);
        startActivityForResult(intent, 1);

        // Returning true consumes the tap, so the map's default marker behaviour does not run.
        return true;
    }

}
