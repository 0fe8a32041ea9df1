/* Stand-in for the Google Maps SDK, a renderer that no reachable registry serves: only what the app calls. */
package com.google.android.gms.maps.model;

/** The image of a marker: here, the drawable resource that it names. */
public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
