/* Stand-in for the Google Maps SDK, a renderer that no reachable registry serves: only what the app calls. */
package com.google.android.gms.maps.model;

public final class Marker {
	private final String id;
	private final LatLng position;
	private String snippet;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.position = options.position;
		this.snippet = options.snippet;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}
}
