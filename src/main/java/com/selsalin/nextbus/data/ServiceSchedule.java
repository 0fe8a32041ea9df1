/*
 * Keeps one ServiceCalendar per service id and answers whether a service runs on a given date. A
 * load method fills the map from a calendar table of weekday flags, and on SQLite also from
 * calendar_dates blobs of explicit run and no-run dates. isAvailable checks explicit dates before
 * the weekly pattern. The SQLite load also records the smallest and largest explicit date and
 * whether the calendar table had any rows, and isAvailable reads that state, so it gives
 * meaningful answers only after loading.
 */
package com.selsalin.nextbus.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsalin.nextbus.adapters.IIntKeyMapAdapter;
import com.selsalin.nextbus.adapters.MapAdapterFactory;
import com.selsalin.nextbus.lib.R;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

public class ServiceSchedule {
	
	/**
	 * Holds the weekday flags, an optional start and end date, and two sets of exception dates for
	 * one service. Dates are ints in yyyyMMdd form, and startDate and endDate stay 0 when they are
	 * not read.
	 */
	public static class ServiceCalendar
	{
		/**
		 * These values come from the exception_type column. load compares only against
		 * EXCEPTION_AVAILABLE, so any other type is stored as a no-run date.
		 */
		public static final int EXCEPTION_AVAILABLE=1;
		public static final int EXCEPTION_UNAVAILABLE=2;
		
		boolean monday=false;
		boolean tuesday=false;
		boolean wednesday=false;
		boolean thursday=false;
		boolean friday=false;
		boolean saturday=false;
		boolean sunday=false;
		int startDate;
		int endDate;
		/**
		 * This is true only for calendars read from a calendar table row by the SQLite load. When
		 * it is false, isAvailable returns false for any date with no explicit entry.
		 */
		boolean isWeekSet=false;
		int id=0;
		
		/**
		 * Sorted, so first() and last() give the earliest and latest run dates used for the range
		 * text.
		 */
		TreeSet<Integer> availableDates=new TreeSet<Integer>();
		TreeSet<Integer> unavailableDates=new TreeSet<Integer>();
		
		public ServiceCalendar()
		{
			
		}
		
		public boolean isWeekSet()
		{
			return isWeekSet;
		}
		
		protected ServiceCalendar (
		int id,
		boolean monday,
		boolean tuesday,
		boolean wednesday,
		boolean thursday,						
		boolean friday,				
		boolean saturday,
		boolean sunday,
		int startDate,
		int endDate)
		{
			this.id=id;
			this.monday= monday;
			this.tuesday=tuesday;
			this.wednesday=wednesday;
			this.thursday=thursday;
			this.friday=friday;
			this.saturday=saturday;
			this.sunday=sunday;
			this.startDate=startDate;
			this.endDate=endDate;
		}
		
		/**
		 * Index 0 holds the weekday names and index 1 holds the date range.
		 */
		public String[] toDisplayString(Context ctx)
		{
			String texts[]=new String[2];
			texts[0]=getWeek(ctx);
			texts[1]=getStartEndDate(ctx);
			
			return texts;
		}
		
		/**
		 * Each selected day is followed by a space, so the result ends with a space, or is empty
		 * when no flag is set.
		 */
		private String getWeek(Context ctx)
		{
			StringBuilder b=new StringBuilder();
			if(monday)
			{
				b.append(ctx.getString(R.string.monday));
				b.append(' ');
			}
			if(tuesday)
			{
				b.append(ctx.getString(R.string.tuesday));
				b.append(' ');
			}
			if(wednesday)
			{
				b.append(ctx.getString(R.string.wednesday));
				b.append(' ');
			}
			if(thursday)
			{
				b.append(ctx.getString(R.string.thursday));
				b.append(' ');
			}
			if(friday)
			{
				b.append(ctx.getString(R.string.friday));
				b.append(' ');
			}
			if(saturday)
			{
				b.append(ctx.getString(R.string.saturday));
				b.append(' ');
			}
			if(sunday)
			{
				b.append(ctx.getString(R.string.sunday));
				b.append(' ');
			}
			
			return b.toString();
		}
		
