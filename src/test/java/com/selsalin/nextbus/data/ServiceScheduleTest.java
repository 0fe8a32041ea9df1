/*
 * Checks how ServiceSchedule loads the calendar and calendar_dates tables and then decides whether
 * a service runs on a day. The first two tests build both tables in an in-memory SQLite database,
 * writing exception dates as blobs of four-byte integers. The last test loads the bundled asset
 * database over JDBC and checks the weekday texts of its three calendars.
 */
package com.selsalin.nextbus.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ServiceScheduleTest {

	static Date day(int year, int month, int date) {
		// Takes a one-based month; each day is fixed at 08:00.
		return new GregorianCalendar(year, month - 1, date, 8, 0).getTime();
	}

	private static SQLiteDatabase calendars() {
		// SQLiteDatabase.create(null) opens an empty in-memory database, so each test starts with
		// no rows.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table calendar (_id integer, mon integer, tue integer, wed integer, thur integer, fri integer, sat integer, sun integer, start_date integer, end_date integer)");
		db.execSQL("create table calendar_dates (_id integer, dates blob, exception_type integer)");
		return db;
	}

	/**
	 * ByteBuffer writes big-endian by default, so the blob holds dates.length times 4 bytes, one
	 * integer per date, and the service, blob and type go into one row.
	 */
	private static void exception(SQLiteDatabase db, int service, int type, int... dates) {
		ByteBuffer blob = ByteBuffer.allocate(dates.length * 4);
		for (int date : dates)
			blob.putInt(date);
		db.execSQL("insert into calendar_dates values (?, ?, ?)", new Object[] {service, blob.array(), type});
	}

	@Test
	public void aServiceRunsOnItsWeekdaysSaveItsExceptionDates() {
		SQLiteDatabase db = calendars();
		db.execSQL("insert into calendar values (?, 1, 1, 1, 1, 1, 0, 0, 20260101, 20281231)", new Object[] {1});
		exception(db, 1, ServiceSchedule.ServiceCalendar.EXCEPTION_UNAVAILABLE, 20270301);
		exception(db, 2, ServiceSchedule.ServiceCalendar.EXCEPTION_AVAILABLE, 20270302, 20270306);
		ServiceSchedule schedule = new ServiceSchedule();
		schedule.load(db);

		// Service 1 runs on a weekday such as Tuesday but not on a Saturday, and not on the Monday
		// listed as unavailable.
		assertTrue(schedule.isAvailable(1, day(2027, 3, 2)));
		assertFalse(schedule.isAvailable(1, day(2027, 3, 6)));
		assertFalse(schedule.isAvailable(1, day(2027, 3, 1)));
		// Service 2 has no calendar row and only an available exception: it runs on its listed
		// Saturday but not on the unlisted day between its two dates, and the unknown service 9
		// never runs.
		assertTrue(schedule.isAvailable(2, day(2027, 3, 6)));
		assertFalse(schedule.isAvailable(2, day(2027, 3, 3)));
		assertFalse(schedule.isAvailable(9, day(2027, 3, 2)));
	}

	@Test
	public void withNoCalendarRowsDatesOutsideTheExceptionSpanRunForEveryService() {
		SQLiteDatabase db = calendars();
		exception(db, 5, ServiceSchedule.ServiceCalendar.EXCEPTION_AVAILABLE, 20270301, 20270305);
		exception(db, 5, ServiceSchedule.ServiceCalendar.EXCEPTION_UNAVAILABLE, 20270303);
		ServiceSchedule schedule = new ServiceSchedule();
		schedule.load(db);

		// With no calendar rows, days before or after the span of service 5's exception dates run,
		// a listed available day runs, and inside the span both the unavailable day and an
		// unlisted day do not.
		assertTrue(schedule.isAvailable(5, day(2027, 2, 1)));
		assertTrue(schedule.isAvailable(5, day(2027, 3, 6)));
		assertTrue(schedule.isAvailable(5, day(2027, 3, 5)));
		assertFalse(schedule.isAvailable(5, day(2027, 3, 3)));
		assertFalse(schedule.isAvailable(5, day(2027, 3, 4)));
	}

	@Test
	public void loadsTheSampleWeekdayCalendarsOverJdbc() throws Exception {
		// The relative path resolves against the working directory, so this test reads the asset
		// only when run from the module root.
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:src/main/assets/calgary.db")) {
			ServiceSchedule schedule = new ServiceSchedule();
			schedule.load(connection);
			// toDisplayString gives two strings; the first names each running weekday followed by
			// a space, and for these calendars the second is empty.
			assertArrayEquals(new String[] {"Mon Tue Wed Thu Fri ", ""}, schedule.getCalendar(1).toDisplayString(RuntimeEnvironment.getApplication()));
			assertArrayEquals(new String[] {"Sat ", ""}, schedule.getCalendar(2).toDisplayString(RuntimeEnvironment.getApplication()));
			assertArrayEquals(new String[] {"Sun ", ""}, schedule.getCalendar(3).toDisplayString(RuntimeEnvironment.getApplication()));
		}
	}
}
