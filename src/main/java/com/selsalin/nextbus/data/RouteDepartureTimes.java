/*
 * Keeps the departure times of one route at one stop in a set sorted by StopDepartureTime's
 * ordering, and decodes them from and encodes them to packed 6-byte records. Each filter method
 * builds a new instance for the same route and stop and leaves this one unchanged, so filters can
 * be chained, for example availability first and then getMax.
 */
package com.selsalin.nextbus.data;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Arrival Time list consists of departure time information of different trips for a route and a stop
 */
public class RouteDepartureTimes implements Iterable<StopDepartureTime> {

	private final SortedSet<StopDepartureTime> _list = new TreeSet<StopDepartureTime>();	// sorted by departure time
	private final int routeId;
	private final int stopId;
	
	public RouteDepartureTimes(int routeId, int stopId){
		this.routeId = routeId;
		this.stopId = stopId;
	}
	
	public RouteDepartureTimes(int routeId, int stopId, byte[] addInfo){
		this.routeId = routeId;
		this.stopId = stopId;
		int l = addInfo.length;
		// Each 6-byte record holds a service id byte, a trip id made of bytes 1 and 2 plus the
		// upper 7 bits of byte 3, and a 17-bit departure second made of byte 3's low bit and bytes
		// 4 and 5. A length that is not a multiple of 6 throws an index error on the last record.
		for(int i=0;i<l; i+=6){
			int tripId;
			int next_departure_time;
			int serviceId = addInfo[i] & 0x00FF;		
			
			byte b1 = addInfo[i+1];
			byte b2 = addInfo[i+2];
			byte b3 = addInfo[i+3];
			byte b4 = addInfo[i+4];
			byte b5 = addInfo[i+5];
			
			tripId = (b1 & 0xFF) + ((b2 & 0xFF) << 8) + ((b3 & 0xFE) << 15); 
			next_departure_time = ((b3 & 0x01) << 16) + ((b4 & 0xFF) << 8) + (b5 & 0xFF);
			
			// split every 6 bytes as one unit
			StopDepartureTime info = new StopDepartureTime(tripId, (short)serviceId, next_departure_time);
			_list.add(info);
		}
	}
	
	public void add(StopDepartureTime info){
		_list.add(info);
	}
	
	public byte[] toByteArray(){
		byte[] array = new byte[this.size() * 6]; 
		int i = 0;
		for(StopDepartureTime r : _list){
			array[i++] = (byte)(r.getServiceId() & 0xFF);
			array[i++] = (byte)(r.getTripId() & 0xFF);
			array[i++] = (byte)((r.getTripId() & 0xFF00) >> 8);
			// Shifting by 15 puts trip id bits 16 to 22 into bits 1 to 7 of byte 3, which leaves
			// bit 0 free for the departure's top bit. Trip 65538 with departure 90000 encodes as
			// 02 00 03 5F 90 after the service byte.
			array[i] = (byte)((r.getTripId() & 0xFF0000) >> 15);
			array[i++] |= (byte)((r.getDepartureSecond() & 0x10000) >> 16);
			array[i++] = (byte)((r.getDepartureSecond() & 0xFF00) >> 8);
			array[i++] = (byte)(r.getDepartureSecond() & 0xFF);
		}
		return array;
	}

	public int size() {
		return _list.size();
	}

	public RouteDepartureTimes getAvailableDepartureTimes(Date date, ServiceSchedule schedule) {
		RouteDepartureTimes filterList = new RouteDepartureTimes(this.routeId, this.stopId);
		for(StopDepartureTime r : _list){
			if(schedule.isAvailable(r.getServiceId(), date)){
				filterList.add(r);
			}
		}
		return filterList;
	}

	/**
	 * get the consecutive departure times whose departure time is after the specified date
	 */
	public RouteDepartureTimes getDepartureTimeAfterDate(Date date, ServiceSchedule schedule) {
		RouteDepartureTimes filterList = new RouteDepartureTimes(this.routeId, this.stopId);
		for(StopDepartureTime r : _list){
			if(schedule.isAvailable(r.getServiceId(), date)){
				// Only the hour, minute and second of date are compared with each departure; the
				// calendar day matters only through the schedule check.
				Time t = new Time(date.getHours(), date.getMinutes(), date.getSeconds());
				if(t.before(r.getDepartureTime()))
					filterList.add(r);
			}
		}
		return filterList;
	}

	public RouteDepartureTimes getDepartureTimes() {
		RouteDepartureTimes filterList = new RouteDepartureTimes(this.routeId, this.stopId);
		for(StopDepartureTime r : _list){
			filterList.add(r);
		}
		return filterList;
	}

	@Override
	public Iterator<StopDepartureTime> iterator() {
		return _list.iterator();
	}
	
	public Set<Integer> getTripIdSet(){
		Set<Integer> tripIds = new HashSet<Integer>();
		for(StopDepartureTime r : _list){
			tripIds.add(r.getTripId());
		}
		return tripIds;
	}
	
	public RouteDepartureTimes getMax(int max) {
		RouteDepartureTimes list = new RouteDepartureTimes(this.routeId, this.stopId);
		int i=0;
		for(StopDepartureTime r : _list){
			// Keeps the first max entries in sorted order; a max of 0 or less gives an empty
			// result.
			if(i++ >= max)
				break;
			list.add(r);
		}
		return list;
	}

	@Override
	public String toString() {
		return _list.toString();
	}
	
}
