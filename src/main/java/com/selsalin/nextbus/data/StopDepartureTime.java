/*
 * Represents one scheduled departure as a trip id, a service id and seconds since midnight, each
 * clamped to a maximum that fits a fixed number of bits. It works out the time left until
 * departure and orders departures by service, time and trip.
 */
package com.selsalin.nextbus.data;

import java.util.Date;

public class StopDepartureTime implements Comparable<StopDepartureTime>{
	
	public static int MAX_SERVICE_ID = Short.MAX_VALUE;
	/**
	 * These limits are 2^23 - 1 = 8388607 trip ids and 2^17 - 1 = 131071 seconds, a little over 36
	 * hours, which leaves room for times past 24:00.
	 */
	public static int MAX_TRIP_ID = (int)Math.pow(2, 23) -1;
	public static int MAX_SECONDS =  (int)Math.pow(2, 17) -1;
	
	private final int _tripId;
	private final short _serviceId;
	private final Time _time;
	
	public StopDepartureTime(int tripId, int serviceId, int sec)
	{
		if(tripId > MAX_TRIP_ID)
			tripId = MAX_TRIP_ID;
		// Clamping at Short.MAX_VALUE keeps the short cast from wrapping large ids into negative
		// values.
		if(serviceId > MAX_SERVICE_ID)
			serviceId = MAX_SERVICE_ID;
		if(sec > MAX_SECONDS)
			sec = MAX_SECONDS;
		_tripId=tripId;
		_serviceId=(short)serviceId;
		_time=new Time(sec);
	}
	
	public static StopDepartureTime create(int tripId, int serviceId, Date d)
	{	
		// Uses the Date's local hour, minute and second, and drops the day.
		int sec=d.getMinutes()*60+d.getHours()*3600+d.getSeconds();
		return new StopDepartureTime(tripId, serviceId, sec);
	}
	
	public int getTripId()
	{
		return _tripId;
	}
	
	public Time getDepartureTime()
	{
		return _time;
	}
	
	public short getServiceId()
	{
		return _serviceId;
	}
	
	public int getDepartureSecond()
	{
		return _time.getTotalSeconds();
	}
		
	public int getDeparutreInSeconds(Date now)
	{
		
		int secNow=now.getHours()*3600+now.getMinutes()*60+now.getSeconds();
		
		// The result is positive while the departure is still ahead: a departure at 3600 seconds
		// seen at 00:50:00 (3000 seconds) gives 600.
		return _time.getTotalSeconds()-secNow;
	}
	
	public int getDeparutreInMin(Date now)
	{
		int s=getDeparutreInSeconds(now);
		
		// Past departures give 0 and anything under a minute rounds up to 1, so 600 seconds gives
		// 10 and 45 gives 1.
		if(s<0)return 0;
		else if(s<60)return 1;
		else return s/60;
		
	}
	
	@Override
	public String toString(){
		StringBuilder b = new StringBuilder();
		b.append("tripId=");
		b.append(_tripId);
		b.append(", service_id=");
		b.append(_serviceId);
		b.append(", seconds=");
		b.append(_time.getTotalSeconds());
		b.append(", time=");
		b.append(_time.toString());
		
		return b.toString();
	}

	public int compareTo(StopDepartureTime dt) {
		// Compares service id first, then departure second, then trip id. equals and hashCode use
		// the same three fields, so equal objects hash alike.
		int diff = _serviceId - dt._serviceId;
		if(diff == 0){
			diff = _time.getTotalSeconds() - dt._time.getTotalSeconds();
			if(diff == 0)
				diff = _tripId - dt._tripId;
		}
		return diff;
	}
	
	@Override
	public boolean equals(Object o) {
		return o instanceof StopDepartureTime && compareTo((StopDepartureTime)o) == 0;
	}

	@Override
	public int hashCode() {
		return (_serviceId * 31 + _time.getTotalSeconds()) * 31 + _tripId;
	}
}
