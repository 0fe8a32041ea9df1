/*
 * Wraps the Android LocationManager to pick a location provider, ask for fine location permission,
 * and return the last known position as a GeoCoordinate. When there is no provider or no cached
 * fix, it falls back to the default location from AppProperties. init must run first, because it
 * sets the manager, the provider name and the default location that every other instance method
 * reads. The getNearby overloads turn a center into a min/max pair by offsetting latitude and
 * longitude symmetrically. addListener subscribes a LocationListener to the chosen provider.
 */
package com.selsalin.nextbus.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;
import android.util.Pair;

import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.utils.AppProperties;

public class LocationHelper {

	private static String TAG="LocationHelper";
	/**
	 * Default half-width of the box built by getNearby(Activity), in the units
	 * GeoCoordinate.getLatitude returns, applied on each side of the center.
	 */
	private static final int RANGE = 5*1000;
	private LocationManager _locationMgr;
	private String _providerName ;
	private GeoCoordinate _defaultLocation;

	/**
	 * Initialize location helper, get location provider and initialize any
	 * required data
	 * @param owner activity requesting location access
	 */
	public void init(Activity owner) {
            _locationMgr = (LocationManager)
            owner.getSystemService(Context.LOCATION_SERVICE);

            // The permission request is asynchronous, so provider lookup below goes ahead whether
            // or not the user has answered yet.
            checkPermission(owner);

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            // With enabledOnly true, only providers the user has switched on are considered. A
            // null result makes every later lookup return the default location and makes
            // addListener do nothing.
            _providerName = _locationMgr.getBestProvider(criteria, true);
            if ( _providerName == null)
            {
                Log.d(TAG, "No provider is found. User did not enable any location service");
            }
            else
            {
                Log.d(TAG,"get best provider " + _providerName);
            }
            AppProperties appProps = AppProperties.getInstance(owner);
            _defaultLocation = appProps.getDefaultLocation();
	}

    private void checkPermission(Activity activity) {
        // A null activity skips the check entirely; this is how the no-argument overloads and
        // addListener call it.
        if ( activity == null) return;

        if ( activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED )
        {
            Log.i(TAG, "checkPermission: permission already grantted");
            return;
        }

        requestLocationPermission(activity);
    }

    private void requestLocationPermission(Activity owner)
    {
        // Both branches request the same permission, and only the request code differs: 111 when
        // the system says a rationale should be shown, 222 otherwise.
        if (owner.shouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION)) {

            owner.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 111);
        } else {
            owner.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 222);
        }
    }


    /**
	 * Return last known location
	 */
	public GeoCoordinate getLastKnownLocation()
	{
		return getLastKnownLocation(null);
	}

	
	/**
	 * Return last known location, or the default location if none is available
	 */
	public GeoCoordinate getLastKnownLocation(Activity owner)
	{
		// Without a provider no system call is made, so this path works even before permission is
		// granted.
		if ( _providerName == null) return _defaultLocation;

		checkPermission(owner);
		// This can be null when the provider has no cached fix yet, for example right after it was
		// enabled.
		Location location = _locationMgr.getLastKnownLocation(_providerName);
		if ( location == null)
		{
			Log.d(TAG, "Cannot get last known location from " + _providerName +", use default" );
			return _defaultLocation;
		}
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		
		GeoCoordinate gc = new GeoCoordinate(lat,lng);
		
		Log.d(TAG,String.format("last location is (%f,%f)", lat,lng));
		
		return gc;
		
	}
	
	public Pair<GeoCoordinate, GeoCoordinate> getNearby()
	{
		return getNearby(null);
	}
	
	public Pair<GeoCoordinate, GeoCoordinate> getNearby( Activity owner )
	{
		return getNearby( RANGE,RANGE, owner);
	}

	
	
	/**
	 * Return min,max of nearby location coordinates
	 * @param rangeLat
	 * @param rangeLong
	 */
	public Pair<GeoCoordinate, GeoCoordinate> getNearby(int rangeLat, int rangeLong, Activity owner)
	{
		
		GeoCoordinate c = getLastKnownLocation(owner);
		
		return getNearby(c, rangeLat, rangeLong);
		
		
	}

	/**
	 * Static, so callers with their own center, such as the map camera, can build a box. For a
	 * center latitude of 100000 and a rangeLat of 5000, min is 95000 and max is 105000. A null
	 * center yields a null pair.
	 */
	public static Pair<GeoCoordinate,GeoCoordinate> getNearby(GeoCoordinate center, int rangeLat, int rangeLong)
	{
		if ( center == null) return null;
		
		GeoCoordinate min = new GeoCoordinate(center.getLatitude() - rangeLat, center.getLongtitude() - rangeLong);
		GeoCoordinate max = new GeoCoordinate(center.getLatitude() + rangeLat, center.getLongtitude() + rangeLong);
		
		return new Pair<GeoCoordinate, GeoCoordinate>(min, max);
	}
	
    public void addListener(LocationListener listener)
    {
    	 // Register the listener with the Location Manager to receive location updates
    	if (_providerName == null)
    		return;
    	
    	checkPermission(null);
    	
        // Updates arrive at most every 10000 ms and only after a move of at least 100 metres.
        _locationMgr.requestLocationUpdates(_providerName, 10000, 100, listener);
    	
    }


}
