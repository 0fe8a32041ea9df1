/*
 * Holds a route's numeric id, string route id, short and long names and agency id. It builds
 * display text from them and orders routes by ascending numeric id.
 */
package com.selsalin.nextbus.data;

import com.selsalin.nextbus.utils.AppProperties;

public class Route implements Comparable<Route> {

	private int id;
	private String routeId;
	private String shortName;
	private String longName;
	private int agentId;
	
	public Route(int id, String routeId, String shortName, String longName, int agentId) {
		this.id = id;
		this.routeId = routeId;
		this.shortName = shortName;
		this.longName = longName;
		this.agentId = agentId;
	}
	
	public int getId() {
		return id;
	}
	public String getRouteId() {
		return routeId;
	}
	public String getShortName() {
		return shortName;
	}
	public String getLongName() {
		return longName;
	}
	public int getAgentId() {
		return agentId;
	}
	
	/**
	 * With agents shown, short name "10", long name "Main St" and agent "A" give "10 - Main St -
	 * A"; otherwise they give "10 Main St". An empty short name leaves only the long name, and a
	 * null agent name drops the suffix.
	 */
	public String getDisplayString(AppProperties prop){
		if(prop.displayAgent()){
			String agentName = prop.getAgentName(agentId);
			String v = agentName == null ? "" : " - " + agentName ;
			if(shortName.length() > 0)
				return shortName + " - " + longName + v;
			else
				return longName + v;
		}else{
			if(shortName.length() > 0)
				return shortName + " " + longName;
			else
				return longName;
		}
	}

	@Override
	public String toString() {
		return shortName;
	}

	@Override
	public int compareTo(Route another) {
		return this.id - another.id;
	}
	
}
