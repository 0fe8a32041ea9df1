/*
 * Holds one stop's ids, code, name, description and integer coordinates, and builds a display
 * label from them; the natural order is by the numeric id.
 */
package com.selsalin.nextbus.data;

public class Stop implements Comparable<Stop>{

	
	private String _code;
	private String _name;
	private String _desc;
	private int _latitude;
	private int _lontitue;
	private String _stopId;
	private int _id;
			
	
	public Stop(){}
	
	public Stop(int id, String stopId, String code, String name, String desc, int latitude, int lontitue)
	{
		_id=id;
		_stopId=stopId;
		_code=code;
		_name=name;
		_desc=desc;
		_latitude=latitude;
		_lontitue=lontitue;		
	}
	
	public int getId()
	{
		return _id;
	}
	
	public String getStopId()
	{
		return _stopId;
	}
	
	
	public String getCode()
	{
		return _code;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public String getDesc()
	{
		return _desc;
	}
	
	public int getLatitude()
	{
		return _latitude;
	}
	
	public int getLongtitude()
	{
		return _lontitue;
	}
	
	@Override
	public String toString()
	{
		return getDisplayString();
	}
	
	public String getDisplayString()
	{
		// Prefixes the stop id, so stop id "12" with name "Main" gives "#12 - Main"; a null or
		// empty stop id shows the name alone.
		if(_stopId!=null && _stopId.length()>0)
		{
			return "#"+_stopId+" - "+_name;
		}
		else
		{
			return _name;
		}
	}

	/**
	 * Orders by _id ascending using subtraction.
	 */
	public int compareTo(Stop s) {
		return _id
				- s._id;
	}
}
