/*
 * Shows one error message in a dialog fragment without a title. setThrowable maps an exception to
 * a string resource id, onCreateView inflates the layout and shows that string, and the id is
 * saved in the instance state.
 */
package com.selsalin.nextbus.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selsalin.nextbus.lib.R;

import java.net.UnknownHostException;

/**
 * Display error message to user 
 *
 */
public class ErrorMessageDialog extends DialogFragment {

	private int messageId = 0;
	
	public void setThrowable(Throwable ex)
	{
		messageId = getErrorMessageResourceId(ex);
	}
	
	/**
	 * Given a throwable, find approriate resource id for message display 
	 * @param ex
	 */
	public static int getErrorMessageResourceId(Throwable ex)
	{

		// Only an UnknownHostException maps to the no-internet message. Any other throwable, and
		// null (instanceof is false for null), gets the generic error string.
		if ( ex instanceof UnknownHostException)
		{
			return R.string.errorNoInternet;
		}
		else
		{
			return R.string.error;
		}
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Hide the default title bar
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragment = inflater.inflate( R.layout.errorfragment, container, false);
		// When the system recreates the fragment, setThrowable is not called again, so the id
		// saved in onSaveInstanceState is what restores the message.
		if (savedInstanceState != null)
			messageId = savedInstanceState.getInt("messageId");
		
		TextView txt = fragment.findViewById(R.id.txtErrorMsg);
		
		
		String msg = this.getResources().getString(messageId);
		txt.setText( msg);
		
		
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key must match the one read in onCreateView.
		outState.putInt("messageId", messageId);
	}

}
