/*
 * Holds a point as latitude and longitude in integer millionths of a degree, converts it to
 * degrees, an Android Location or a Maps LatLng on demand, and measures distances between points
 * in meters. Equality and hashing use the exact integer values, while nearness compares the
 * measured distance with NextBusConfig's threshold.
 */
package com.selsalin.nextbus.data;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class GeoCoordinate  {

	private final int _lat;
	private final int _lon;
	
	public GeoCoordinate(int lat, int lon){
		_lat = lat;
		_lon = lon;
	}
	
	public GeoCoordinate(double lat, double lon){
		// The cast truncates toward zero, so 45.1234567 becomes 45123456 and anything finer than
		// one millionth of a degree is dropped.
		_lat = (int) (lat * 1000000);
		_lon = (int) (lon * 1000000);
	}
	
	public int getLatitude() {
		return _lat;
	}
	
	public int getLongtitude() {
		return _lon;
	}
	
	public double getGeoLatitude(){
		return getLatitude()/1E6;
	}
	
	public double getGeoLongtitude(){
		return getLongtitude()/1E6;
	}
	
	public Location toLocation(){
		double lat = _lat / 1000000.0;		// in lat/lon
		double lon = _lon / 1000000.0;
		Location l = new Location("");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}
	
	public LatLng toLatLng(){
		return new LatLng(getGeoLatitude(), getGeoLongtitude());
	}
	
	/**
	 * @return the distance to gp in meters.
	 */
	public float distance(GeoCoordinate gp) {
		// Points less than 10 millionths of a degree apart on both axes count as 0 meters without
		// calling distanceBetween.
		if(Math.abs(gp.getLatitude() - this.getLatitude())<10 && Math.abs(gp.getLongtitude() - this.getLongtitude())<10){
			return 0;
		}else{
			float[] l = new float[3];		// float[0]: distance in meter,  float[1]: initial bearing (only after call, otherwise 0), float[2]: final bearing (only after call, otherwise 0)
			Location.distanceBetween(this.getGeoLatitude(), this.getGeoLongtitude(), gp.getGeoLatitude(), gp.getGeoLongtitude(), l);
			return l[0];
		}
	}
	
	/**
	 * Return whether gp is very near the current location
	 */
	public boolean isVirtuallyTheSameLocation(GeoCoordinate gp){
		double dist = NextBusConfig.sameLocationLatLon();
		// Uses the threshold from NextBusConfig, which is 5 meters, so points up to 5 meters apart
		// count as the same place.
		return Math.abs(this.distance(gp)) <= dist;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof GeoCoordinate){
			GeoCoordinate g2 = (GeoCoordinate) o;
			return g2.getLatitude() == this.getLatitude() && g2.getLongtitude() == this.getLongtitude();
		}else{
			return false;
		}
	}

	@Override
	public int hashCode() {
		return _lat * 31 + _lon;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(_lat).append(',').append(_lon);
		return sb.toString();
	}
}
