/*
 * Covers the departure types: the byte encoding of RouteDepartureTimes, keeping only later
 * departures of services that run on a day, keeping one service per headsign, and the texts a trip
 * shows against the current time. The filters consult a schedule built in memory with two weekday
 * calendars over different years and a Saturday-only calendar. Trips and services are given as
 * small ids so each expected toString can be traced by hand.
 */
package com.selsalin.nextbus.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.selsalin.nextbus.adapters.HashMapAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DepartureTimesTest {

	/**
	 * Takes a one-based month and subtracts 1 for GregorianCalendar.
	 */
	private static Date at(int year, int month, int date, int hour, int minute, int second) {
		return new GregorianCalendar(year, month - 1, date, hour, minute, second).getTime();
	}

	private static ServiceSchedule schedule() {
		ServiceSchedule schedule = new ServiceSchedule();
		// Services 1 and 2 run on weekdays, each within its own year; service 3 runs only on
		// Saturdays across both years.
		ServiceSchedule.ServiceCalendar weekdays2026 = new ServiceSchedule.ServiceCalendar(1, true, true, true, true, true, false, false, 20260101, 20261231);
		ServiceSchedule.ServiceCalendar weekdays2027 = new ServiceSchedule.ServiceCalendar(2, true, true, true, true, true, false, false, 20270101, 20271231);
		ServiceSchedule.ServiceCalendar saturdays = new ServiceSchedule.ServiceCalendar(3, false, false, false, false, false, true, false, 20260101, 20271231);
		for (ServiceSchedule.ServiceCalendar calendar : Arrays.asList(weekdays2026, weekdays2027, saturdays)) {
			calendar.isWeekSet = true;
			schedule.add(calendar.id, calendar);
		}
		return schedule;
	}

	@Test
	public void aBlobDecodesToItsDeparturesAndToByteArrayGivesItBack() {
		// service 2, trip 0x12345 (bit 16 in byte 3), 90000 s = 25:00 (bit 16 in byte 3's bit 0)
		byte[] blob = {2, 0x45, 0x23, 0x03, 0x5F, (byte) 0x90, 1, 7, 0, 0, 0x70, (byte) 0x80};
		// The expected toString lists the service 1 departure first although the blob starts with
		// the service 2 one, so decoding reorders the entries; toByteArray writes them back in
		// that new order, which is why sorted swaps the two six-byte records.
		RouteDepartureTimes times = new RouteDepartureTimes(1, 1, blob);
		assertEquals("[tripId=7, service_id=1, seconds=28800, time=08:00, tripId=74565, service_id=2, seconds=90000, time=25:00]", times.toString());
		byte[] sorted = {1, 7, 0, 0, 0x70, (byte) 0x80, 2, 0x45, 0x23, 0x03, 0x5F, (byte) 0x90};
		assertArrayEquals(sorted, times.toByteArray());

		RouteDepartureTimes built = new RouteDepartureTimes(1, 1);
		// The largest trip id, service 255 and the largest seconds value must come back unchanged
		// after encoding and decoding.
		built.add(new StopDepartureTime(StopDepartureTime.MAX_TRIP_ID, 255, StopDepartureTime.MAX_SECONDS));
		assertEquals(built.toString(), new RouteDepartureTimes(1, 1, built.toByteArray()).toString());
	}

	@Test
	public void onlyLaterDeparturesOfServicesRunningThatDayAreKept() {
		RouteDepartureTimes times = new RouteDepartureTimes(1, 1);
		times.add(new StopDepartureTime(1, 1, 7 * 3600));
		times.add(new StopDepartureTime(2, 1, 8 * 3600));
		times.add(new StopDepartureTime(3, 1, 8 * 3600 + 1));
		times.add(new StopDepartureTime(4, 3, 9 * 3600));
		times.add(new StopDepartureTime(5, 2, 9 * 3600));
		// At 08:00 trip 1 at 07:00 is dropped, trip 2 at exactly 08:00 is dropped too, so only
		// strictly later times stay, trip 3 one second later is kept, trip 4 of the Saturday
		// service is dropped and trip 5 of service 2 is kept.
		RouteDepartureTimes later = times.getDepartureTimeAfterDate(at(2026, 6, 1, 8, 0, 0), schedule());
		assertEquals("[tripId=3, service_id=1, seconds=28801, time=08:00, tripId=5, service_id=2, seconds=32400, time=09:00]", later.toString());
	}

	@Test
	public void aHeadsignKeepsTheServiceWhoseDatesCoverTheDay() {
		RouteDepartureTimes times = new RouteDepartureTimes(1, 1);
		times.add(new StopDepartureTime(1, 1, 8 * 3600));
		times.add(new StopDepartureTime(2, 2, 8 * 3600));
		HashMapAdapter<String> headsigns = new HashMapAdapter<String>();
		headsigns.put(1, "Sandstone");
		headsigns.put(2, "Sandstone");

		// Each case is a day and the service expected to remain: a day in the later weekday
		// calendar keeps service 2, a day in the earlier one keeps service 1, and a null day keeps
		// service 2.
		for (Object[] day : new Object[][] {{at(2027, 3, 1, 8, 0, 0), 2}, {at(2026, 6, 1, 8, 0, 0), 1}, {null, 2}}) {
			// A new row is built for each case so that every case starts from both trips.
			RouteDepatureTimes route = new RouteDepatureTimes(new Stop(), new Route(1, "3", "3", "Sandstone", 1));
			// The headsign map gives both trips the headsign Sandstone, so they compete for the
			// same headsign and only one service survives.
			route.setStopDepaureTime(times, 10, null, schedule(), headsigns);
			route.removeDuplicateTripService((Date) day[0], schedule());
			assertEquals(1, route.getTripSize());
			assertEquals(((Integer) day[1]).shortValue(), route.getDepartureTimes().get(0).getServiceId());
		}
	}

	@Test
	public void theComingDepartureShowsItsMinutesOnlyWithinFiveMinutes() {
		Date now = at(2027, 3, 1, 8, 0, 0);
		// With now at 08:00 the 07:50 departure goes to the first text, 08:02:30 is 150 seconds
		// ahead and shows as 08:02(2 min), and the later times are joined with two spaces after
		// each one.
		assertEquals(Arrays.asList("07:50", "08:02(2 min)", "08:20  08:40  "), trip(7 * 3600 + 50 * 60, 8 * 3600 + 150, 8 * 3600 + 20 * 60, 8 * 3600 + 40 * 60).getDepatureTime(now, "min"));
		// A departure 45 seconds ahead shows " < 1 min"; slots with no departure are empty
		// strings.
		assertEquals(Arrays.asList("", "08:00( < 1 min)", ""), trip(8 * 3600 + 45).getDepatureTime(now, "min"));
		// A departure exactly 300 seconds ahead gets no minutes, so the minutes only appear when
		// it is less than five minutes away.
		assertEquals(Arrays.asList("", "", "08:05  08:20  "), trip(8 * 3600 + 300, 8 * 3600 + 20 * 60).getDepatureTime(now, "min"));
	}

	/**
	 * Numbers the trips 1, 2, 3 and so on, all on service 1 with one headsign.
	 */
	private static TripDepatureTimes trip(int... seconds) {
		TripDepatureTimes trip = new TripDepatureTimes((short) 1, "Sandstone");
		for (int i = 0; i < seconds.length; i++)
			trip.addDepartureTime(new StopDepartureTime(i + 1, 1, seconds[i]));
		return trip;
	}
}
