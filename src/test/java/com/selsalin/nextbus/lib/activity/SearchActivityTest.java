/*
 * Tests the search activity. With the route and stop fields empty or half filled, Search gives the
 * matching prompt. Once a suggestion is picked in each field, Search lists one row for the pair
 * with its departures, and tapping that row starts RouteInfoActivity with both ids. pick acts like
 * a tap on a drop-down row.
 */
package com.selsalin.nextbus.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selsalin.nextbus.Screen;
import com.selsalin.nextbus.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void aPickedRouteAndStopGiveRowsWithDeparturesThatOpenRouteInfo() throws Exception {
		Screen.installed();
		Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AutoCompleteTextView route = search.findViewById(R.id.autoCompleteRoute);
		AutoCompleteTextView stop = search.findViewById(R.id.autoCompleteStop);
		Screen.waitFor(() -> route.getAdapter() != null);

		Screen.click(search, "Search");
		assertTrue(Screen.texts(search).contains("Please enter a route."));
		// Typed text alone, with no suggestion picked, is enough to move the prompt on to the
		// stop.
		route.setText("3");
		Screen.click(search, "Search");
		assertTrue(Screen.texts(search).contains("Please enter a stop."));

		pick(route, "3 - Sandstone / Elbow Drive - Calgary Transit");
		Screen.waitFor(() -> stop.getAdapter() != null);
		pick(stop, "#5101 - 7 Avenue SW / 1 Street SW");
		Screen.click(search, "Search");
		assertFalse(Screen.texts(search).contains("Please enter a stop."));
		ListView rows = search.findViewById(R.id.routelist);
		Screen.waitFor(() -> Screen.texts(search).contains("Sandstone"));
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(Screen.texts(search).contains("#5101 - 7 Avenue SW / 1 Street SW"));

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent routeInfo = Screen.started(search);
		assertEquals(RouteInfoActivity.class.getName(), routeInfo.getComponent().getClassName());
		// Both are database ids: route "3" and stop "#5101" are each id 1.
		assertEquals(1, routeInfo.getIntExtra("ROUTE_ID", 0));
		assertEquals(1, routeInfo.getIntExtra("STOP_ID", 0));
	}

	/** Picks a suggestion from the drop-down as a user does: its row's text goes to the field and its listener. */
	private static void pick(AutoCompleteTextView field, String suggestion) {
		ListAdapter suggestions = field.getAdapter();
		for (int i = 0; i < suggestions.getCount(); i++) {
			// Items are compared with equals to the label string, so the adapter must hold plain
			// strings; a label that is not found ends in an AssertionError.
			if (suggestion.equals(suggestions.getItem(i))) {
				field.setText(suggestion);
				// The listener gets a null parent, a row view built fresh by the adapter, and the
				// index as both position and id.
				if (field.getOnItemClickListener() != null)
					field.getOnItemClickListener().onItemClick(null, suggestions.getView(i, null, null), i, i);
				return;
			}
		}
		throw new AssertionError("no suggestion " + suggestion);
	}
}
