/* Stand-in for Google Analytics, which no reachable registry serves: only what the app calls; it sends nothing. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class AppViewBuilder {
		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}

	public static class EventBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder setCategory(String category) {
			// The key is plain "category", not the real library's "&ec" field.
			hit.put("category", category);
			return this;
		}

		public Map<String, String> build() {
			return hit;
		}
	}
}
