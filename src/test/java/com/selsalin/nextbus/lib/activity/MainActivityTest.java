/*
 * Follows MainActivity from a fresh process through the first-run database copy and its restart,
 * then a second launch that needs no copy. The second test saves route 1 at stop 1 from
 * RouteInfoActivity and expects its departures on both favourite screens, then removes it through
 * a row's popup menu and expects the empty message back.
 */
package com.selsalin.nextbus.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.selsalin.nextbus.Screen;
import com.selsalin.nextbus.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The waits and assertions match this text exactly, so a change in the app's wording must be
	 * made here as well.
	 */
	private static final String NO_FAVOURITES = "You have no favourite stops yet. Save a route at a stop to see its departures here.";

	@Test
	public void firstLaunchCopiesTheDatabaseThenRestartsIntoFavourites() throws Exception {
		Screen.newProcess();
		Activity start = Robolectric.buildActivity(MainActivity.class).setup().get();
		// newProcess leaves no copied database, so the first screen shows the preparing message.
		assertTrue(Screen.texts(start).contains("Preparing the stop database, please wait…"));

		Intent[] restart = new Intent[1];
		// A one-element array lets the lambda hand back the intent it reads.
		Screen.waitFor(() -> (restart[0] = shadowOf(start).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), restart[0].getComponent().getClassName());
		// The restart starts MainActivity again and finishes the first instance.
		assertTrue(start.isFinishing());
		Activity favourites = Screen.open(restart[0]);
		Screen.waitFor(() -> Screen.texts(favourites).contains(NO_FAVOURITES));
		assertTrue(Screen.texts(favourites).contains("[Nearby]"));

		// The copy is already done in this process, so a second launch starts no other activity
		// and goes straight to the empty favourites.
		Activity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(later).getNextStartedActivity());
		Screen.waitFor(() -> Screen.texts(later).contains(NO_FAVOURITES));
	}

	@Test
	public void aSavedPairShowsItsDeparturesInBothFavouriteScreensUntilRemoved() throws Exception {
		Application app = Screen.installed();
		Activity routeInfo = Screen.open(new Intent(app, RouteInfoActivity.class).putExtra("ROUTE_ID", 1).putExtra("STOP_ID", 1));
		Screen.click(routeInfo, "Save");

		for (Class<? extends Activity> screen : List.of(MainActivity.class, FavStopsActivity.class)) {
			Activity favourites = Robolectric.buildActivity(screen).setup().get();
			Screen.waitFor(() -> Screen.texts(favourites).contains("Elbow Drive"));
			List<String> texts = Screen.texts(favourites);
			assertTrue(texts.toString(), texts.contains("3 - Sandstone / Elbow Drive - Calgary Transit"));
			assertTrue(texts.contains("#5101 - 7 Avenue SW / 1 Street SW"));
			assertTrue(texts.contains("Sandstone"));
			assertFalse(texts.contains(NO_FAVOURITES));
			// At least one text is a run of HH:MM times, each followed by whitespace, which is the
			// departure line of the saved pair.
			assertTrue(texts.stream().anyMatch(text -> text.matches("(\\d\\d:\\d\\d\\s+)+")));
		}

		Activity favourites = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = favourites.findViewById(R.id.favstoplist);
		// Only one pair is saved, so the list must hold exactly one row before its menu button is
		// pressed.
		Screen.waitFor(() -> list.getChildCount() == 1 && Screen.texts(favourites).contains("Elbow Drive"));
		list.getChildAt(0).findViewById(R.id.btnMenu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup of a favourite row has no item to add a favourite.
		assertNull(menu.getMenu().findItem(R.id.itemFav));
		// The remove item is passed to the popup's own click listener, as a tap on that item would
		// be.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.itemRemoveFav));
		Screen.waitFor(() -> Screen.texts(favourites).contains(NO_FAVOURITES));
		// With no favourites left, the list is hidden with GONE and the empty message shows.
		assertEquals(View.GONE, list.getVisibility());
	}
}
