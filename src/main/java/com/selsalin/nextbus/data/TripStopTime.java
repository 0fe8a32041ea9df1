/*
 * Pairs a trip id with a stop time in seconds since midnight and measures how long ago that time
 * was; the natural order is by time, then trip id.
 */
package com.selsalin.nextbus.data;

import java.util.Date;

public class TripStopTime implements Comparable<TripStopTime>{
	private final int _tripId;		
	private final Time _time;
	
	public TripStopTime(int tripId, int sec)
	{
		_tripId=tripId;
		_time=new Time(sec);
	}
	
	public static TripStopTime create(int tripId, Date d)
	{	
		int sec=d.getMinutes()*60+d.getHours()*3600+d.getSeconds();
		return new TripStopTime(tripId, sec);
	}
	
	public int getTripId()
	{
		return _tripId;
	}
	
	public Time getDepartureTime()
	{
		return _time;
	}
	
		
	public int getDepartureSecond()
	{
		return _time.getTotalSeconds();
	}
		
	public int getDeparutreInSeconds(Date now)
	{
		
		int secNow=now.getHours()*3600+now.getMinutes()*60+now.getSeconds();
		
		// Unlike StopDepartureTime, the sign is positive once the stop time has passed, so a time
		// of 3000 seen at 3600 seconds gives 600.
		return secNow-_time.getTotalSeconds();		
	}
	
	public int getDeparutreInMin(Date now)
	{
		int s=getDeparutreInSeconds(now);
		
		// Future stop times give 0 and the first minute after gives 1, while 600 seconds gives 10.
		if(s<0)return 0;
		else if(s<60)return 1;
		else return s/60;
		
	}
	
	@Override
	public String toString(){
		StringBuilder b = new StringBuilder();
		b.append("tripId=");
		b.append(_tripId);
		b.append(", sec=");
		b.append(_time.getTotalSeconds());
		b.append(", time=");
		b.append(_time.toString());
		
		return b.toString();
	}

	public int compareTo(TripStopTime dt) {
		int diff = _time.getTotalSeconds() - dt._time.getTotalSeconds();
		if(diff == 0)
			diff = _tripId - dt._tripId;
		return diff;
	}
	
	@Override
	public boolean equals(Object o) {
		// Two instances are equal when both the time and the trip id match.
		return o instanceof TripStopTime && compareTo((TripStopTime)o)==0;
	}
}
