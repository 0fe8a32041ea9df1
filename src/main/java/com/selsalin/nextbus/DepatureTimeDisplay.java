/*
 * Formats a departure time as text and appends the minutes left when the departure is still ahead
 * and within the configured coming window. Both constructors keep only a Time, and toString
 * compares it against the clock time passed in.
 */
package com.selsalin.nextbus;

import com.selsalin.nextbus.data.NextBusConfig;
import com.selsalin.nextbus.data.StopDepartureTime;
import com.selsalin.nextbus.data.Time;

import java.util.Date;

public class DepatureTimeDisplay 
{
	private final Time depatureTime;

	public DepatureTimeDisplay(Time departureTime)
	{
		this.depatureTime = departureTime;
	}
	
	public DepatureTimeDisplay(StopDepartureTime departureTime) 
	{
		this.depatureTime = departureTime.getDepartureTime();
	}

	public String toString(String oneMinOverString, Date now) 
	{
		// Seconds since midnight for now, e.g. 08:05:30 gives 8*3600 + 5*60 + 30 = 29130.
		int tm = (now.getHours() * 3600) + (now.getMinutes() * 60) + now.getSeconds();

		int delta = this.depatureTime.getTotalSeconds() - tm;
		
		String ret = this.depatureTime.toString();

		// Departures already past get no countdown.
		if (delta < 0)
			return ret;

		ret = addMinutes(ret, delta, oneMinOverString);
		
		return ret;
	}

	// Appends the minutes left when the departure is close enough
	private String addMinutes(String ret, int delta, String oneMinOverString) 
	{
		Time timeLeft = new Time(delta);
			
		if (delta <= NextBusConfig.comingMinSeconds()) 
		{
			// A delta of 60 seconds or less, including zero, shows "< 1".
			if (delta > 60)
				return ret + " (" + timeLeft.getTotalMinutes() +" "+ oneMinOverString + ")";
			else
				return ret + " (< 1 " + oneMinOverString + ")";
		}
		else
			return ret;
	}
}
