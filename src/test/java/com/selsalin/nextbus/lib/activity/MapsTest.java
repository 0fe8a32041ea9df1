/*
 * Drives the stops map, the route map and MapFragment through the GoogleMap that getMapAsync
 * delivers, moving the camera and tapping the middle of the map view to see which activity the tap
 * starts. On the stops map a tap opens StopInfoActivity for the stop under the centre at zoom 16
 * and nothing when zoomed out; on the route map each stop of route 1 opens FullScheduleActivity.
 * One test runs AsyncTasks on the calling thread so stops load before the map is ready, and checks
 * the pins again after the activity is recreated.
 */
package com.selsalin.nextbus.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selsalin.nextbus.Screen;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.ui.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	/**
	 * The same point is used as the current location in the data tests; the stops map must start
	 * centred on it.
	 */
	private static final LatLng DEFAULT_LOCATION = new LatLng(51.0447, -114.0719);

	@Test
	public void stopsMapShowsTheStopsInViewAtZoom16AndAMarkerOpensStopInfo() throws Exception {
		Screen.installed();
		Activity activity = Robolectric.buildActivity(GoogleMapView.class).setup().get();
		SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map);
		GoogleMap map = mapOf(fragment);
		// The stops map starts at exactly zoom 16, with its target at the default point checked to
		// six decimals.
		assertEquals(16f, map.getCameraPosition().zoom, 0);
		assertEquals(DEFAULT_LOCATION.latitude, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(DEFAULT_LOCATION.longitude, map.getCameraPosition().target.longitude, 1e-6);

		Intent[] stopInfo = new Intent[1];
		// Stops load in the background, so the tap is retried until a marker is there and an
		// activity starts.
		Screen.waitFor(() -> (stopInfo[0] = tapCentre(activity, fragment)) != null);
		assertEquals(StopInfoActivity.class.getName(), stopInfo[0].getComponent().getClassName());
		assertEquals(1, stopInfo[0].getIntExtra("STOP_ID", 0));

		// Centring on stop 4's coordinates makes the tap open stop 4 instead of stop 1.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.0443, -114.0725), 16));
		Screen.waitFor(() -> (stopInfo[0] = tapCentre(activity, fragment)) != null);
		assertEquals(4, stopInfo[0].getIntExtra("STOP_ID", 0));

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.0443, -114.0725), 11));
		// The always-true condition only runs the main looper for the settle loop, so what the
		// camera move posted has run before the tap.
		Screen.waitFor(() -> true);
		assertNull(tapCentre(activity, fragment));
	}

	@Test
	public void routeMapPinsEveryStopOfTheRouteAndAPinOpensTheFullSchedule() throws Exception {
		Application app = Screen.installed();
		Activity activity = Screen.open(new Intent(app, RouteStopMapActivity.class).putExtra("ROUTE_ID", 1));
		SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map);
		GoogleMap map = mapOf(fragment);
		// The route map first shows zoom 16 and then zooms out to fit the route, so a zoom below
		// 16 shows that the fit has happened.
		Screen.waitFor(() -> map.getCameraPosition().zoom < 16);
		// Route 3 runs from Sandstone Terminal (51.145, -114.091) to 10 Avenue SW (51.0431, -114.0717).
		LatLngBounds view = map.getProjection().getVisibleRegion().latLngBounds;
		// The target latitude is the midpoint of the two ends: (51.145 + 51.0431) / 2 = 51.09405,
		// within 1e-4.
		assertEquals((51.145 + 51.0431) / 2, map.getCameraPosition().target.latitude, 1e-4);
		assertTrue(view.southwest.latitude < 51.0431 && view.northeast.latitude > 51.145);
		assertTrue(view.southwest.longitude < -114.091 && view.northeast.longitude > -114.0716);

		// Each row is a stop id, then latitude and longitude in millionths of a degree, divided by
		// 1e6 below, from the Sandstone end south to 10 Avenue SW.
		int[][] stops = {{10, 51145000, -114091000}, {8, 51046700, -114071000}, {1, 51044900, -114071600},
				{4, 51044300, -114072500}, {7, 51043100, -114071700}};
		for (int[] stop : stops) {
			// At zoom 19 the stops lie far enough apart on screen that only the chosen stop is
			// under the centre.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(stop[1] / 1e6, stop[2] / 1e6), 19));
			Intent schedule = tapCentre(activity, fragment);
			assertEquals(FullScheduleActivity.class.getName(), schedule.getComponent().getClassName());
			assertEquals(1, schedule.getIntExtra("ROUTE_ID", 0));
			assertEquals(stop[0], schedule.getIntExtra("STOP_ID", 0));
		}
	}

	@Test
	public void routeMapPinsItsStopsWhenTheyLoadBeforeTheMapIsReadyAndAfterTheActivityIsRecreated() throws Exception {
		Application app = Screen.installed();
		// Background work now runs on the calling thread, so the stops have loaded during create,
		// before start and resume make the map ready.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<RouteStopMapActivity> controller = Robolectric.buildActivity(RouteStopMapActivity.class,
				new Intent(app, RouteStopMapActivity.class).putExtra("ROUTE_ID", 1)).create();
		// Runs what the loaded stops posted to the main looper before the activity goes on past
		// create.
		shadowOf(Looper.getMainLooper()).idle();
		controller.start().resume().visible();
		assertPinsRoute1(controller.get());

		// The system recreates the activity, as on rotation.
		controller.recreate();
		// After recreate, controller.get() returns the new instance, which must pin the stops
		// again.
		assertPinsRoute1(controller.get());
	}

	/**
	 * Centres on stop 10, the Sandstone end, at zoom 19 and expects the tap to open the schedule
	 * of route 1 at stop 10.
	 */
	private static void assertPinsRoute1(Activity activity) throws InterruptedException {
		SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map);
		GoogleMap map = mapOf(fragment);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.145, -114.091), 19));
		Intent schedule = tapCentre(activity, fragment);
		assertEquals(1, schedule.getIntExtra("ROUTE_ID", 0));
		assertEquals(10, schedule.getIntExtra("STOP_ID", 0));
	}

	@Test
	public void mapFragmentShowsTheStopsMapInAPlainActivity() throws Exception {
		Screen.installed();
		// A plain FragmentActivity shows that MapFragment works without any of the app's
		// activities around it.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MapFragment mapFragment = new MapFragment();
		// commitNow adds the fragment at once, so its child map fragment can be looked up on the
		// next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commitNow();
		// The SupportMapFragment belongs to MapFragment, so it is found through the child fragment
		// manager, not the host's.
		SupportMapFragment fragment = (SupportMapFragment) mapFragment.getChildFragmentManager().findFragmentById(R.id.map);
		GoogleMap map = mapOf(fragment);
		assertEquals(16f, map.getCameraPosition().zoom, 0);

		Intent[] stopInfo = new Intent[1];
		Screen.waitFor(() -> (stopInfo[0] = tapCentre(host, fragment)) != null);
		assertEquals(StopInfoActivity.class.getName(), stopInfo[0].getComponent().getClassName());
		assertEquals(1, stopInfo[0].getIntExtra("STOP_ID", 0));

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_LOCATION, 11.5f));
		Screen.waitFor(() -> true);
		// At zoom 11.5 no marker is under the centre, so the tap starts nothing.
		assertNull(tapCentre(host, fragment));
	}

	private static GoogleMap mapOf(SupportMapFragment fragment) throws InterruptedException {
		// A one-element array lets the callback hand back the map; waitFor runs the looper until
		// the callback has run.
		GoogleMap[] map = new GoogleMap[1];
		fragment.getMapAsync(googleMap -> map[0] = googleMap);
		Screen.waitFor(() -> map[0] != null);
		return map[0];
	}

	/** Taps the middle of the map as a user does; gives the activity that the tap started, if any. */
	private static Intent tapCentre(Activity activity, SupportMapFragment fragment) {
		// DOWN and UP at the same time and place make a tap at the middle of the view, which is
		// where the camera target lies.
		View view = fragment.getView();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// getNextStartedActivity removes the intent it returns, so each call reports only what
		// this tap started, or null.
		return shadowOf(activity).getNextStartedActivity();
	}
}