		private String getStartEndDate(Context ctx)
		{			
			String from=ctx.getString(R.string.from);
			String to=ctx.getString(R.string.to);
			
			// A zero start or end date falls back to the earliest or latest explicit run date, or
			// to an empty string when there is none.
			String dStart=(startDate>0)?dateToStr(startDate):(availableDates.size()>0)?dateToStr(availableDates.first()):"";
			String dEnd=(endDate>0)?dateToStr(endDate):(availableDates.size()>0)?dateToStr(availableDates.last()):"";
			
			String s="";
			
			if(dStart.length()>0)
			{
				s=from+ " "+dStart+' ';
			}
			
			if(dEnd.length()>0)
			{
				// With no start part, the end part still gets a leading space before the "to"
				// word.
				if(s.length()>0)
				{
					s=s+to+" "+dEnd;
				}
				else
				{
					s=s+" "+to+" "+dEnd;
				}
			}
			
			return s;
		}
		
		private String dateToStr(int yyyyMMdd)
		{
			// Splits yyyyMMdd without zero padding, so 12345678 becomes "1234/56/78" and a month
			// or day below 10 loses its leading zero.
			return ""+(yyyyMMdd/10000)+"/"+(yyyyMMdd%10000)/100+"/"+(yyyyMMdd%100);
		}
	}
	
	private final SimpleDateFormat _sdf=new SimpleDateFormat("yyyyMMdd");
	/**
	 * Null until the SQLite load reads a calendar_dates entry; they then hold the smallest and
	 * largest date across all services.
	 */
	private Integer minCalendarDates = null;
	private Integer maxCalendarDates = null;
	private boolean ifAnyDataInCalendarTable = false;
	
	private final IIntKeyMapAdapter<ServiceCalendar> _calendarMap;
	
	public ServiceSchedule()
	{
		_calendarMap =new MapAdapterFactory().createServiceCalendarMap();
	}
	
