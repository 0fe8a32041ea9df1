/*
 * Collects the departures for one head sign under one service id and turns them into display text
 * or display objects relative to the current time. Both builders walk the departures in the order
 * RouteDepartureTimes iterates them. They split them into the last past departure, an imminent
 * next one closer than NextBusConfig.comingMinSeconds(), and the rest. The service week and range
 * texts are stored separately by setServiceText.
 */
package com.selsalin.nextbus.data;

import com.selsalin.nextbus.DepatureTimeDisplay;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TripDepatureTimes {
	/**
	 * Null until setServiceText is called.
	 */
	private String serviceWeek;
	private String serviceRange;
	private final RouteDepartureTimes _depatureTimes;
	private final short _serviceId;
	private final String _headSign;
		
	public TripDepatureTimes(short service_id, String headSign)
	{
		_depatureTimes = new RouteDepartureTimes(0, 0);
		_serviceId = service_id;
		_headSign=headSign;
	}
	
	public void addDepartureTime(StopDepartureTime dt)
	{
		_depatureTimes.add(dt);
	}
	
	public String getTripHeadSign()
	{
		return _headSign;
	}
	
	public short getServiceId()
	{
		return _serviceId;
	}
	
	public List<String> getDepartureTimes()
	{
		List<String> timeList = new ArrayList<String>(); 
		for(StopDepartureTime dt : _depatureTimes)
		{
			timeList.add(dt.getDepartureTime().toString());
		}
		return timeList;
	}
	/**
	 * return list containing 3 elements,
	 * 1st- last departure time string
	 * 2nd- next departure time string if it is less than 5 minutes away, including the format  ( mins minutes(s) )
	 * 3rd- timetable string for all the remaining departure time 
	 */
	public ArrayList<String> getDepatureTime(Date now, String minsStr)
	{
		ArrayList<String> sl=new ArrayList<String>(3);
		
		String lastDepartureTime="";
		boolean found=false;
		StringBuilder nextBus=new StringBuilder();
		StringBuilder nextTime=new StringBuilder();
		// If several departures are at or before now, the one visited last is kept.
		for(StopDepartureTime sdt: _depatureTimes)
		{
			int sec = sdt.getDeparutreInSeconds(now);
			String ts=sdt.getDepartureTime().toString();
			
			if(sec <= 0){
				lastDepartureTime=ts;
			}
			if(sec > 0){
				if(!found)
				{					
					// When the first upcoming departure is not imminent, it starts the third
					// string and the second string stays empty.
					if(sec>=NextBusConfig.comingMinSeconds()) {						
						nextTime.append(ts);
						nextTime.append("  ");

						found=true;
						continue;
					}
					
					// Time.getMin() gives the minute part, so with minsStr "mins", 330 seconds
					// shows "(5 mins)" and 45 seconds shows "( < 1 mins)".
					Time tm = new Time(sec);
					nextBus.append(ts);
					nextBus.append('(');
					if(tm.getMin()<=0) {						
						nextBus.append(" < 1 "+minsStr);					
					}
					else {
						nextBus.append(tm.getMin()+" "+minsStr);
					}
					nextBus.append(')');
					found=true;
					
				}
				else
				{
					nextTime.append(ts);
					nextTime.append("  ");
				}
			}
		}
		
		sl.add(lastDepartureTime);
		sl.add(nextBus.toString());
		sl.add(nextTime.toString());
		
		return sl;
	}
	
	public ArrayList<DepatureTimeDisplay> getDepatureTimes(Date now)
	{
		ArrayList<DepatureTimeDisplay> dtList = new ArrayList<DepatureTimeDisplay>();
		
		boolean found=false;
		DepatureTimeDisplay pastDepature = null;
		DepatureTimeDisplay comingDepature = null;
		for(StopDepartureTime dt: _depatureTimes)
		{
			int sec = dt.getDeparutreInSeconds(now);
			if(sec <= 0){
				pastDepature = new DepatureTimeDisplay(dt);
			}
			if(sec > 0)
			{
				if(!found)
				{					
					if(sec<NextBusConfig.comingMinSeconds()) {
						comingDepature = new DepatureTimeDisplay(dt);						
					}
					else{
						dtList.add(new DepatureTimeDisplay(dt));					
					}
					found=true;
				}
				else
					dtList.add(new DepatureTimeDisplay(dt));
			}
		}
		// These are inserted after the loop so that index 0 is always the past departure and index
		// 1 the imminent one, and either may be null. Later upcoming departures follow from index
		// 2.
		dtList.add(0, pastDepature);
		dtList.add(1, comingDepature);
		return dtList;
	}
	
	public int size()
	{
		return _depatureTimes.size();
	}
	
	@Override
	public String toString()
	{
		return _headSign+" -- "+_depatureTimes.toString();
	}
	
	public void setServiceText(String week, String date)
	{
		serviceWeek = week;
		serviceRange = date;
	}
	
	public String getServiceWeek()
	{		
		return serviceWeek;
	}
	
	public String getServiceRange()
	{
		return serviceRange;
	}
}
