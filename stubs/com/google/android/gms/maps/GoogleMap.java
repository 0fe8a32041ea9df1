/* Stand-in for the Google Maps SDK, a renderer that no reachable registry serves: only what the app calls. */
package com.google.android.gms.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera and the markers, and works out what is in view from the zoom and the size of
 * the map view, with the world 256 dp wide at zoom 0 and doubling with each zoom level.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	private static final float MAX_ZOOM = 21;
	private static final float TAP_RADIUS_DP = 24;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnCameraMoveStartedListener {
		int REASON_DEVELOPER_ANIMATION = 3;

		void onCameraMoveStarted(int reason);
	}

	public interface OnCameraMoveListener {
		void onCameraMove();
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final View view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private int markerCount = 0;
	private OnCameraChangeListener cameraChangeListener;
	private OnCameraMoveStartedListener cameraMoveStartedListener;
	private OnCameraMoveListener cameraMoveListener;
	private OnMarkerClickListener markerClickListener;

	GoogleMap(View view) {
		this.view = view;
	}

	/**
	 * The type is ignored in this stub, whereas the real map switches its tiles to the given type.
	 */
	public void setMapType(int type) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
		cameraMoveStartedListener = listener;
	}

	public void setOnCameraMoveListener(OnCameraMoveListener listener) {
		cameraMoveListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.bounds == null ? new CameraPosition(update.target, update.zoom) : fit(update.bounds, update.padding);
		if (cameraMoveStartedListener != null)
			cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
		if (cameraMoveListener != null)
			cameraMoveListener.onCameraMove();
		if (cameraChangeListener != null)
			cameraChangeListener.onCameraChange(camera);
	}

	/**
	 * Latitude is spread evenly here, scaled by the cosine at the camera's latitude, whereas the
	 * real map uses the Web Mercator projection, so the edges of large spans differ.
	 */
	public Projection getProjection() {
		double lonSpan = widthDp() / dpPerDegree(camera.zoom);
		double latSpan = heightDp() / dpPerDegree(camera.zoom) * latitudeScale(camera.target.latitude);
		LatLng southwest = new LatLng(camera.target.latitude - latSpan / 2, camera.target.longitude - lonSpan / 2);
		LatLng northeast = new LatLng(camera.target.latitude + latSpan / 2, camera.target.longitude + lonSpan / 2);
		return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + markerCount++, options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Only markers are dropped in this stub; the real map also removes polylines, polygons and
	 * other overlays.
	 */
	public void clear() {
		markers.clear();
	}

	/** A tap at a point of the map view goes to the click listener with the nearest marker in reach. */
	void tap(float x, float y) {
		Marker nearest = null;
		float density = metrics().density;
		double best = TAP_RADIUS_DP * density;
		double perDegree = dpPerDegree(camera.zoom) * density;
		double centreX = widthDp() * density / 2;
		double centreY = heightDp() * density / 2;
		for (Marker marker : markers) {
			double mx = centreX + (marker.getPosition().longitude - camera.target.longitude) * perDegree;
			double my = centreY - (marker.getPosition().latitude - camera.target.latitude) * perDegree / latitudeScale(camera.target.latitude);
			double distance = Math.hypot(mx - x, my - y);
			if (distance <= best) {
				best = distance;
				nearest = marker;
			}
		}
		if (nearest != null && markerClickListener != null)
			markerClickListener.onMarkerClick(nearest);
	}

	/** The camera that shows the bounds whole, inside the map less the padding in pixels on each side. */
	private CameraPosition fit(LatLngBounds bounds, int padding) {
		LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		double paddingDp = 2.0 * padding / metrics().density;
		double lonSpan = bounds.northeast.longitude - bounds.southwest.longitude;
		double latSpan = (bounds.northeast.latitude - bounds.southwest.latitude) / latitudeScale(centre.latitude);
		double zoom = Math.min(zoomFor(widthDp() - paddingDp, lonSpan), zoomFor(heightDp() - paddingDp, latSpan));
		return new CameraPosition(centre, (float) Math.min(zoom, MAX_ZOOM));
	}

	private static double zoomFor(double dp, double degrees) {
		return Math.log(dp * 360 / (256 * degrees)) / Math.log(2);
	}

	private static double dpPerDegree(float zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	private static double latitudeScale(double latitude) {
		return Math.cos(Math.toRadians(latitude));
	}

	private DisplayMetrics metrics() {
		return view.getResources().getDisplayMetrics();
	}

	// Before its first layout the map view is taken to fill the screen.
	private double widthDp() {
		return (view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels) / metrics().density;
	}

	private double heightDp() {
		return (view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels) / metrics().density;
	}
}
