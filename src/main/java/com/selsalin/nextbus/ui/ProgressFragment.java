/*
 * Inflates the progressfrag layout as this fragment's view; it keeps no state and has no logic of
 * its own.
 */
package com.selsalin.nextbus.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsalin.nextbus.lib.R;

public class ProgressFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.progressfrag, container, false);
	}
}
