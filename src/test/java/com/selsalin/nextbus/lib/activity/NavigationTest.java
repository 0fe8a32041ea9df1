/*
 * Opens every screen with route 1 and stop 1 and selects each of the four options-menu items,
 * checking which items start which screen and which start nothing. The second test saves route 3
 * at stop 5, then on both favourite screens clicks the buttons, the row menu, Remove and Refresh,
 * and finally the Map button of the full schedule.
 */
package com.selsalin.nextbus.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selsalin.nextbus.Screen;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void eachScreenOpensTheScreensThatItsOptionsMenuHandles() throws Exception {
		Application app = Screen.installed();
		// S, N, M and F: the screens that Search, Nearby, Map and Favourites open there.
		Map<Class<? extends Activity>, String> handled = new LinkedHashMap<>();
		// A letter in a screen's string means that menu item starts the screen the letter names; a
		// missing letter means selecting that item starts no activity.
		handled.put(MainActivity.class, "SNM");
		handled.put(FavStopsActivity.class, "SNM");
		handled.put(NearbyActivity.class, "SFM");
		handled.put(RouteInfoActivity.class, "SFMN");
		handled.put(StopInfoActivity.class, "FNM");
		handled.put(FullScheduleActivity.class, "SFMN");
		handled.put(SearchActivity.class, "FNM");
		handled.put(GoogleMapView.class, "SNF");
		handled.put(RouteStopMapActivity.class, "SNFM");
		Map<Integer, Class<?>> targets = Map.of(R.id.itemSearch, SearchActivity.class, R.id.itemNearby, NearbyActivity.class,
				R.id.itemMap, GoogleMapView.class, R.id.itemFav, FavStopsActivity.class);
		String letters = "SNMF";
		// Both arrays are in the same order, so items[i] is the item for letters.charAt(i).
		int[] items = {R.id.itemSearch, R.id.itemNearby, R.id.itemMap, R.id.itemFav};

		for (Map.Entry<Class<? extends Activity>, String> screen : handled.entrySet()) {
			// Route 1 and stop 1 go to every screen, so screens that read these extras have ids
			// that exist.
			Activity activity = Screen.open(new Intent(app, screen.getKey()).putExtra("ROUTE_ID", 1).putExtra("STOP_ID", 1));
			// The always-true condition only runs the settle loop, so the screen's background
			// loading has posted its results.
			Screen.waitFor(() -> true);
			Menu menu = Screen.optionsMenu(activity);
			// Every screen's menu has all four items, even those whose selection starts nothing.
			assertEquals(4, menu.size());
			for (int i = 0; i < items.length; i++) {
				activity.onOptionsItemSelected(menu.findItem(items[i]));
				// Screen.started looks at the activity and then at the application and removes the
				// intent it finds, so each item is checked on its own.
				Intent started = Screen.started(activity);
				String where = screen.getKey().getSimpleName() + " " + menu.findItem(items[i]).getTitle();
				if (screen.getValue().indexOf(letters.charAt(i)) >= 0)
					assertEquals(where, targets.get(items[i]).getName(), started.getComponent().getClassName());
				else
					assertNull(where, started);
			}
		}
	}

	@Test
	public void theFavouriteScreensButtonsOpenTheirScreensAndRefresh() throws Exception {
		Application app = Screen.installed();
		// Route 3 at stop 5 shows City Hall, which the waits below look for.
		DataLayerFactory.getDataAccessLayer(app).saveFavoriteRouteStop(3, 5);
		Map<String, Class<?>> opens = Map.of("Nearby", NearbyActivity.class, "Map", GoogleMapView.class, "Favourites", FavStopsActivity.class);
		for (Class<? extends Activity> type : java.util.List.of(MainActivity.class, FavStopsActivity.class)) {
			Activity favourites = Screen.open(new Intent(app, type));
			ListView list = favourites.findViewById(R.id.favstoplist);
			Screen.waitFor(() -> Screen.texts(favourites).contains("City Hall"));
			for (Map.Entry<String, Class<?>> button : opens.entrySet()) {
				// FavStopsActivity is the favourites screen, so its Favourites button is skipped.
				if (type == FavStopsActivity.class && button.getKey().equals("Favourites"))
					continue;
				Screen.click(favourites, button.getKey());
				assertEquals(button.getValue().getName(), Screen.started(favourites).getComponent().getClassName());
			}
			Screen.click(favourites, "Menu");
			// The row menu here has four items.
			assertEquals(4, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
			Screen.click(favourites, "Remove");

			// The old adapter and first row let the wait tell that Refresh has begun: either a new
			// adapter is set or the row is REQUESTING.
			ListAdapter before = list.getAdapter();
			RouteDepatureTimes row = (RouteDepatureTimes) before.getItem(0);
			Screen.click(favourites, "Refresh");
			Screen.waitFor(() -> list.getAdapter() != before || row.getRequestStatus() == RouteDepatureTimes.RequestStatus.REQUESTING);
			// After the refresh the row must show City Hall again.
			Screen.waitFor(() -> Screen.texts(favourites).contains("City Hall"));
		}

		// The full schedule also has a Map button, which opens the stops map.
		Activity schedule = Screen.open(new Intent(app, FullScheduleActivity.class).putExtra("ROUTE_ID", 3).putExtra("STOP_ID", 5));
		Screen.click(schedule, "Map");
		assertEquals(GoogleMapView.class.getName(), Screen.started(schedule).getComponent().getClassName());
	}
}
