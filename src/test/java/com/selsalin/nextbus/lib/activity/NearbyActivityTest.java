/*
 * Robolectric tests of the nearby-stops activity on the data set up by Screen.installed. With the
 * location left alone, rows must start at stop 1, never get nearer down the list and show stop
 * names and departure times, after which Load More, Refresh and Map are clicked in turn. With
 * every location provider set to one far point, only the no-routes text and an empty list may
 * show.
 */
package com.selsalin.nextbus.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selsalin.nextbus.Screen;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {

	@Test
	public void listsRoutesAtStopsAroundTheDefaultLocationNearestFirstWithDepartures() throws Exception {
		Screen.installed();
		Activity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		ListView list = nearby.findViewById(R.id.stopList);
		Screen.waitFor(() -> list.getAdapter() != null && Screen.texts(nearby).contains("Elbow Drive"));

		ListAdapter rows = list.getAdapter();
		assertEquals(1, ((RouteDepatureTimes) rows.getItem(0)).getStop().getId());
		int last = 0;
		for (int i = 0; i < rows.getCount(); i++) {
			Stop stop = ((RouteDepatureTimes) rows.getItem(i)).getStop();
			// Manhattan distance from a fixed point, in the same integer units as Stop's
			// coordinates; a stop at 51044800, -114072000 gives 100 + 100 = 200.
			int distance = Math.abs(51044700 - stop.getLatitude()) + Math.abs(-114071900 - stop.getLongtitude());
			// Equal distances pass, since several routes at one stop share that stop's position.
			assertTrue(distance >= last);
			last = distance;
		}
		assertTrue(Screen.texts(nearby).contains("7 Avenue SW / 1 Street SW"));
		// matches needs the whole text to be times, each followed by whitespace, so "08:15 08:30 "
		// passes but "08:15 08:30" does not.
		assertTrue(Screen.texts(nearby).stream().anyMatch(text -> text.matches("(\\d\\d:\\d\\d\\s+)+")));

		Screen.click(nearby, "Load More");
		// Comparing with the old adapter keeps the wait from ending at once on the rows already
		// shown.
		Screen.waitFor(() -> list.getAdapter() != rows && Screen.texts(nearby).contains("Elbow Drive"));
		assertNotSame(rows, list.getAdapter());

		RouteDepatureTimes first = (RouteDepatureTimes) list.getAdapter().getItem(0);
		Screen.click(nearby, "Refresh");
		// This is read before any wait, so the click must set REQUESTING on this same row object.
		assertEquals(RouteDepatureTimes.RequestStatus.REQUESTING, first.getRequestStatus());
		Screen.waitFor(() -> first.getRequestStatus() == RouteDepatureTimes.RequestStatus.RECEIVED_RESULT);

		Screen.click(nearby, "Map");
		assertEquals(GoogleMapView.class.getName(), Screen.started(nearby).getComponent().getClassName());
	}

	@Test
	public void showsTheNoNearbyTextFarFromEveryStop() throws Exception {
		Context app = Screen.installed();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getAllProviders()) {
			Location edmonton = new Location(provider);
			edmonton.setLatitude(53.5461);
			edmonton.setLongitude(-113.4938);
			shadowOf(manager).simulateLocation(edmonton);
		}
		Activity nearby = Robolectric.buildActivity(NearbyActivity.class).setup().get();
		View noNearby = nearby.findViewById(R.id.txtNoNearbyRoutes);
		Screen.waitFor(() -> noNearby.getVisibility() == View.VISIBLE);
		assertTrue(Screen.texts(nearby).contains("There are no routes near your location."));
		assertEquals(0, ((ListView) nearby.findViewById(R.id.stopList)).getAdapter().getCount());
	}
}
