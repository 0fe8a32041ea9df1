/*
 * Runs the data access layer against the stop database that Screen.installed copies, always at the
 * same Monday 08:00 and from the same point. Each list result is reduced to the stop ids of its
 * rows, so the assertions check which stops come back and in what order. The second test repeats
 * the queries under an Arabic locale and expects the same rows, then saves a favourite twice and
 * reads it back.
 */
package com.selsalin.nextbus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.selsalin.nextbus.Screen;
import com.selsalin.nextbus.adapters.IIntKeyMapAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataAccessLayerTest {
	/**
	 * GregorianCalendar counts months from zero, so month 2 here is March, unlike the one-based
	 * helpers in the other tests.
	 */
	private static final Date MONDAY_8AM = new GregorianCalendar(2027, 2, 1, 8, 0).getTime();
	private static final GeoCoordinate HERE = new GeoCoordinate(51.0447, -114.0719);

	@Test
	public void theDataCallsThatNoScreenUsesYetReturnTheSampleRows() throws Exception {
		DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(Screen.installed());

		// The search for "301" within 1000 and with a limit of 30 gives stops 4, 2, 6, 13 and 11
		// in that order; the first row's first trip is North Pointe leaving at 08:08.
		List<RouteDepatureTimes> found = dal.searchNearbyStopDepatureTime("301", 1000, 30, null, null, HERE, MONDAY_8AM);
		assertEquals(Arrays.asList(4, 2, 6, 13, 11), stopIds(found));
		assertEquals("North Pointe 08:08", found.get(0).getDepartureTimes().get(0).getTripHeadSign() + " " + found.get(0).getDepartureTimes().get(0).getDepartureTimes().get(0));
		assertEquals(Arrays.asList(1, 4, 4), stopIds(dal.getNearbyStopDepatureTime(1000, 3, null, null, HERE, MONDAY_8AM)));

		// Stops 1, 4 and 99 of route 1 are asked for but only two entries come back, and the
		// unknown stop 99 gives null rather than an empty entry.
		IIntKeyMapAdapter<RouteDepartureTimes> byStop = dal.getStopDepartureTime(1, new ArrayList<Integer>(Arrays.asList(1, 4, 99)), MONDAY_8AM);
		assertEquals(2, byStop.size());
		assertEquals("08:06", byStop.get(1).iterator().next().getDepartureTime().toString());
		assertNull(byStop.get(99));

		assertEquals("[3]", dal.searchRoute("Sandstone").toString());
		// "1" finds both 301 and 10, so the match is not limited to the start of the route number.
		assertEquals("[301, 10]", dal.searchRoute("1").toString());
		Pair<String, String> route = dal.getRouteInfo(301);
		assertEquals("301 BRT North / City Centre", route.first + " " + route.second);
	}

	@Test
	@Config(qualifiers = "ar")
	public void queriesStillRunWhereTheDeviceLocaleWritesOtherDigits() throws Exception {
		DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(Screen.installed());
		assertEquals(Arrays.asList(1, 4, 4), stopIds(dal.getNearbyStopDepatureTime(1000, 3, null, null, HERE, MONDAY_8AM)));
		assertEquals(Arrays.asList(4, 2, 6, 13, 11), stopIds(dal.searchNearbyStopDepatureTime("301", 1000, 30, null, null, HERE, MONDAY_8AM)));
		assertEquals("301 BRT North / City Centre", dal.getRouteInfo(301).first + " " + dal.getRouteInfo(301).second);
		assertEquals(5, dal.getStopsByRouteId(1).size());
		assertEquals(2, dal.getStopDepatureTimes(13, 1000, MONDAY_8AM).size());
		dal.saveFavoriteRouteStop(1, 4);
		// Saving the same route and stop a second time still leaves a single favourite row for
		// stop 4.
		dal.saveFavoriteRouteStop(1, 4);
		assertEquals(Arrays.asList(4), stopIds(dal.getFavStopInfo(1000, MONDAY_8AM, HERE)));
	}

	/**
	 * Keeps the order of the rows, so the assertions also check how the rows are sorted.
	 */
	private static List<Integer> stopIds(List<RouteDepatureTimes> rows) {
		List<Integer> ids = new ArrayList<Integer>();
		for (RouteDepatureTimes row : rows)
			ids.add(row.getStop().getId());
		return ids;
	}
}
