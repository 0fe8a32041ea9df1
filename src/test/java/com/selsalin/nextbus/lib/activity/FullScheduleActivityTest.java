/*
 * Opens the full schedule of route 1 at stop 1 on the installed database and waits until the list
 * has an adapter. It checks the stop and route headers, then renders each adapter row into a
 * headsign|service|range|times string and looks for the expected weekday and Sunday rows among
 * them.
 */
package com.selsalin.nextbus.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selsalin.nextbus.Screen;
import com.selsalin.nextbus.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScheduleActivityTest {

	@Test
	public void showsARowPerHeadsignAndServiceWithAllItsTimesWeekdaysAndDates() throws Exception {
		Application app = Screen.installed();
		Activity schedule = Screen.open(new Intent(app, FullScheduleActivity.class).putExtra("ROUTE_ID", 1).putExtra("STOP_ID", 1));
		ListView list = schedule.findViewById(R.id.fullScheduleList);
		// The adapter is null until the schedule has loaded, so waiting on it runs the main looper
		// until the rows exist.
		Screen.waitFor(() -> list.getAdapter() != null);
		assertEquals("#5101 - 7 Avenue SW / 1 Street SW", ((TextView) schedule.findViewById(R.id.txtStop)).getText().toString());
		assertEquals("3 - Sandstone / Elbow Drive - Calgary Transit", ((TextView) schedule.findViewById(R.id.txtRoute)).getText().toString());

		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build each row afresh, so rows that are not on
			// screen get rendered too.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.txtTripHeadSign) + "|" + text(row, R.id.txtServiceName) + "|" + text(row, R.id.txtServiceRange) + "|" + text(row, R.id.txtSchedule));
		}
		// One row per headsign and service pair gives six rows; the weekday Elbow Drive row ends
		// at 24:51 and 25:06, so times after midnight are shown as hours past 24.
		assertEquals(6, rows.size());
		assertTrue(rows.stream().anyMatch(row -> row.startsWith("Elbow Drive|Mon Tue Wed Thu Fri |From 2026/1/1 to 2028/12/31|05:36   05:51   ")
				&& row.endsWith("24:51   25:06   ")));
		assertTrue(rows.stream().anyMatch(row -> row.startsWith("Sandstone|Sun |From 2026/1/1 to 2028/12/31|05:41   06:11   ")));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
