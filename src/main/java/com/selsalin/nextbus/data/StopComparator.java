/*
 * Orders stops by their distance from a fixed centre, farther stops first. compare returns the
 * distance difference scaled by 1000 and truncated, so stops less than 0.001 distance units apart
 * compare equal.
 */
package com.selsalin.nextbus.data;

import java.util.Comparator;

public class StopComparator implements Comparator<Stop>{
	private final GeoCoordinate _centre;
	
	public StopComparator(GeoCoordinate centre)
	{
		_centre=centre;
	}
	
	public int compare(Stop s1, Stop s2) {		
		GeoCoordinate c1=new GeoCoordinate(s1.getLatitude(), s1.getLongtitude());
		GeoCoordinate c2=new GeoCoordinate(s2.getLatitude(), s2.getLongtitude());
		
		float distance1=c1.distance(_centre);
		float distance2=c2.distance(_centre);
		
		return (int)((distance2-distance1)*1000);
	}
	
}
