/*
 * Gives location listeners shared default handling that takes the LocationHelper as an extra
 * argument; only onLocationChanged has logic.
 */
package com.selsalin.nextbus.location;

import android.location.Location;
import android.os.Bundle;

import com.selsalin.nextbus.data.GeoCoordinate;

/**
 * 
 * General location listener helper providing default implementations
 *
 */
public class LocationListenerHelper {

	/**
	 * Returns true only when the new fix is not virtually the same as the helper's last known
	 * location. Without a provider, that is the default location.
	 */
	public boolean onLocationChanged(Location location, LocationHelper lh) {
		GeoCoordinate old = lh.getLastKnownLocation();
		GeoCoordinate newLoc = new GeoCoordinate(location.getLatitude(), location.getLongitude());

		return !newLoc.isVirtuallyTheSameLocation(old);
	}
	
	public void onProviderDisabled(String provider,LocationHelper lh) {

	}

	
	public void onProviderEnabled(String provider,LocationHelper lh) {

	}

	
	public void onStatusChanged(String provider, int status, Bundle extras,LocationHelper lh) {

	}

}
