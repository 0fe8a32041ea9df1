/* Stand-in for the Google Maps SDK, a renderer that no reachable registry serves: only what the app calls. */
package com.google.android.gms.maps;

public final class UiSettings {
	/**
	 * Ignored here, unlike the SDK, which shows or hides the zoom buttons.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
