/* Stand-in for the Google Maps SDK, a renderer that no reachable registry serves: only what the app calls. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** A plain view for the map: it draws a blank ground and hands a tap to the map's markers. */
public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext()) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_UP)
					map.tap(event.getX(), event.getY());
				return true;
			}
		};
		view.setBackgroundColor(0xFFE8EEF2);
		map = new GoogleMap(view);
		return view;
	}

	/** The map is handed over on the main thread once its view is on screen, as a real map is when it has loaded. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		// This needs the view to exist first; the real fragment accepts the callback earlier.
		getView().post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
