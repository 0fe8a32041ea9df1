/*
 * Lists the user's favorite stops with their upcoming departures. Each population starts an
 * AsyncFavStopRequest, which reads the last known location and asks the data layer for favorite
 * stop info on a background thread. Back on the main thread, it fills the list through a
 * RouteListItemAdapter, toggles the empty-list message and button, hides the progress bar and
 * refreshes the rows. The fragment registers itself as the adapter's FavItemChangedListener, so a
 * change to a favorite starts a new request. onCreateView must run before any request, because the
 * task reads the LocationHelper and the view it creates.
 */
package com.selsalin.nextbus.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.GeoCoordinate;
import com.selsalin.nextbus.data.NextBusConfig;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.location.LocationHelper;
import com.selsalin.nextbus.utils.Logger;

import java.util.List;

public class FavStopsFragment extends Fragment implements FavItemChangedListener {


    private static final String TAG = "FavStops";
    /*
	 * View for main fragment
	 */
	private View mainFragment = null;
	private LocationHelper _location = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh LocationHelper is made for each view; init may prompt the user for location
        // permission.
        _location = new LocationHelper();
        _location.init(getActivity());

        mainFragment = inflater.inflate(R.layout.favbusstopsfragment, container, false);


        // onResume also populates, and it follows onCreateView, so two requests start when the
        // fragment first appears.
        populateFavoriteStops();

        return mainFragment;
    }

    @Override
    public void onPause() {
	    Log.d(TAG,"OnPause");
	    super.onPause();
    }

    @Override
    public void onResume() {
        populateFavoriteStops();
        super.onResume();
    }


	

	public void repopulateFavoriteStops(){
        Log.d(TAG, "repopulate favorite stops.");
		FragmentActivity activity = getActivity();

		// The list is looked up in the activity's views; if it is not attached there yet, nothing
		// is reloaded and an error is logged.
		View v = activity.findViewById(R.id.favstoplist);
		if ( v != null)
        {
            populateFavoriteStops();
        }
		else
        {
            Log.e(TAG,"cannot find fav stop list layout");
        }
	}

    /**
     * fresh/re-populate favorite stops
     */
	private void populateFavoriteStops(){
        Log.d(TAG, "populate favorite stops, hashcode="+this.hashCode());
        FragmentActivity activity = getActivity();
        // getActivity returns null once the fragment is detached, and then there is no context to
        // load with.
        if ( activity == null)
        {
            return;
        }

        // Each call starts a new task; earlier tasks are left to finish.
        new AsyncFavStopRequest(activity, this).execute();

    }

    /**
     * Display or hide list of favorite bus stops
     * @param isStopListRequired If true, display the list else hide the list
     */
	protected void showStopList(boolean isStopListRequired) {
	    View stopMessage = mainFragment.findViewById(R.id.noFavStops);
        if ( stopMessage != null)
        {
            // True hides the empty-state message and its button; false shows them.
            stopMessage.setVisibility(isStopListRequired ? View.GONE : View.VISIBLE);
        }

        View viewButton = mainFragment.findViewById(R.id.btnNoFavShowNearyBy);
        if ( viewButton != null)
        {
            viewButton.setVisibility(isStopListRequired ? View.GONE : View.VISIBLE);

        }

    }

    /**
     * Show or hide progress bar
     * @param isShow If true, show progress bar else hide progress bar
     */
	protected void showProgress(boolean isShow) {
        View progress = mainFragment.findViewById(R.id.progressLoading);
        if ( progress != null)
        {
            // INVISIBLE keeps the bar's space in the layout, so hiding it does not shift the list.
            progress.setVisibility( isShow?View.VISIBLE:View.INVISIBLE);

        }
    }

    /**
     * Hands the list view to RouteStopViewHolder.fresh; it runs only while the fragment has an
     * activity.
     */
    public void forceRefresh() {
        FragmentActivity activity = getActivity();
        if ( activity == null)
        {
            return;
        }
        ListView favStops = mainFragment.findViewById(R.id.favstoplist);

        RouteStopViewHolder.fresh(activity, favStops);
    }

    @Override
    public void onFavItemChanged() {
        repopulateFavoriteStops();
    }

	// asynchronous call to get nearby stop info
    static class AsyncFavStopRequest extends AsyncTask<Void, Void, List<RouteDepatureTimes>> {

        private final Context ctx;
        private final FavStopsFragment parentFragment;
        private Throwable error = null;

        public AsyncFavStopRequest(Context ctx, FavStopsFragment parentFragment) {
            this.ctx = ctx;
            this.parentFragment = parentFragment;
        }

        public void execute()
        {
            // The task takes no input, so the varargs execute gets a single null Void.
            super.execute((Void) null);
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so the progress bar is
            // visible for the whole load.
            this.parentFragment.showProgress(true);
            super.onPreExecute();
        }

        @Override
        protected List<RouteDepatureTimes> doInBackground(Void... voids) {
            Logger.info(TAG, "execute AsyncNearbyStopScheduleRequests");

            // The no-argument overload passes no activity, so no permission prompt is started from
            // the background thread. It yields the default location when there is no provider or
            // fix.
            GeoCoordinate loc = parentFragment._location.getLastKnownLocation();

            // Departures are limited by NextBusConfig's maximum time per trip and current date,
            // relative to the location read above.
            return DataLayerFactory.getDataAccessLayer(ctx).
                    getFavStopInfo(NextBusConfig.maxTimePerTripForDisplay(),NextBusConfig.currentDate(),loc);
        }

        @Override
        protected void onPostExecute(List<RouteDepatureTimes> stops) {
            Logger.debug(TAG, "onPostExecute");
            // The empty-state views are hidden first and shown again below only when the result is
            // empty.
            parentFragment.showStopList(true);

            // When an error is set, the dialog is shown and the method returns before the progress
            // bar is hidden.
            if ( error != null)
            {
                ErrorMessageDialog msgDlg = new ErrorMessageDialog();
                msgDlg.setThrowable(error);
                msgDlg.show(parentFragment.getFragmentManager(), "Error");

                return;
            }

            Activity activity = parentFragment.getActivity();
            // The fragment may have been detached while the background work ran.
            if ( activity != null)
            {
                ListView favStops =  activity.findViewById(R.id.favstoplist);
                if ( favStops == null)
                {
                    return;
                }

                Context appCtx = activity.getApplicationContext();
                // On an empty result the list is hidden and the message and button appear. An
                // adapter is still set, over the empty list.
                if (stops.size() == 0)
                {
                    parentFragment.showStopList(false);
                    favStops.setVisibility(View.GONE);

                }
                else
                {
                    favStops.setVisibility(View.VISIBLE);
                }

                RouteListItemAdapter adapter = new RouteListItemAdapter(activity,appCtx,true, stops);

                // The adapter reports favorite changes back to this fragment, which repopulates.
                adapter.setFavItemChangeListener(parentFragment);

                favStops.setAdapter(adapter);
            }

            parentFragment.showProgress(false);

            // This runs after the adapter is set, so the refresh sees the new rows.
            parentFragment.forceRefresh();


        }
    }

}
