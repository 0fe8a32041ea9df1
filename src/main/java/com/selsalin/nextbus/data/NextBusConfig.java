package com.selsalin.nextbus.data;

import java.util.Date;

/**
 * Configuration for nexgus program
 */

public class NextBusConfig {
	
	/**
	 *  Duration in seconds to be call coming
	 *  If the route's next departure time is less than N seconds, the route is coming
	 * 	5 min
	 */
	public static int comingMinSeconds(){
		return 60 * 5;
	}
	
	/**
	 * @return current system date and time
	 */
	public static Date currentDate(){
		return new Date();
	}
	
	/**
	 * @return array of stop id list to save in preference for this route and stop
	 */
	public static int maxStopArraySize(){
		return 10;
	}
	
	/**
	 * @return Max number of search results 
	 */
	public static int maxSearchStops(){
		return 30;
	}
	
	/**
	 * @return Max number of stops displayed for single route
	 */
	public static int maxTimePerTrip(){
		return 1000;
	}
	
	/**
	 * @return Max number of stops displayed in map 
	 */
	public static int maxNearbyStopsInMap(){
		return 150;
	}
	
	public static int maxTimePerTripForDisplay(){
		// With maxTimePerTrip at 1000 this gives 5.
		return NextBusConfig.maxTimePerTrip() / 200;
	}

	/**
	 * if distance between two geopoints is not greater than this value (in meters), they are considered to be the same location.
	 */
	public static double sameLocationLatLon() {
		// Read by GeoCoordinate.isVirtuallyTheSameLocation as a distance in metres.
		return 5;
	}
	
}
