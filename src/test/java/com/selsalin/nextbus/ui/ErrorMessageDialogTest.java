/*
 * Tests the error dialog and the progress fragment. The dialog maps a plain IOException to the
 * general error string and shows the no-internet text for an UnknownHostException. It must show
 * that same text again after its activity is recreated, so the message has to survive the fragment
 * being rebuilt from saved state. ProgressFragment, a framework fragment, is added to a plain
 * Activity and must have a ProgressBar as its view.
 */
package com.selsalin.nextbus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.selsalin.nextbus.Screen;
import com.selsalin.nextbus.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.UnknownHostException;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessageDialogTest {

	@Test
	public void showsTheNoInternetTextForAnUnknownHostAndTheGeneralErrorOtherwise() throws Exception {
		assertEquals(R.string.error, ErrorMessageDialog.getErrorMessageResourceId(new IOException()));
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity activity = controller.get();
		ErrorMessageDialog dialog = new ErrorMessageDialog();
		dialog.setThrowable(new UnknownHostException("example.invalid"));
		dialog.show(activity.getSupportFragmentManager(), "Error");
		Screen.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
		assertTrue(dialog.getView().findViewById(R.id.txtErrorMsg).isShown());
		assertEquals("No internet connection.", ((android.widget.TextView) dialog.getView().findViewById(R.id.txtErrorMsg)).getText().toString());

		// The system recreates the shown dialog with its activity, as on rotation.
		controller.recreate();
		// Found by the tag passed to show; the fragment manager builds a new instance, so
		// setThrowable has never been called on it.
		ErrorMessageDialog restored = (ErrorMessageDialog) controller.get().getSupportFragmentManager().findFragmentByTag("Error");
		Screen.waitFor(() -> restored.getView() != null);
		assertEquals("No internet connection.", ((android.widget.TextView) restored.getView().findViewById(R.id.txtErrorMsg)).getText().toString());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void progressFragmentShowsTheProgressLayout() throws Exception {
		// The framework fragment manager is deprecated, hence the suppressed warnings; commitNow
		// adds the fragment synchronously, so its view exists for the checks below.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressFragment progress = new ProgressFragment();
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, progress).commitNow();
		assertTrue(progress.getView() instanceof ProgressBar);
		assertTrue(progress.getView().isShown());
	}
}
