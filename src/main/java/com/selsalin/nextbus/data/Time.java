/*
 * Wraps a count of seconds since midnight and splits it into hour, minute and second; hours are
 * not wrapped at 24, so 90000 seconds reads as 25:00.
 */
package com.selsalin.nextbus.data;

public class Time {
	private final int seconds;
	
	public Time(int hour, int min, int sec)
	{
		seconds = hour*3600 + min*60 + sec;
	}
	
	public Time(int seconds)
	{
		this.seconds = seconds;
	}
	
	public int getSecond()
	{
		return seconds % 60;
	}
	
	public int getHour()
	{
		return seconds / 3600;
	}

	public int getMin()
	{
		return (seconds % 3600)/60;
	}
	
	public int getTotalSeconds()
	{
		return seconds;
	}
		
	public int getTotalMinutes()
	{
		if(seconds < 60)
			return 0;
		else
			return seconds/60;
	}
	
	public boolean before(Time t)
	{
		return this.seconds < t.seconds;
	}
	
	@Override
	public String toString()
	{
		int hour = getHour();
		int min = getMin();
		// Shows hours and minutes only, so 3725 seconds gives "01:02".
		return String.format("%02d:%02d", hour, min);		
	}
}