	/**
	 * Reads only the weekday flags over JDBC. Start and end dates, exception dates and isWeekSet
	 * keep their defaults, so unless the SQLite load also runs, isAvailable returns false for
	 * these calendars.
	 */
	public void load(Connection c) throws SQLException
	{
		Statement s=c.createStatement();
		ResultSet rs=s.executeQuery("select _id, mon, tue, wed, thur, fri, sat, sun from calendar");
		while(rs.next())
		{
			int id=rs.getInt(1);
			ServiceCalendar cal=new ServiceCalendar();
			cal.id=id;
			
			boolean mon=rs.getBoolean(2);
			boolean tue=rs.getBoolean(3);
			boolean wed=rs.getBoolean(4);
			boolean thur=rs.getBoolean(5);
			
			boolean fri=rs.getBoolean(6);
			boolean sat=rs.getBoolean(7);
			boolean sun=rs.getBoolean(8);
						
			cal.monday=mon;
			cal.tuesday=tue;
			cal.wednesday=wed;
			cal.thursday=thur;
			
			cal.friday=fri;
			cal.saturday=sat;
			cal.sunday=sun;
			
			add(id, cal);
		}
		rs.close();
		s.close();
	}
	
		
	public void load(SQLiteDatabase db)
	{
		// SQLite returns the flags as integers, so any positive value counts as a running day.
		Cursor c=db.rawQuery("select _id, mon, tue, wed, thur, fri, sat, sun, start_date, end_date from calendar", null);
		for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
		{
			int id=c.getInt(0);
			ServiceCalendar cal=new ServiceCalendar();
			cal.id=id;
			
			boolean mon=c.getShort(1)>0;
			boolean tue=c.getShort(2)>0;
			boolean wed=c.getShort(3)>0;
			boolean thur=c.getShort(4)>0;
			
			boolean fri=c.getShort(5)>0;
			boolean sat=c.getShort(6)>0;
			boolean sun=c.getShort(7)>0;
						
			cal.monday=mon;
			cal.tuesday=tue;
			cal.wednesday=wed;
			cal.thursday=thur;
			
			cal.friday=fri;
			cal.saturday=sat;
			cal.sunday=sun;
			
			cal.startDate=c.getInt(8);
			cal.endDate=c.getInt(9);
			cal.isWeekSet=true;
			
			add(id, cal);
			this.ifAnyDataInCalendarTable = true;
		}
		c.close();
		
		// Runs after the calendar pass so that exception dates attach to calendars already read.
		// An id with no calendar row gets a new calendar with no weekly pattern.
		c=db.rawQuery("select _id, dates, exception_type from calendar_dates",null);
		for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
		{
			int id=c.getInt(0);
			byte[] dates=c.getBlob(1);
			int exception=c.getInt(2);
			
			ServiceCalendar cal=getCalendar(id);
			if(cal==null)
			{
				cal=new ServiceCalendar();
				cal.id=id;
				add(id, cal);				
			}
			
			// The blob is a run of 4-byte ints read big-endian (ByteBuffer's default order), each
			// a yyyyMMdd date sharing this row's exception type. A length not divisible by 4 makes
			// getInt throw BufferUnderflowException.
			ByteBuffer b=ByteBuffer.wrap(dates);
			while(b.hasRemaining())
			{
				int date=b.getInt();
				
				if(exception==ServiceCalendar.EXCEPTION_AVAILABLE)
				{
					cal.availableDates.add(date);					
				}
				else
				{
					cal.unavailableDates.add(date);
				}
				
				if (minCalendarDates == null)
					minCalendarDates = date;
				else if (minCalendarDates > date)
					minCalendarDates = date;
				
				if (maxCalendarDates == null)
					maxCalendarDates = date;				
				else if (maxCalendarDates < date)
					maxCalendarDates = date;
			}
			
			add(id, cal);
		}
		
		c.close();
	}
	
	
	protected void add(int id , ServiceCalendar sr)
	{
		_calendarMap.put(id, sr);
	}
	
	public ServiceCalendar getCalendar(int id)
	{
		return _calendarMap.get(id);
	}
	
	public boolean isAvailable(int id, Date d)
	{
		ServiceCalendar sc=_calendarMap.get(id);
		if(sc==null)return false;
		
		// Date counts years from 1900 and months from 0, so both are shifted to build the same
		// yyyyMMdd int used in the date sets.
		int date = (d.getYear()+1900)*10000+(d.getMonth()+1)*100+d.getDate();
		
		// This applies only when the calendar table had no rows: a date outside the span of all
		// loaded exception dates counts as running for every known service.
		if(minCalendarDates != null && maxCalendarDates != null && !ifAnyDataInCalendarTable)
		{
			if(date > maxCalendarDates || date < minCalendarDates)
				return true;
		}
		
		// An explicit run date wins even if the same date is also listed as a no-run date.
		if(sc.availableDates.contains(date))
		{			
			return true;		
		}
		else if(sc.unavailableDates.contains(date))
		{			
			return false;
		}
		
		
		if(!sc.isWeekSet())
		{
			return false;
		}
		
		// The weekday comes from a Calendar in the default time zone, matching the local-time
		// getters used above.
		Calendar c=Calendar.getInstance();
		c.setTime(d);
		int day=c.get(Calendar.DAY_OF_WEEK);
		
		switch(day)
		{
			case Calendar.SUNDAY:
				return sc.sunday;
			case Calendar.MONDAY:
				return sc.monday;
			case Calendar.TUESDAY:
				return sc.tuesday;
			case Calendar.WEDNESDAY:
				return sc.wednesday;
			case Calendar.THURSDAY:
				return sc.thursday;
			case Calendar.FRIDAY:
				return sc.friday;
			case Calendar.SATURDAY:
				return sc.saturday;
			default:
				return false;
		}
	}
	
	
}
