package com.selsalin.nextbus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What a user sees of an activity, and waiting on the main looper while background work (the
 * first-run copy, AsyncTasks) runs on its own threads.
 */
public final class Screen {
	private Screen() {
	}

	/** A new process of the app, with location granted: the data layer of the last one is dropped. */
	public static Application newProcess() throws Exception {
		// setAccessible lets the write reach the field whatever its access; a static outlives each
		// test's Application, so without this a test would see the previous test's data layer.
		Field dataLayer = DataLayerFactory.class.getDeclaredField("_da");
		dataLayer.setAccessible(true);
		dataLayer.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		// Granted before any activity is built, so a launch under test finds fine location already
		// granted.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		return app;
	}

	/** The app after its first launch, with the stop database copied by the app's own first-run code. */
	public static Application installed() throws Exception {
		Application app = newProcess();
		// Runs the first-run copy directly, so tests that start here skip the launcher's
		// copy-and-restart.
		new DatabaseHelper(app).createStopDatabase();
		return app;
	}

	/** Opens the activity that an intent names, as Android does when it is started. */
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that was last started, from an activity or from the application context. */
	public static Intent started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A start made through the application context is recorded on the application's shadow,
		// not the activity's, so both are read; each read takes the intent off its queue.
		return intent != null ? intent : shadowOf(from.getApplication()).getNextStartedActivity();
	}

	/** Clicks the shown control with this word, as a user taps it. */
	public static void click(Activity activity, String word) {
		View view = find(activity.getWindow().getDecorView(), word);
		if (view == null)
			throw new AssertionError("no control " + word + " in " + texts(activity));
		view.performClick();
	}

	private static View find(View view, String word) {
		// isShown also checks the ancestors, so nothing inside a hidden layout can be found or
		// clicked.
		if (!view.isShown())
			return null;
		// The whole text must match exactly; the first match in depth-first order wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(word))
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), word);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds, then a little longer for what it posted. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Times out after 20 s of real time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting on the screen");
			// idleFor moves the paused main looper's clock 20 ms and runs what is due; the sleep
			// gives real time to the background threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		// Twenty more rounds (400 ms of looper time, at least 200 ms real) let the work that the
		// condition's change posted run too.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	/** The texts of the shown text views and buttons, buttons as [word]. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown())
			return;
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			// An EditText is clickable but takes input, so only other clickable texts are marked
			// as buttons.
			texts.add(view.isClickable() && !(view instanceof android.widget.EditText) ? "[" + text + "]" : text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), texts);
		}
	}

	/** The options menu that the activity makes. */
	public static Menu optionsMenu(Activity activity) {
		// A PopupMenu supplies a Menu for the activity to fill, without showing anything.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/**
	 * One line for the class and title, one indented line per shown text, then the menu titles, as
	 * "  menu: [Search] [Nearby]".
	 */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder();
		out.append("== ").append(activity.getClass().getSimpleName()).append(": ").append(activity.getTitle()).append('\n');
		for (String text : texts(activity))
			out.append("  ").append(text).append('\n');
		Menu menu = optionsMenu(activity);
		out.append("  menu:");
		for (int i = 0; i < menu.size(); i++)
			out.append(" [").append(menu.getItem(i).getTitle()).append(']');
		return out.append('\n').toString();
	}
}
