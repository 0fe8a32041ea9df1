/*
 * Groups one route's departures at one stop into TripDepatureTimes by service id and trip
 * headsign. The groups are held both in a two-key map for lookup and in a list that keeps
 * first-seen order. setStopDepaureTime fills the groups, removeDuplicateTripService reduces them
 * to one per headsign, and setTripDepartureTime replaces both views together so they stay in step.
 * The request status only records what the caller sets.
 */
package com.selsalin.nextbus.data;

import com.selsalin.nextbus.adapters.IIntKeyMapAdapter;
import com.selsalin.nextbus.utils.TwoKeyMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RouteDepatureTimes {
	
	public enum RequestStatus{ NOT_REQUESTED, REQUESTING, RECEIVED_RESULT };
			
	private Stop stop;
	private Route route;
	
	private RequestStatus requestStatus = RequestStatus.NOT_REQUESTED;
	
	private TwoKeyMap<TripDepatureTimes> trips = new TwoKeyMap<TripDepatureTimes>();
	private List<TripDepatureTimes> tripsDepatureTime = new ArrayList<TripDepatureTimes>(1);
	
	public RouteDepatureTimes(Stop stop, Route route) {
		this.stop = stop;
		this.route = route;
	}
	
	public void setStopDepaureTime(RouteDepartureTimes stopTimes, int maxSize, Date date, ServiceSchedule calendar, IIntKeyMapAdapter<String> headsigns){
		
		// A null date skips schedule filtering and keeps the departures of every service.
		if (date != null) 
			stopTimes = stopTimes.getAvailableDepartureTimes(date, calendar);

		for (StopDepartureTime t : stopTimes){
			// add headsign to trip
			short serviceId = t.getServiceId();
			String headsign = headsigns.get(t.getTripId());
			// Trips with no known headsign are grouped under an empty headsign for their service
			// id.
			if(headsign == null)
				headsign = "";
			TripDepatureTimes pair = trips.get(serviceId, headsign);
			
			if(pair == null){
				pair = new TripDepatureTimes(serviceId, headsign);
				trips.put(serviceId, headsign, pair);
				tripsDepatureTime.add(pair);
			}
			// Each group stops growing at maxSize, and repeated calls add to the existing groups
			// rather than starting over.
			if(pair.size() < maxSize)
				pair.addDepartureTime(t);
		}
	}
	
	public TwoKeyMap<TripDepatureTimes> getTripMap(){
		return trips;
	}
	
	/**
	 * @return number of trips
	 */
	public int getTripSize(){
		return trips.size();
	}
	
	public void setTripDepartureTime(List<TripDepatureTimes> tripsDepartureTime){
		this.tripsDepatureTime = tripsDepartureTime;
		trips.clear();
		for(TripDepatureTimes p : tripsDepartureTime){
			trips.put(p.getServiceId(), p.getTripHeadSign(), p);
		}
	}
	
	public List<TripDepatureTimes> getDepartureTimes() {
		return this.tripsDepatureTime;
	}
	
	public String getDisplayString(String tripHeadsign){
		
		String shortRoute = route.getShortName();
		String longRoute = route.getLongName();
			
		if(shortRoute.length() > 0)
			return tripHeadsign + " - " + shortRoute + " " + longRoute;
		else
			return tripHeadsign + " - " + longRoute;
	}

	public Stop getStop() {
		return stop;
	}

	public Route getRoute() {
		return route;
	}
	
	public int getAgentId(){
		return route.getAgentId();
	}
	
	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public void setRequestStatus(RequestStatus requestStatus) {
		this.requestStatus = requestStatus;
	}

	/**
	 * Keeps one group per headsign. With no date it keeps the group whose calendar has the later
	 * start date. With a date, a group whose calendar covers that day replaces the kept one, so
	 * the last covering group wins; if none covers the day, the first group stays. A replacing
	 * group moves to the end of the list.
	 */
	public void removeDuplicateTripService(Date date, ServiceSchedule schedule) {
		List<TripDepatureTimes> list = new ArrayList<TripDepatureTimes>();
		for(TripDepatureTimes current : tripsDepatureTime){
			ServiceSchedule.ServiceCalendar c1 = schedule.getCalendar(current.getServiceId());
			int i = find(current, list);
			
			if(i != -1){
				TripDepatureTimes t = list.get(i);
				if(date == null){
					ServiceSchedule.ServiceCalendar c2 = schedule.getCalendar(t.getServiceId());
					if(c1.startDate > c2.startDate){
						// pick the current one
						list.remove(i);
						list.add(current);
					}
				}else{
					// Packs the date as yyyyMMdd, the form of the calendar's startDate and endDate.
					int d = (date.getYear() + 1900) * 10000 + (date.getMonth() + 1) * 100 + date.getDate();
					if(c1.startDate <= d && c1.endDate >= d){
						// pick the current one
						list.remove(i);
						list.add(current);
					}
				}
			}else{
				list.add(current);
			}
		}
		setTripDepartureTime(list);
	}

	private int find(TripDepatureTimes current, List<TripDepatureTimes> list) {
		for(int i=0;i<list.size();i++){
			TripDepatureTimes t = list.get(i);
			// Matches on headsign alone, so groups that differ only in service id count as
			// duplicates.
			if(t.getTripHeadSign().equals(current.getTripHeadSign())){
				return i;
			}
		}
		return -1;
	}
	
}
