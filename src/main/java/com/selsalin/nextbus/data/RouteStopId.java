/*
 * Pairs a route id with a stop id and converts them to and from text joined by "###", so route 12
 * at stop 345 becomes "12###345" and parses back.
 */
package com.selsalin.nextbus.data;

public class RouteStopId {

	private final int routeId;
	private final int stopId;
	
	public RouteStopId(int routeId, int stopId){
		this.routeId = routeId;
		this.stopId = stopId;
	}

	public int getRouteId() {
		return routeId;
	}
	public int getStopId() {
		return stopId;
	}
	
	public String toString() {
		return routeId + "###" + stopId;
	}
	
	public static RouteStopId parse(String routeStopStr){
		String[] t = routeStopStr.split("###");
		int routeId = Integer.parseInt(t[0]);
		int stopId = Integer.parseInt(t[1]);
		
		return new RouteStopId(routeId, stopId);
	}
	
}
