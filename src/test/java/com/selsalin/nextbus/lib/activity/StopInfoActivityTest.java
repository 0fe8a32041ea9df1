/*
 * Tests the stop activity. Stop 4 must list both routes that serve it and keep the no-result text
 * hidden, and tapping its second row must start RouteInfoActivity with the stop id. Stop 9 must
 * show the no-result text.
 */
package com.selsalin.nextbus.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selsalin.nextbus.Screen;
import com.selsalin.nextbus.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopInfoActivityTest {

	@Test
	public void listsEveryRouteAtTheStopAndARowOpensRouteInfo() throws Exception {
		Application app = Screen.installed();
		Activity stopInfo = Screen.open(new Intent(app, StopInfoActivity.class).putExtra("STOP_ID", 4));
		ListView rows = stopInfo.findViewById(R.id.stoproutelist);
		// Waiting for both route names lets the count check see both rows.
		Screen.waitFor(() -> Screen.texts(stopInfo).contains("North Pointe") && Screen.texts(stopInfo).contains("Elbow Drive"));
		assertEquals(2, rows.getAdapter().getCount());
		assertTrue(Screen.texts(stopInfo).contains("3 - Sandstone / Elbow Drive - Calgary Transit"));
		assertTrue(Screen.texts(stopInfo).contains("301 - BRT North / City Centre - Calgary Transit"));
		// INVISIBLE rather than GONE, so this fails if the activity hides the text in another way.
		assertEquals(View.INVISIBLE, stopInfo.findViewById(R.id.txtNoResult).getVisibility());

		// Row order is never asserted, so only the stop id is checked; the route id could belong
		// to either row.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent routeInfo = Screen.started(stopInfo);
		assertEquals(RouteInfoActivity.class.getName(), routeInfo.getComponent().getClassName());
		assertEquals(4, routeInfo.getIntExtra("STOP_ID", 0));
	}

	@Test
	public void aStopThatNoRouteServesShowsTheNoResultText() throws Exception {
		Application app = Screen.installed();
		Activity stopInfo = Screen.open(new Intent(app, StopInfoActivity.class).putExtra("STOP_ID", 9));
		Screen.waitFor(() -> stopInfo.findViewById(R.id.txtNoResult).getVisibility() == View.VISIBLE);
		assertTrue(Screen.texts(stopInfo).contains("No route stops at this stop."));
	}
}
