package com.selsalin.nextbus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.selsalin.nextbus.Screen;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.lib.activity.FullScheduleActivity;
import com.selsalin.nextbus.lib.activity.RouteStopMapActivity;
import com.selsalin.nextbus.lib.activity.StopInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RouteStopViewHolderTest {

	@Test
	public void rowMenuAddsAFavouriteAndOpensTheFullScheduleAndTheRouteMap() throws Exception {
		Application app = Screen.installed();
		Activity stopInfo = Screen.open(new Intent(app, StopInfoActivity.class).putExtra("STOP_ID", 13));
		ListView rows = stopInfo.findViewById(R.id.stoproutelist);
		Screen.waitFor(() -> rows.getChildCount() == 2 && Screen.texts(stopInfo).contains("City Hall"));
		int routeId = ((com.selsalin.nextbus.data.RouteDepatureTimes) rows.getAdapter().getItem(0)).getRoute().getId();

		Menu menu = openRowMenu(rows);
		assertNull(menu.findItem(R.id.itemRemoveFav));
		choose(R.id.itemFav);
		Screen.waitFor(() -> DataLayerFactory.getDataAccessLayer(app).getFavStopInfo(5, new Date(), null).size() == 1);
		assertEquals(routeId, DataLayerFactory.getDataAccessLayer(app).getFavStopInfo(5, new Date(), null).get(0).getRoute().getId());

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

	private static Menu openRowMenu(ListView rows) {
		rows.getChildAt(0).findViewById(R.id.btnMenu).performClick();
		return ShadowPopupMenu.getLatestPopupMenu().getMenu();
	}

	private static void choose(int item) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}
}
