/*
 * Creates a new Google Analytics tracker from a resource id on each start call, turns on automatic
 * activity tracking, exception reporting and advertising id collection, then sends an app view hit
 * named after the activity class and one event hit.
 */
package com.selsalin.nextbus.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selsalin.nextbus.lib.R;

public class AnalyticsTracker {
	public static void start(Context context, Activity activity) {
		String trackerId = activity.getString(R.string.ad_tracker_id);
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		Tracker tracker = analytics.newTracker(trackerId);
		tracker.enableAutoActivityTracking(true);
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		
		tracker.setScreenName(activity.getClass().getName());
		tracker.send(new HitBuilders.AppViewBuilder().build());
		tracker.send(new HitBuilders.EventBuilder().setCategory("test").build());
	}
	
	/**
	 * Does nothing, so calling it has no effect on the tracker made by start.
	 */
	public static void stop(Context context, Activity activity) {
		
	}
}
