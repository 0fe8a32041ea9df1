/*
 * Tests the popup menu on each row and row recycling in the route list. The first test opens stop
 * 13, adds a favourite from the first row's menu, then starts FullScheduleActivity and
 * RouteStopMapActivity from it and checks each intent's ids. The second builds a
 * RouteListItemAdapter by hand and reuses one row view for a second item while the first item is
 * loading. It checks that the finished load does not write into that view.
 */
package com.selsalin.nextbus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selsalin.nextbus.Screen;
import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.lib.activity.FullScheduleActivity;
import com.selsalin.nextbus.lib.activity.RouteStopMapActivity;
import com.selsalin.nextbus.lib.activity.StopInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RouteStopViewHolderTest {

	@Test
	public void rowMenuAddsAFavouriteAndOpensTheFullScheduleAndTheRouteMap() throws Exception {
		Application app = Screen.installed();
		Activity stopInfo = Screen.open(new Intent(app, StopInfoActivity.class).putExtra("STOP_ID", 13));
		ListView rows = stopInfo.findViewById(R.id.stoproutelist);
		// getChildCount counts laid-out views, so this waits for both rows to be on screen and not
		// only in the adapter.
		Screen.waitFor(() -> rows.getChildCount() == 2 && Screen.texts(stopInfo).contains("City Hall"));
		// The route id is read from the data, so the test holds whatever order the rows come in.
		int routeId = ((RouteDepatureTimes) rows.getAdapter().getItem(0)).getRoute().getId();

		Menu menu = openRowMenu(rows);
		assertNull(menu.findItem(R.id.itemRemoveFav));
		choose(R.id.itemFav);
		Screen.waitFor(() -> DataLayerFactory.getDataAccessLayer(app).getFavStopInfo(5, new Date(), null).size() == 1);
		assertEquals(routeId, DataLayerFactory.getDataAccessLayer(app).getFavStopInfo(5, new Date(), null).get(0).getRoute().getId());

		// choose acts on the latest popup, so the menu is opened afresh before each choice.
		openRowMenu(rows);
		choose(R.id.itemFullSchedule);
		Intent schedule = Screen.started(stopInfo);
		assertEquals(FullScheduleActivity.class.getName(), schedule.getComponent().getClassName());
		assertEquals(routeId, schedule.getIntExtra("ROUTE_ID", 0));
		assertEquals(13, schedule.getIntExtra("STOP_ID", 0));

		openRowMenu(rows);
		choose(R.id.itemStopMap);
		Intent routeMap = Screen.started(stopInfo);
		assertEquals(RouteStopMapActivity.class.getName(), routeMap.getComponent().getClassName());
		assertEquals(routeId, routeMap.getIntExtra("ROUTE_ID", 0));
	}

	@Test
	public void aRowRecycledWhileItsLoadRunsKeepsShowingItsNewRoute() throws Exception {
		Application app = Screen.installed();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(app);
		Stop stop = dal.getStop(4);
		// This item keeps the status its constructor gives, while the other is marked as having
		// its result, so only this one is expected to load.
		RouteDepatureTimes loading = new RouteDepatureTimes(stop, dal.getRoute(2));
		RouteDepatureTimes loaded = dal.getRouteDepartureTime(dal.getRoute(1), stop, new Date());
		loaded.setRequestStatus(RouteDepatureTimes.RequestStatus.RECEIVED_RESULT);
		RouteListItemAdapter adapter = new RouteListItemAdapter(activity, app, false, Arrays.asList(loading, loaded));
		ListView list = new ListView(activity);

		View row = adapter.getView(0, null, list);
		// Passing the first row's view as convertView reuses it for item 1 while item 0's load may
		// still be running.
		adapter.getView(1, row, list);
		Screen.waitFor(() -> loading.getRequestStatus() == RouteDepatureTimes.RequestStatus.RECEIVED_RESULT);
		// The reused view must still show route 1's name after route 2's load has finished.
		assertEquals("3 - Sandstone / Elbow Drive - Calgary Transit", ((TextView) row.findViewById(R.id.txtRoute)).getText().toString());
		LinearLayout trips = row.findViewById(R.id.trip_departuretime_list);
		assertTrue(trips.getChildCount() > 0);
		assertEquals(loaded.getTripSize(), trips.getChildCount());
		for (int i = 0; i < trips.getChildCount(); i++)
			assertNotEquals("North Pointe", ((TextView) trips.getChildAt(i).findViewById(R.id.txtTripName)).getText().toString());
	}

	private static Menu openRowMenu(ListView rows) {
		rows.getChildAt(0).findViewById(R.id.btnMenu).performClick();
		return ShadowPopupMenu.getLatestPopupMenu().getMenu();
	}

	private static void choose(int item) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the listener the row set on the popup directly, without the menu ever being shown.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}
}
