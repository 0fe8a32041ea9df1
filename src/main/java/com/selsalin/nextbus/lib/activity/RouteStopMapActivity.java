/*
 * Shows the stops of one route as markers on a map and opens the full schedule of a stop when its
 * marker is tapped. The route id comes from saved state or the launching intent, and an
 * AsyncRouteStopRequest loads the stops off the UI thread. Because the map and the stop list
 * arrive separately, populateOverlays stores the list and draws only when gmap is set, while
 * onMapReady draws any list stored earlier, so markers appear once both are present. Each marker's
 * snippet carries a RouteStopId string that onMarkerClick parses back into extras for
 * FullScheduleActivity.
 */
package com.selsalin.nextbus.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selsalin.nextbus.Const;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.data.RouteStopId;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.location.LocationHelper;
import com.selsalin.nextbus.utils.AdMobHelper;
import com.selsalin.nextbus.utils.AnalyticsTracker;
import com.selsalin.nextbus.utils.Logger;

import java.util.List;

public class RouteStopMapActivity extends FragmentActivity implements GoogleMap.OnMarkerClickListener {
    private static final String TAG = "MapView";
    /**
     * Null until onMapReady runs; every drawing path checks it or is reached only after it is set.
     */
    private GoogleMap gmap;
    private LocationHelper location = new LocationHelper();
    /**
     * Read from saved state or the intent in init, 0 when neither carries it, and written into
     * each marker's snippet.
     */
    private int routeId = 0;
    /**
     * The route's stops once loaded, drawn when the map is ready if they came first.
     */
    private List<Stop> routeStops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stoplistmap);
        location.init(RouteStopMapActivity.this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously. Until then gmap is null and populateOverlays only keeps
        // the stops, which are drawn here once the map is ready.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                gmap = googleMap;
                gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // The camera first centers on the last known location at zoom 16; if stops are
                // already stored, drawing them then moves the camera again to fit their bounds.
                GeoCoordinate coord = location.getLastKnownLocation(RouteStopMapActivity.this);
                CameraUpdate zoomIn = CameraUpdateFactory.newLatLngZoom(new LatLng(
                        coord.getGeoLatitude(), coord.getGeoLongtitude()), 16.0f);
                gmap.moveCamera(zoomIn);
                googleMap.setOnMarkerClickListener(RouteStopMapActivity.this);
                if (routeStops != null)
                    populateOverlays(routeStops, false);
            }
        });
        setTitle(getResources().getString(R.string.stopmap));
        AdView adView = AdMobHelper.createAdView(this);
        if (adView != null) {
            FrameLayout adContainer = findViewById(R.id.ads_map);
            //setting adView
            adContainer.addView(adView);
        }
        init(savedInstanceState);
    }

    /**
     * Saved state is read before the intent so a recreated activity keeps the route it showed;
     * onSaveInstanceState writes the same key. The stop request is issued on every onCreate,
     * including after recreation.
     */
    private void init(Bundle savedInstanceState) {
        Intent mainIntent = getIntent();
        if (savedInstanceState != null) {
            routeId = savedInstanceState.getInt(Const.ROUTE_ID);
            Logger.info(TAG, "resume state for route %d", routeId);
        }
        else {
            routeId = mainIntent.getIntExtra(Const.ROUTE_ID, 0);
            Logger.info(TAG, "routeTag=%d", routeId);
        }
        new AsyncRouteStopRequest(getApplicationContext(), false).request(routeId);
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
        else if (itemId == R.id.itemNearby) {
            Intent intent = new Intent(this, NearbyActivity.class);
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
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(Const.ROUTE_ID, routeId);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only logs the new position; the map's camera and markers are not touched here.
     */
    public void onLocationChanged(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        Log.d(TAG, String.format("current location was changed to (%f,%f)", lat, lng));
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void populateOverlays(List<Stop> routeStops, boolean showStopName) {
        // A null list leaves the stored stops and any drawn markers as they were.
        if (routeStops == null) {
            Logger.error(TAG, "for some reason not stops in result object");
            return;
        }
        this.routeStops = routeStops;
        if (gmap != null) {
            // Clearing first removes earlier markers, so drawing the same list twice does not
            // duplicate them.
            gmap.clear();
            BitmapDescriptor itemIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin);
            drawRoutes(routeStops, itemIcon);
        }
    }

    private void drawRoutes(List<Stop> stops, BitmapDescriptor marker) {

        for (Stop rs : stops) {
            GeoCoordinate stopPoint = new GeoCoordinate(rs.getLatitude(), rs.getLongtitude());
            LatLng point = new LatLng(stopPoint.getGeoLatitude(), stopPoint.getGeoLongtitude());
            // Anchor 0.5, 0.5 puts the icon's center, not its bottom edge, on the stop's position.
            MarkerOptions opt = new MarkerOptions().position(point).icon(marker).anchor(0.5f, 0.5f);
            Marker m = gmap.addMarker(opt);
            // The snippet is the only link from a marker back to its route and stop; onMarkerClick
            // parses it with RouteStopId.parse.
            m.setSnippet(new RouteStopId(routeId, rs.getId()).toString());
        }
        moveCamera(stops);
    }

    private void moveCamera(List<Stop> stops) {
        // An empty list skips the move, since the bounds would still hold the starting sentinel
        // values.
        if (stops.size() > 0) {
            Pair<GeoCoordinate, GeoCoordinate> bounds = getStopBounds(stops);
            LatLngBounds target = new LatLngBounds(new LatLng(bounds.first.getGeoLatitude(), bounds.first.getGeoLongtitude()),
                    new LatLng(bounds.second.getGeoLatitude(), bounds.second.getGeoLongtitude()));
            // 50 is the padding in pixels kept between the bounds and the map's edges.
            CameraUpdate move = CameraUpdateFactory.newLatLngBounds(target, 50);
            gmap.moveCamera(move);
        }
    }

    /**
     * Returns the southwest and northeast corners of the box holding every stop, using the integer
     * latitude and longitude. For stops at (10, 20) and (12, 18) the loop gives min (10, 18) and
     * max (12, 20). The sentinels start at the integer extremes, so the first stop replaces all
     * four.
     */
    private Pair<GeoCoordinate, GeoCoordinate> getStopBounds(List<Stop> stops) {
        int minLat = Integer.MAX_VALUE;
        int minLng = Integer.MAX_VALUE;
        int maxLat = -Integer.MAX_VALUE;
        int maxLng = -Integer.MAX_VALUE;
        for (Stop stop : stops) {
            GeoCoordinate coord = new GeoCoordinate(stop.getLatitude(), stop.getLongtitude());
            minLat = Math.min(coord.getLatitude(), minLat);
            minLng = Math.min(coord.getLongtitude(), minLng);
            maxLat = Math.max(coord.getLatitude(), maxLat);
            maxLng = Math.max(coord.getLongtitude(), maxLng);
        }
        GeoCoordinate min = new GeoCoordinate(minLat, minLng);
        GeoCoordinate max = new GeoCoordinate(maxLat, maxLng);
        return new Pair<GeoCoordinate, GeoCoordinate>(min, max);
    }

    class AsyncRouteStopRequest extends AsyncTask<Integer, Void, List<Stop>> {

        public AsyncRouteStopRequest(Context context, boolean showStopName) {
            this.ctx = context;
            this.showStopName = showStopName;
        }

        public void request(int routeTag) {
            super.execute(routeTag);
        }

        @Override
        protected List<Stop> doInBackground(Integer... params) {
            int routeTag = params[0];
            List<Stop> response = null;
            try {
                response = DataLayerFactory.getDataAccessLayer(ctx).getStopsByRouteId(routeTag);
            }
            catch (Throwable e) {
                Logger.error(TAG, "Get NarbyRoutePrediction failed", e);
                response = null;
            }

            return response;
        }

        @Override
        protected void onPostExecute(List<Stop> result) {
            if (result == null) {
                return;
            }
            Logger.debug(TAG, "Get locations size=%d", result.size());
            populateOverlays(result, showStopName);
            super.onPostExecute(result);
        }

        /**
         * The application context passed in, used only for the data layer lookup.
         */
        private final Context ctx;
        private final boolean showStopName;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Route and stop ids travel to FullScheduleActivity as intent extras, the route under the
        // same key this activity reads its own route id from.
        RouteStopId rs = RouteStopId.parse(marker.getSnippet());
        Context context = getApplicationContext();
        Intent intent = new Intent(context, FullScheduleActivity.class);
        intent.putExtra(Const.ROUTE_ID, rs.getRouteId());
        intent.putExtra(Const.STOP_ID, rs.getStopId());
        startActivityForResult(intent, 1);
        // Returning false lets the map also apply its default marker handling.
        return false;
    }

}
