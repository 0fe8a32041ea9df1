/*
 * Opens the route-and-stop activity for route 2 at stop 4 through Screen.open and waits for a
 * departure name. It then checks the route and stop headings, and checks that Save and Unsave flip
 * the button text and add and then remove one favourite in the data layer. Last, Refresh must
 * leave a single row in the layout until the departures come back.
 */
package com.selsalin.nextbus.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;

import com.selsalin.nextbus.Screen;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RouteInfoActivityTest {

	@Test
	public void showsThePairWithDeparturesAndSaveTogglesTheFavourite() throws Exception {
		Application app = Screen.installed();
		// The extras are database ids, not the numbers shown: route 2 shows as 301 and stop 4 as
		// #5104.
		Activity routeInfo = Screen.open(new Intent(app, RouteInfoActivity.class).putExtra("ROUTE_ID", 2).putExtra("STOP_ID", 4));
		Screen.waitFor(() -> Screen.texts(routeInfo).contains("North Pointe"));
		assertTrue(Screen.texts(routeInfo).contains("301 - BRT North / City Centre - Calgary Transit"));
		assertTrue(Screen.texts(routeInfo).contains("#5104 - 8 Avenue SW / 2 Street SW"));
		assertTrue(Screen.texts(routeInfo).contains("City Centre"));

		Screen.click(routeInfo, "Save");
		assertTrue(Screen.texts(routeInfo).contains("[Unsave]"));
		assertEquals(1, DataLayerFactory.getDataAccessLayer(app).getFavStopInfo(5, new Date(), null).size());
		Screen.click(routeInfo, "Unsave");
		assertTrue(Screen.texts(routeInfo).contains("[Save]"));
		assertEquals(0, DataLayerFactory.getDataAccessLayer(app).getFavStopInfo(5, new Date(), null).size());

		Screen.click(routeInfo, "Refresh");
		LinearLayout rows = routeInfo.findViewById(R.id.routeInfoLayout);
		// Checked straight after the click, before the departures are waited for again.
		assertEquals(1, rows.getChildCount());
		Screen.waitFor(() -> Screen.texts(routeInfo).contains("North Pointe"));
	}
}
