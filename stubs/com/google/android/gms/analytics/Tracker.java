/* Stand-in for Google Analytics, which no reachable registry serves: only what the app calls; it sends nothing. */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	public void enableAutoActivityTracking(boolean enabled) {
	}

	public void enableExceptionReporting(boolean enabled) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
