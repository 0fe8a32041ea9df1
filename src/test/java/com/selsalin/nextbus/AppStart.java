package com.selsalin.nextbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, as Android starts it on a fresh install: launches the
 * manifest's LAUNCHER activity with location permission granted, follows the restart after the
 * first-run copy of the stop database and prints what each screen shows. Run by the README's start
 * command; it asserts nothing and is not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		// Exits with 0 only when the run passed, so the start command can report a start that
		// failed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Application app = Screen.newProcess();
		// The intent for the manifest's LAUNCHER activity, so the start follows the manifest
		// rather than a class named here.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

		Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.print(Screen.describe(first));

		Intent[] restart = new Intent[1];
		// The one-slot array lets the lambda keep the intent, since a lambda may only capture
		// effectively final locals; the first screen starts the restart only after the first-run
		// copy ends.
		Screen.waitFor(() -> (restart[0] = shadowOf(first).getNextStartedActivity()) != null);
		Activity next = Screen.open(restart[0]);
		// The restarted screen counts as shown once its loading indicator is hidden.
		Screen.waitFor(() -> !next.findViewById(com.selsalin.nextbus.lib.R.id.progressLoading).isShown());
		System.out.print(Screen.describe(next));
	}
}
