/*
 * Creates empty int-keyed maps. They are backed by SparseArray by default, or by HashMap after
 * useHashMap is called. One flag is read on each create call, so switching affects only maps made
 * afterwards; maps already returned keep their storage. Every creator follows the same pattern and
 * differs only in value type.
 */
package com.selsalin.nextbus.adapters;

import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.RouteDepartureTimes;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.ServiceSchedule;

public class MapAdapterFactory
{
    /**
     * Starts true, so a fresh factory yields SparseArray-backed maps until useHashMap is called.
     */
    private boolean _useSparseArray = true;

    public void useHashMap()
    {
        _useSparseArray = false;
    }

    public void useSparseArray()
    {
        _useSparseArray = true;
    }

    public IIntKeyMapAdapter<RouteDepartureTimes> createIntKeyMap()
    {
        return _useSparseArray ?
                new SparseArrayAdapter<RouteDepartureTimes>() :
                new HashMapAdapter<RouteDepartureTimes>();
    }
    
    public IIntKeyMapAdapter<Route> createStopIdToRouteMap()
    {
        return _useSparseArray ?
                new SparseArrayAdapter<Route>() :
                new HashMapAdapter<Route>();
    }
    /**
     * Generic form of the typed creators, for value types that have no dedicated method.
     */
    public <T> IIntKeyMapAdapter<T> createMap()
    {
        return _useSparseArray ?
                new SparseArrayAdapter<T>() :
                new HashMapAdapter<T>();
    }

    /**
     * This, createAgentNameMap and createDirectionMap build the same kind of String map. Only the
     * name the caller uses differs.
     */
    public IIntKeyMapAdapter<String> createIntKeyStringMap()
    {
        return _useSparseArray ?
                new SparseArrayAdapter<String>() :
                new HashMapAdapter<String>();
    }

    public IIntKeyMapAdapter<RouteDepatureTimes> createIntKeyRouteInfoMap()
    {
        return _useSparseArray ?
                new SparseArrayAdapter<RouteDepatureTimes>() :
                new HashMapAdapter<RouteDepatureTimes>();
    }

	public IIntKeyMapAdapter<String> createAgentNameMap() {
		return _useSparseArray ?
				new SparseArrayAdapter<String>() :
				new HashMapAdapter<String>();
	}

	public IIntKeyMapAdapter<Integer> createIconMap() {
		return _useSparseArray ?
				new SparseArrayAdapter<Integer>() :
				new HashMapAdapter<Integer>();
	}

	public IIntKeyMapAdapter<String> createDirectionMap() {
		return _useSparseArray ?
				new SparseArrayAdapter<String>() :
				new HashMapAdapter<String>();
	}


    /**
     * Keyed by int, holding ServiceSchedule.ServiceCalendar values. It follows the same flag as
     * the other creators.
     */
    public IIntKeyMapAdapter<ServiceSchedule.ServiceCalendar> createServiceCalendarMap() {
        return _useSparseArray ?
                new SparseArrayAdapter<ServiceSchedule.ServiceCalendar>() :
                new HashMapAdapter<ServiceSchedule.ServiceCalendar>();
    }
}
