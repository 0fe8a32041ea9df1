/*
 * Shows details and a prediction for one route at one stop, and lets the user add or remove that
 * pair as a favourite. The ids come from the hosting activity's intent. onCreateView reads them
 * and builds the view. populateRouteStopInfo then creates a single row with RouteStopViewHolder,
 * fills its titles, requests a prediction and sets the favourite button text. saveFavorate and
 * forceRefresh rely on the ids read during view creation.
 */
package com.selsalin.nextbus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.selsalin.nextbus.Const;
import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.utils.Logger;

import java.util.Date;
import java.util.List;

public class RouteInfoFragment extends Fragment {

	private static final String TAG = "RouteInfoFragment";
	
	private View fragmentView = null;
	/**
	 * Both ids are read from the intent in onCreateView and default to 0 when the extra is absent;
	 * every data-layer call below uses them.
	 */
	private int routeId;
	private int stopId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(TAG, "create for the first time");
		View frag = inflater.inflate(R.layout.routeinfofragment, container, false);
		// Assigned before population because populateRouteStopInfo ends by updating the favourite
		// button through fragmentView.
		fragmentView = frag;
		Activity activity = getActivity();
		Intent intent = activity.getIntent(); //Get the intent that invoked the activity.
		routeId = intent.getIntExtra(Const.ROUTE_ID, 0);
		stopId = intent.getIntExtra(Const.STOP_ID, 0);
		LinearLayout layout = frag.findViewById(R.id.routeInfoLayout);
		populateRouteStopInfo(layout);
		return frag;
	}
	
	@Override
	public void onPause() {
		Logger.debug(TAG, "OnPause");
		super.onPause();
	}
	
	@Override
	public void onStart() {
		Logger.debug(TAG, "OnStart");
		super.onStart();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.debug(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
		
	public void forceRefresh() {
		Logger.info(TAG, "force refresh NearbyFragment");
		final Activity activity = getActivity();
		LinearLayout parentLayout = activity
				.findViewById(R.id.routeInfoLayout);
		// The layout is cleared before repopulating, so a refresh replaces the row instead of
		// adding a second one. Nothing happens if the activity has no such layout.
		if (parentLayout!=null) {
			parentLayout.removeAllViews();
			populateRouteStopInfo(parentLayout);
		}
	}
	
	/**
	 * Toggles the pair: an existing favourite is deleted and anything else is saved, and the
	 * button text is switched to match the new state.
	 */
	public void saveFavorate() {
		Context context = getActivity().getApplicationContext();
		DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(context);
		if (isThisFavorate()) {
			dal.deleteFavoriteRouteStop(stopId, routeId);
			changeFavButtonText(false);
		}
		else {
			dal.saveFavoriteRouteStop(routeId, stopId);
			changeFavButtonText(true);
		}
	}
	
	protected boolean isThisFavorate() {
		List<RouteDepatureTimes> favorates = null;
		Context context = getActivity().getApplicationContext();
		DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(context);
		favorates = dal.getFavStopInfo(10, new Date(), null);
		// Returns true at the first entry whose route id and stop id both match, and false if none
		// of the returned entries match.
		for(RouteDepatureTimes route: favorates) {
			if (route.getRoute().getId()==routeId 
					&& route.getStop().getId()==stopId)
				return true;
		}
		return false;
	}
	
	protected void changeFavButtonText(boolean fav) {
		Button btn = fragmentView.findViewById(R.id.btnAddFav);
		if (fav) {
			btn.setText(R.string.unsave);
		}
		else {
			btn.setText(R.string.save);
		}
	}
	
	protected void populateRouteStopInfo(LinearLayout parentLayout) {
		Logger.debug(TAG, "create route info fragment for route %d and stop %d", 
				 routeId, stopId);
		final Activity activity = getActivity();
		if (activity==null)
			return;

		Context context = activity.getApplicationContext();

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Uses the same row layout and view holder as the list adapter; the row is inflated
		// without a parent and attached to parentLayout at the end.
		View convertView = layoutInflater.inflate(R.layout.routestopfragment, null);
		RouteStopViewHolder holder = new RouteStopViewHolder(activity, context, convertView, false);
		
		// get stop info
		DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(context);
		Stop stop = dal.getStop(stopId);
		// An unknown stop logs an error and returns early, leaving the layout without a row and
		// the button text unchanged.
		if (stop==null) {
			Logger.error(TAG, "Cannot get stop for stopTag %d", this.stopId);
			return;
		}
		
		Route route = dal.getRoute(routeId);
		RouteDepatureTimes routeTime = new RouteDepatureTimes(stop, route);

		// The titles are filled before the prediction is requested, and the favourite button is
		// set last, from the stored favourites.
		holder.setStopAndRouteTitle(routeTime);
		holder.requestPrediction(routeTime);
		parentLayout.addView(convertView);
		changeFavButtonText(isThisFavorate());
	}
}
