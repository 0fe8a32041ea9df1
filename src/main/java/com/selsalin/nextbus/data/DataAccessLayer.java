/*
 * Reads transit data (stops, routes, trip head signs and the stored stop-time blobs) from a stop
 * database, and keeps favourite route/stop pairs in a second database. Most lookups build a SQL
 * string, walk the cursor from the first row until it is past the last, turn each row into a Stop,
 * Route or RouteDepatureTimes, and then close the cursor. Departure times come from a blob for
 * each route and stop, decoded by RouteDepartureTimes. They are filtered against the
 * ServiceSchedule that init loads, then paired with head signs fetched in one IN query.
 * DataLayerFactory calls init right after construction.
 */
package com.selsalin.nextbus.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import com.selsalin.nextbus.adapters.IIntKeyMapAdapter;
import com.selsalin.nextbus.adapters.MapAdapterFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DataAccessLayer {
	/**
	 * Keeps stops strictly inside the lat/lon box and orders them by Manhattan distance from the
	 * current point. For example, a stop at 51045000,-114060000 seen from 51046000,-114062000
	 * scores 1000+2000=3000. Coordinates are integers, so every placeholder is %d.
	 */
	private static final String SQL_SELECT_NEARBY_STOPS = "select _id, code, name, [desc], lat, lon from stops where (lat < %d and lat > %d) and (lon < %d and lon > %d) order by abs(%d-lat)+abs(%d-lon) limit %d";
	/**
	 * getStopInfo reads this column order by index: the stoptime blob first, then the route
	 * columns, the stop columns, st.stop_id and r.agent_id. Any change here must be matched there.
	 */
	private static final String SQL_QUERY_STOPINFO = "select s.stoptime, r._id, r.route_id,r.short_name,r.long_name, st._id, st.code, st.name, st.desc, st.lat, st.lon, st.stop_id, r.agent_id from route_stops s " +
			"inner join routes r on r._id = s.route_id " +
			"inner join stops st on st._id=s.stop_id  ";
	/**
	 * The same escaped term is compared by exact equality against the route short name, the route
	 * long name and the stop code.
	 */
	private static final String SQL_SEARCH_STOPTIME = SQL_QUERY_STOPINFO + "where (r.short_name = '%s' or r.long_name = '%s' or st.code='%s') order by abs(%d-lat)+abs(%d-lon) limit %d";
	/**
	 * In the format, %% becomes a literal %, so the term is wrapped in LIKE wildcards and matches
	 * anywhere in either name.
	 */
	private static final String SQL_SELECT_ROUTE = "select _id, short_name, long_name, agent_id from routes where short_name like '%%%s%%' or long_name like '%%%s%%'";
	private static final String SQL_SELECT_STOP = "select _id, stop_id, code, name, [desc], lat, lon from stops where _id=%d";
	/**
	 * The IN list is left open on purpose. getTripHeaders appends the comma-separated trip ids and
	 * the closing parenthesis.
	 */
	private static final String SQL_SELECT_TRIP_HEADSIGN = "select t._id, h.head_sign from trip_headsign h inner join trips t on t.headsignId=h._id where t._id in (";
	private static final String SQL_SELECT_ROUTE_INFO = "select short_name, long_name from routes where route_id=%d";

	private static final String TAG = "DataAccessLayer";
	
	/**
	 * Queried by route_id and stop_id to fetch the stoptime blob.
	 */
	private static String TABLE_ROUTE_STOP = "route_stops";
	
	/**
	 * Loaded from the stop database by init, then passed into the date filtering and the
	 * duplicate-trip removal.
	 */
	private final ServiceSchedule _schedule;
	private final SQLiteDatabase _stopdb;
	/**
	 * Favourites database. It is the only database this class deletes from or inserts into;
	 * _stopdb is only queried.
	 */
	private final SQLiteDatabase _favdb;
	private final MapAdapterFactory _factory = new MapAdapterFactory();
	
	/**
	 * Stores both databases without querying them. The schedule is only loaded later, by init.
	 */
	public DataAccessLayer(SQLiteDatabase stopDatabase, SQLiteDatabase favDatabase) {
		_stopdb = stopDatabase;
		_favdb = favDatabase;
		_schedule = new ServiceSchedule();
	}
	
	public void init() {
		_schedule.load(_stopdb);
	}
	
	public ServiceSchedule getServiceSchedule() {
		return _schedule;
	}
	
	/**
	 * Decodes the blob for one route/stop pair. When time is given it returns only departures
	 * after that time, judged with the schedule; when time is null it returns all of them. With no
	 * matching row, the result is the empty RouteDepartureTimes built for the two ids. Only the
	 * first row is read.
	 */
	public RouteDepartureTimes getStopDepartureTime(int routeId, int stopId, Date time) {
		RouteDepartureTimes retVal = new RouteDepartureTimes(routeId, stopId);
		String[] cols = new String[] {"stoptime"};
		String[] selArgs = new String[2];
		selArgs[0] = String.valueOf(routeId);
		selArgs[1] = String.valueOf(stopId);
		Cursor cursor = _stopdb.query(TABLE_ROUTE_STOP, cols, "route_id=? and stop_id=?", selArgs, null, null, null);
		// On an empty result, moveToFirst leaves the cursor after the last row, so the isAfterLast
		// check covers the no-row case.
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			byte [] blob = cursor.getBlob(0);
			RouteDepartureTimes sch = new RouteDepartureTimes(routeId, stopId, blob);
			retVal = time != null ? sch.getDepartureTimeAfterDate(time, _schedule) : sch.getDepartureTimes();
		}
		
		cursor.close();
		return retVal;
	}
	
	/**
	 * Loads the times filtered from dt and fetches head signs for those trips. It caps departures
	 * per trip at NextBusConfig.maxTimePerTrip, and only after the times are set removes duplicate
	 * trip services for dt.
	 */
	public RouteDepatureTimes getRouteDepartureTime(Route route, Stop stop, Date dt) {
		RouteDepartureTimes scheduleTimes = getStopDepartureTime(route.getId(), stop.getId(), dt);
		RouteDepatureTimes depatureTimes = new RouteDepatureTimes(stop, route);
		IIntKeyMapAdapter<String> tripHeaders = getTripHeaders(scheduleTimes);
		depatureTimes.setStopDepaureTime(scheduleTimes, NextBusConfig.maxTimePerTrip(), dt, _schedule, tripHeaders);
		depatureTimes.removeDuplicateTripService(dt, _schedule);
		
		return depatureTimes;
	}	
	
	/**
	 * Return the full schedule for a given route and stop.
	 * @param routeId the route id of the route.
	 * @param stopId the stop id of the stop.
	 * @return RouteDepatureTimes the schedule of route given stop.
	 */
	public RouteDepatureTimes getFullRouteSchedule(int routeId, int stopId) {
		// A null time loads the unfiltered blob. getStop and getRoute return null for unknown ids,
		// and those nulls are passed into the constructor as they are.
		RouteDepartureTimes scheduleTimes = getStopDepartureTime(routeId, stopId, null);
		Stop stop = getStop(stopId);
		Route route = getRoute(routeId);
		RouteDepatureTimes depatureTimes = new RouteDepatureTimes(stop, route);
		IIntKeyMapAdapter<String> tripHeaders = getTripHeaders(scheduleTimes);
		// The per-trip cap is Integer.MAX_VALUE and the date is null, matching the unfiltered
		// times loaded above.
		depatureTimes.setStopDepaureTime(scheduleTimes, Integer.MAX_VALUE, null, _schedule, tripHeaders);
		return depatureTimes;
	}
	
	/**
	 * Return the subsequent departure time for the specified route and stops since the specified date.
	 * If the a call to getStopDepartureTime is to be called multiple times for the same date, it's
	 * recommended to pre-load the stop times into memory and use this method to get the departure time for a 
	 * target date. 
	 * @param routeId the routeId to find departure time.
	 * @param stopIds list of stop id to find the departure time.
	 * @param time the target date. If this is a current date, the return value will only contain
	 * the departure time since the current time (i.e. does not include future time of a day).
	 * @return the map adapter containing the stopId to departure times mapping.
	 */
	public IIntKeyMapAdapter<RouteDepartureTimes> getStopDepartureTime(int routeId, ArrayList<Integer> stopIds, Date time) {
		// Reads every requested stop of one route in a single query instead of one query per stop.
		IIntKeyMapAdapter<RouteDepartureTimes> retVal = _factory.createIntKeyMap();
		String[] cols = new String[] {"stop_id", "stoptime"};
		String[] selArgs = new String[1];
		selArgs[0] = String.valueOf(routeId);
		// Stop ids become a literal IN list; for example, [12, 40, 7] becomes "(12,40,7)".
		String inClause = "(" + toCsvString(stopIds) + ")";
		Cursor cursor = _stopdb.query(TABLE_ROUTE_STOP, cols, "route_id=? and stop_id in " + inClause, selArgs, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int stopId = cursor.getInt(0);
			byte [] blob = cursor.getBlob(1);
			RouteDepartureTimes sch = new RouteDepartureTimes(routeId, stopId, blob);
			// Each row's blob is decoded and filtered to departures after time before it is stored
			// under its stop id.
			retVal.put(stopId, sch.getDepartureTimeAfterDate(time, _schedule));
			cursor.moveToNext();
		}
		
		cursor.close();
		return retVal;	
	}
	
	/**
	 * Returns up to max stops inside the box from minLatCoord to maxLatCoord, nearest to
	 * currentLoc first. The query does not select stop_id, so each Stop gets an empty string for
	 * it.
	 */
	public ArrayList<Stop> getNearbyStops(int max, GeoCoordinate minLatCoord, GeoCoordinate maxLatCoord, GeoCoordinate currentLoc) {
		ArrayList<Stop> retVal = new ArrayList<Stop>();
		// Locale.US keeps the %d digits ASCII on any device locale. Argument order: max lat, min
		// lat, max lon, min lon, current lat, current lon, max.
		String query = String.format(Locale.US, SQL_SELECT_NEARBY_STOPS, maxLatCoord.getLatitude(), minLatCoord.getLatitude(),
				maxLatCoord.getLongtitude(), minLatCoord.getLongtitude(), currentLoc.getLatitude(), currentLoc.getLongtitude(), max);

		Cursor cursor = _stopdb.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(0);
			String code = cursor.getString(1);
			String name = cursor.getString(2);
			String desc = cursor.getString(3);
			int lat = cursor.getInt(4);
			int lon = cursor.getInt(5);
			retVal.add(new Stop(id, "", code, name, desc, lat, lon));
			cursor.moveToNext();
			// Besides the SQL limit, the loop itself stops once max stops are collected.
			if (retVal.size() >= max)
				break;
		}
		
		cursor.close();
		return retVal;
	}
	
	/**
	 * Lists one RouteDepatureTimes for each route row joined to each nearby stop, with no
	 * departure times set. stopMap lets every joined row find its Stop by _id without another
	 * query.
	 */
	public List<RouteDepatureTimes> getNearbyStopsAndRoutes(int max, GeoCoordinate minLatCoord, GeoCoordinate maxLatCoord, GeoCoordinate currentLoc) {
		List<RouteDepatureTimes> retVal = new ArrayList<RouteDepatureTimes>();
		long lastTime = System.currentTimeMillis();
		ArrayList<Stop> stops = this.getNearbyStops(max, minLatCoord, maxLatCoord, currentLoc);
		IIntKeyMapAdapter<Stop> stopMap = _factory.createMap();
		long thisTime = System.currentTimeMillis();
		// Elapsed milliseconds for each phase are printed to standard output.
		System.out.println("### get nearby stops - " + (thisTime - lastTime));
		lastTime = thisTime;
		ArrayList<Integer> stopIds = new ArrayList<Integer>();
		for (Stop s : stops) {
			stopIds.add(s.getId());
			stopMap.put(s.getId(), s);
		}
		
		String query = String.format("select r._id, r.route_id, r.short_name, r.long_name, r.agent_id, rs.stop_id from route_stops rs " +
				"inner join routes r on r._id=rs.route_id " +
				"where rs.stop_id in (%s)", toCsvString(stopIds));
		Cursor cursor = _stopdb.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Route r = readRoute(cursor);
			// Column 5 is rs.stop_id. It is a stops _id, the same key stopMap was filled with
			// through getId.
			Stop s = stopMap.get(cursor.getInt(5));
			retVal.add(new RouteDepatureTimes(s, r));
			cursor.moveToNext();
		}
		
		cursor.close();
		// The join gives rows in table order; list them by their stops, nearest first.
		Collections.sort(retVal, (a, b) -> stops.indexOf(a.getStop()) - stops.indexOf(b.getStop()));
		thisTime = System.currentTimeMillis();
		System.out.println("### get nearby stops - " + (thisTime - lastTime));
		return retVal;

	}
	
	/**
	 * Orders the route-stop rows by distance from currentLoc and keeps the first max. mintime is
	 * handed on as the per-trip cap, and time as the filter date.
	 */
	public ArrayList<RouteDepatureTimes> getNearbyStopDepatureTime(int mintime, int max, 
			GeoCoordinate minLatCoord, GeoCoordinate maxLatCoord, GeoCoordinate currentLoc, Date time) {
		
		String query = String.format(Locale.US, SQL_QUERY_STOPINFO + " order by abs(%d-lat)+abs(%d-lon) limit %d", 
				currentLoc.getLatitude(), currentLoc.getLongtitude(), max);
		return getRouteDepartureTimes(mintime, time, query);
	}
	
	public ArrayList<RouteDepatureTimes> searchNearbyStopDepatureTime(String term, int mintime, int max, 
			GeoCoordinate minLatCoord, GeoCoordinate maxLatCoord, GeoCoordinate currentLoc, Date time) {
		
		// The term is escaped once and used for all three quoted placeholders.
		String escapedTerm = escapeSqlText(term);
		String query = String.format(Locale.US, SQL_SEARCH_STOPTIME, 
				escapedTerm, escapedTerm, escapedTerm, 
				currentLoc.getLatitude(), currentLoc.getLongtitude(), max);
		
		return getRouteDepartureTimes(mintime, time, query);
	}

    /**
     * Each row of a query built on SQL_QUERY_STOPINFO becomes one RouteDepatureTimes through
     * getStopInfo, in row order.
     */
    private ArrayList<RouteDepatureTimes> getRouteDepartureTimes(int maxTimePerTrip, Date date, String query) {
        ArrayList<RouteDepatureTimes> retVal = new ArrayList<RouteDepatureTimes>();
		Cursor cursor = _stopdb.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RouteDepatureTimes depatureTimes = getStopInfo(maxTimePerTrip, date, cursor);					
			retVal.add(depatureTimes);
			cursor.moveToNext();
		}
		
		cursor.close();
		return retVal;
    }
    
    /**
     * Reads one SQL_QUERY_STOPINFO row by column index. When date is null, the blob's times are
     * used unfiltered. Head signs are fetched after filtering, so only the trips still present are
     * looked up.
     */
    private RouteDepatureTimes getStopInfo(int maxTimePerTrip, Date date, Cursor cursor) {
        byte [] blob = cursor.getBlob(0);
        int routeId = cursor.getInt(1);
        String route_id = cursor.getString(2);
        String shortName = cursor.getString(3);
        String longName = cursor.getString(4);
        int stopId = cursor.getInt(5);
        String stopCode = cursor.getString(6);
        String stopName = cursor.getString(7);
        String stopDesc = cursor.getString(8);
        int stopLat = cursor.getInt(9);
        int stopLon = cursor.getInt(10);
        String stop_id = cursor.getString(11);
        int agentId = cursor.getInt(12);
        RouteDepartureTimes sch = new RouteDepartureTimes(routeId, stopId, blob);
        if (date != null)
        	sch = sch.getDepartureTimeAfterDate(date, _schedule);
        IIntKeyMapAdapter<String> tripHeaders = getTripHeaders(sch);
        Route route = new Route(routeId, route_id, shortName, longName, agentId);
        Stop stop = new Stop(stopId, stop_id, stopCode, stopName, stopDesc, stopLat, stopLon);
        RouteDepatureTimes depatureTimes = new RouteDepatureTimes(stop, route);					
        
        depatureTimes.setStopDepaureTime(sch, maxTimePerTrip, date, _schedule, tripHeaders);
        depatureTimes.removeDuplicateTripService(date, _schedule);
        return depatureTimes;
    }
	
	/**
	 * Matches on the route_id column, not _id, formatted as a number. Returns null when no route
	 * matches.
	 */
	protected Pair<String, String> getRouteInfo(int routeId) {
		String sql = String.format(Locale.US, SQL_SELECT_ROUTE_INFO, routeId);
		Cursor cursor = _stopdb.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			String shortName = cursor.getString(0);
			String longName = cursor.getString(1);
			cursor.close();
			return new Pair<String, String>(shortName, longName);
		}
		
		cursor.close();
		return null;
	}
	
	
	/**
	 * Maps each trip id in depTimes to its head sign; for example, trips {5, 9} produce "... where
	 * t._id in (5,9)". When there are no times, it returns the empty map without querying, so an
	 * empty IN list is never sent.
	 */
	IIntKeyMapAdapter<String> getTripHeaders(RouteDepartureTimes depTimes) {
		IIntKeyMapAdapter<String> retVal = _factory.createIntKeyStringMap();
		if (depTimes.size() == 0)
			return retVal;
		Set<Integer> tripIds = depTimes.getTripIdSet();
		StringBuilder tripIdStr = new StringBuilder();
		Iterator<Integer> it = tripIds.iterator();
		while (it.hasNext()) {
			int next = it.next();
			tripIdStr.append(next);
			if (it.hasNext())
				tripIdStr.append(',');
		}
		
		String sql = SQL_SELECT_TRIP_HEADSIGN + tripIdStr.toString() + ")";
		Cursor cursor = _stopdb.rawQuery(sql, null);
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	// A trip id with no joined trips/trip_headsign row simply gets no entry in the map.
	    	int tripId = cursor.getInt(0);
	    	String headSign = cursor.getString(1);
	    	retVal.put(tripId, headSign);
	    	cursor.moveToNext();
	    }
	    
		cursor.close();
		return retVal;
	}

	
	/**
	 * Lists the routes that stop at stopId as RouteDepatureTimes with no times set. getStop runs
	 * once for each route row.
	 */
	public List<RouteDepatureTimes> getStopDepatureTimes(int stopId, int extminutetime, Date date) {
		List<RouteDepatureTimes> retVal = new ArrayList<RouteDepatureTimes>();
		String query = String.format(Locale.US, "select r._id, r.route_id, r.short_name, r.long_name, r.agent_id, rs.stop_id from route_stops rs " +
			"inner join routes r on r._id=rs.route_id " +
			"where rs.stop_id = %d", stopId);
		Cursor cursor = _stopdb.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Route r = readRoute(cursor);
			Stop s = getStop(stopId);
			retVal.add(new RouteDepatureTimes(s, r));
			cursor.moveToNext();
		}
		
		cursor.close();
		return retVal;
	}	
	
	/**
	 * Search routes by short name or long name
	 */
	public ArrayList<Route> searchRoute(String term) {
		// The query does not select route_id, so each Route gets an empty string for it.
		ArrayList<Route> retVal = new ArrayList<Route>();
		String escapedTerm = escapeSqlText(term);
		String sql = String.format(SQL_SELECT_ROUTE, escapedTerm, escapedTerm);
		Cursor cursor = _stopdb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int routeId = cursor.getInt(0);
			String shortName = cursor.getString(1);
			String longName = cursor.getString(2);
			int agentId = cursor.getInt(3);
			Route route = new Route(routeId, "", shortName, longName, agentId);
			retVal.add(route);
			cursor.moveToNext();
		}

		cursor.close();
		return retVal;
	}
	
	/**
	 * Looks the stop up by _id. Returns null when no row matches.
	 */
	public Stop getStop(int stopId) {
		String sql = String.format(Locale.US, SQL_SELECT_STOP, stopId);
		Cursor cursor = _stopdb.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			Stop stop = readStop(cursor);
			cursor.close();
			return stop;
		}
		cursor.close();
		return null;
	}
	
	/**
	 * Column order must be _id, stop_id, code, name, desc, lat, lon, as selected by
	 * SQL_SELECT_STOP and getStopsByRouteId.
	 */
	protected Stop readStop(Cursor cursor) {
		int id = cursor.getInt(0);
		String stopId = cursor.getString(1);
		String code = cursor.getString(2);
		String name = cursor.getString(3);
		String desc = cursor.getString(4);
		int lat = cursor.getInt(5);
		int lon = cursor.getInt(6);  
		return new Stop(id, stopId, code, name, desc, lat, lon);		
	}
	
	public Route getRoute(int routeId) {
		String sql = "select _id, route_id, short_name, long_name, agent_id from routes where _id = " + routeId;
		Cursor cursor = _stopdb.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			Route route = readRoute(cursor);
			cursor.close();
			return route;
		}
		
		cursor.close();
		return null;
	}
	
	/**
	 * Column order must be _id, route_id, short_name, long_name, agent_id. The join queries that
	 * reuse this read their extra sixth column separately.
	 */
	protected Route readRoute(Cursor cursor) {
		int id = cursor.getInt(0);
		String routeId = cursor.getString(1);
		String shortName = cursor.getString(2);
		String longName = cursor.getString(3);
		int agentId = cursor.getInt(4);
		return new Route(id, routeId, shortName, longName, agentId);
	}
	
	/**
	 * Joins the values with commas and no spaces; for example, [3, 8] gives "3,8" and an empty
	 * collection gives "".
	 */
	private String toCsvString(Collection<Integer> list) {
		StringBuilder sb = new StringBuilder();
		Iterator<Integer> it = list.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
			if (it.hasNext())
				sb.append(',');
		}
		
		return sb.toString();
	}
	
	// Doubles single quotes so the text can sit inside a quoted SQL literal.
	private static String escapeSqlText(String text) {
		return text == null ? null : text.replace("'", "''");
	}
	
	/**
	 * Emits one ? placeholder per element; for example, a size of 3 gives "(?,?,?)" and a size of
	 * 0 gives "()".
	 */
	protected String toInClause(Collection<Integer> list) {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for (int i=0; i<list.size(); i++) {
			sb.append('?');
			if (i < list.size() - 1)
				sb.append(',');
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * If the pair is already stored it is logged and skipped. Otherwise the route's agent is
	 * looked up in the stop database, and nothing is saved when the route has no joined agent row.
	 */
	public void saveFavoriteRouteStop(int routeId, int stopId) {
		if (checkFavtRouteStopExists(stopId, routeId)){
			Log.i(TAG, String.format("Favorite stopid=%d and routeid=%d exists, ignore.", stopId, routeId));
			return;
		}
		
		String sql = "select a._id, a.agent_id, a.name " +
				"from routes r inner join agents a on r.agent_id=a._id " +
				"where r._id=" + routeId;
        Cursor cursor = _stopdb.rawQuery(sql, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
        	int agentId = cursor.getInt(0);
        	String agentId2 = cursor.getString(1);
        	String agentName = cursor.getString(2);
        	// stop_id2 and route_id2 are stored as empty strings. The agent's _id, agent_id and
        	// name are copied from the stop database.
        	insertFavRouteStop(stopId, "", routeId, "", agentId, agentId2, agentName);
        }
        
        cursor.close();		
	}
	
	/**
	 * The parameter order here is stopId then routeId, the reverse of saveFavoriteRouteStop.
	 */
	public void deleteFavoriteRouteStop(int stopId, int routeId) {
		String[] selArgs = new String[2];
		selArgs[0] = String.valueOf(stopId);
		selArgs[1] = String.valueOf(routeId);
		_favdb.delete("fav_route_stops", "stop_id=? and route_id=?", selArgs);		
	}
	
	private boolean checkFavtRouteStopExists(int stopId, int routeId) {
		String sql = String.format(Locale.US, "select _id from fav_route_stops where stop_id=%d and route_id=%d", stopId, routeId);
		Cursor cursor = _favdb.rawQuery(sql, null);
		boolean exists = !cursor.isAfterLast();
		cursor.close();
		
		return exists;
	}
	
	private void insertFavRouteStop(int stopId, String stopId2, int routeId, String routeId2, int agentId, String agentId2, String agentName) {
			// The string values are single-quoted and escaped with escapeSqlText. NULL for _id
			// lets SQLite assign the row id.
			String insertSql = "insert into fav_route_stops (_id, stop_id, stop_id2, route_id, route_id2, agent_id, agent_id2, agent_name)"
					+ String.format(Locale.US, " values (NULL, %d,'%s',%d,'%s',%d,'%s','%s')", stopId, escapeSqlText(stopId2), routeId,
					escapeSqlText(routeId2), agentId, escapeSqlText(agentId2), escapeSqlText(agentName));
			_favdb.execSQL(insertSql);
	}
	
	/**
	 * Reads every favourite pair, then runs one stop-database query with an OR term per pair; for
	 * example, two favourites give "(st._id=3 and r._id=8)  or (st._id=4 and r._id=2) ". Rows are
	 * ordered by distance only when currentLoc is given; otherwise they come in database order.
	 */
	public ArrayList<RouteDepatureTimes> getFavStopInfo(int maxTimePerTrip, Date date, GeoCoordinate currentLoc) {
		List<Pair<Integer, Integer>> stopList = new ArrayList<Pair<Integer, Integer>>();
		String favQuery = "select stop_id, stop_id2, route_id, route_id2, agent_id, agent_id2, agent_name from fav_route_stops";
		Cursor cursor = _favdb.rawQuery(favQuery, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int stopId = cursor.getInt(0);
			int routeId = cursor.getInt(2);
			stopList.add(new Pair<Integer, Integer>(stopId, routeId));
			cursor.moveToNext();
		}
		
		cursor.close();
		ArrayList<RouteDepatureTimes> retVal = new ArrayList<RouteDepatureTimes>();
		// Returns before building SQL, because a where clause with no terms would not parse.
		if (stopList.size() == 0)
			return retVal;

		StringBuilder query = new StringBuilder();
		query.append(SQL_QUERY_STOPINFO);
		query.append(" where ");
		for (int i=0; i<stopList.size(); i++) {
			Pair<Integer, Integer> stop = stopList.get(i);
			query.append(String.format(Locale.US, "(st._id=%d and r._id=%d) ", stop.first, stop.second));
			
			if (i < stopList.size() - 1)
				query.append(" or ");
		}
		
		if (currentLoc != null) 
			query.append(String.format(Locale.US, " order by abs(%d-st.lat)+abs(%d-st.lon)", currentLoc.getLatitude(), currentLoc.getLongtitude()));

		cursor = _stopdb.rawQuery(query.toString(), null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RouteDepatureTimes depatureTimes = getStopInfo(maxTimePerTrip, date, cursor);					
			
			retVal.add(depatureTimes);
			cursor.moveToNext();
			if (retVal.size() > 10)
				break;
		}
		
		cursor.close();
		return retVal;
	}
	
	/**
	 * Returns every route in the order the database gives them.
	 */
	public List<Route> getAllRoutes() {
		List<Route> routes = new ArrayList<Route>();
		String sql = "select r._id, r.route_id, r.short_name, r.long_name, r.agent_id from routes r";
		Cursor cursor = _stopdb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			routes.add(readRoute(cursor));
			cursor.moveToNext();
		}
		
		cursor.close();
		return routes;
	}
	
	/**
	 * Joins route_stops on stops._id, so a stop that has several route_stops rows for this route
	 * appears once per row.
	 */
	public List<Stop> getStopsByRouteId(int routeId) {
		List<Stop> stops = new ArrayList<Stop>();
		String sql = "select s._id, s.stop_id, s.code, s.name, s.[desc], s.lat, s.lon from stops s " +
				"inner join route_stops rs on rs.stop_id=s._id " +
				"where rs.route_id=%d";
		sql = String.format(Locale.US, sql, routeId);
		Cursor cursor = _stopdb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			stops.add(readStop(cursor));
			cursor.moveToNext();
		}
		
		cursor.close();
		return stops;
	}
}
