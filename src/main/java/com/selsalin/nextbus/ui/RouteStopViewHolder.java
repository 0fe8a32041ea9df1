/*
 * Binds one list row to a route and stop departure prediction. It fills the titles, fetches
 * departure times on a background task when the prediction has not been requested yet, and then
 * shows trip rows or a no-route or error message. The request status kept on the shared
 * RouteDepatureTimes item moves from NOT_REQUESTED to REQUESTING to RECEIVED_RESULT, so a rebound
 * row neither starts a second fetch nor loses a result fetched earlier. The popup button adds or
 * removes a favorite, or opens the full schedule or the stop map, using the ids saved by the last
 * bind.
 */
package com.selsalin.nextbus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selsalin.nextbus.Const;
import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.NextBusConfig;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.TripDepatureTimes;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.lib.activity.FullScheduleActivity;
import com.selsalin.nextbus.lib.activity.RouteStopMapActivity;
import com.selsalin.nextbus.utils.AppProperties;
import com.selsalin.nextbus.utils.Logger;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Stored as the tag of a row view, because fresh reads it back with getChildAt(...).getTag().
 */
public class RouteStopViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	
	private static final String TAG="RouteStopViewHolder";
	private TextView routeTitleView = null;
	private TextView stopTitleView = null;
	private TextView noRouteView = null;
	private LinearLayout tripList = null;
	private ImageButton btnPopup = null;
	private final View parent;
	private final Context context;
	private final Activity activity;
	/**
	 * Read on the UI thread when a favorite save or remove finishes; null means nobody is told.
	 */
	private volatile FavItemChangedListener favItemChangeListener;

	
	private final LayoutInflater layoutInflater;

	/**
	 * Set by setStopAndRouteTitle and 0 until the first bind; the menu actions use them, and the
	 * prediction task compares them to tell whether the row still shows the same route and stop.
	 */
	private int routeId;
	private int stopId;
	/**
	 * True makes the popup offer removing a favorite instead of adding one.
	 */
	private final boolean showRemoveInPopupMenu;
	
	/**
	 * parent must already contain every view looked up below, since each reference is used later
	 * without a null check.
	 */
	public RouteStopViewHolder(Activity activity, Context context, View parent, boolean showRemoveInPopupMenu) {
		this.activity = activity;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.parent = parent;
		this.favItemChangeListener = null;
		this.showRemoveInPopupMenu = showRemoveInPopupMenu;
		
		this.routeTitleView = this.parent.findViewById(R.id.txtRoute);
		this.stopTitleView = this.parent.findViewById(R.id.txtStop);
		this.noRouteView = this.parent.findViewById(R.id.txtNoRoute);
		this.btnPopup = this.parent.findViewById(R.id.btnMenu);
		this.tripList = this.parent.findViewById(R.id.trip_departuretime_list);
		this.btnPopup.setOnClickListener(this);
	}
	
	public void setFavItemChangeListner(FavItemChangedListener listener) {
		this.favItemChangeListener = listener;
	}
	
	private void setStopAndRouteTitle(String stopTitle, String routeTitle) {
		this.routeTitleView.setText(routeTitle);
		this.stopTitleView.setText(stopTitle);
	}
	
	/**
	 * Also records the route and stop ids, so it must run before a menu click or a pending result
	 * check can use them.
	 */
	public void setStopAndRouteTitle(RouteDepatureTimes routePrediction) {
		String stopTitle = routePrediction.getStop().getDisplayString();
		AppProperties appProperties = AppProperties.getInstance(this.context);
		String routeTitle = routePrediction.getRoute().getDisplayString(appProperties);
		this.setStopAndRouteTitle(stopTitle, routeTitle);
		this.routeId = routePrediction.getRoute().getId();
		this.stopId = routePrediction.getStop().getId();
	}
	
	public void requestPrediction(RouteDepatureTimes routePrediction) {
		this.setStopAndRouteTitle(routePrediction);
		
		// Only NOT_REQUESTED starts a fetch. The status is set to REQUESTING before the task
		// starts, so binding the same item again while it is pending goes to the else branch and
		// does not send a duplicate request.
		if (routePrediction.getRequestStatus() == RouteDepatureTimes.RequestStatus.NOT_REQUESTED) {
			this.showLoading(true);
			routePrediction.setRequestStatus(RouteDepatureTimes.RequestStatus.REQUESTING);
			new AsyncGetPredictionRequests(this.context).sendRequest(routePrediction);
		} 
		else{
			this.setRoutePredictionText(routePrediction);
		}
	}

   /**
    * A null prediction only hides the spinner. A prediction that is still pending leaves the row
    * as it is. A received result rebuilds the trip rows in the iteration order of the trip map's
    * values, or shows the no_route text when there are no trips.
    */
   public void setRoutePredictionText(RouteDepatureTimes routePrediction) {
	   if (routePrediction == null) {
		   this.showLoading(false);
		   Logger.warn(TAG, "No RoutePrediction is returned");
		   return;
	   }
	   
	   if (routePrediction.getRequestStatus() != RouteDepatureTimes.RequestStatus.RECEIVED_RESULT) {
		   // if this route request is still under pending and no result is returned yet
		   // just leave it there and quit
		   return;
	   }
	   
	   // Clearing first keeps a rebound or refreshed row from piling up duplicate trip rows.
	   this.tripList.removeAllViews();
	   this.showLoading(false);

	   if (routePrediction.getTripSize() > 0) {
		   this.noRouteView.setVisibility(View.GONE);
		   Collection<TripDepatureTimes> tripDepartures = routePrediction.getTripMap().values();
		   for(TripDepatureTimes tripDeparture : tripDepartures) {
			   this.createTripItem(tripDeparture);
		   }
	   } else {
		   this.noRouteView.setVisibility(View.VISIBLE);
		   this.noRouteView.setText(R.string.no_route);
	   }
   }
   
   /**
    * Adds one trip row. In the departure texts, index 0 is the trip name,
    * index 1 the coming departure and later indexes the later departures.
    * @param tripDeparture
    */
   private void createTripItem(TripDepatureTimes tripDeparture) {
	   View tripItemView = this.layoutInflater.inflate(R.layout.triplistitem, null);
	   // The row is attached before its texts are filled; its own child views are found through
	   // tripItemView.
	   this.tripList.addView(tripItemView);
	   TextView txtTripIndicator = tripItemView.findViewById(R.id.txtTripName);
	   TextView txtComing = tripItemView.findViewById(R.id.txtComing);
	   TextView txtLater = tripItemView.findViewById(R.id.txtLater);
	   AppProperties properties = AppProperties.getInstance(this.context);
	   // Only hides the head sign; the text is still set, so the row is ready if the view is shown
	   // again.
	   if (!properties.showTripHeadSign()) {
		   txtTripIndicator.setVisibility(View.GONE);
	   }
	   txtTripIndicator.setText(tripDeparture.getTripHeadSign());
	   
	   Date currentLocalTime = NextBusConfig.currentDate();
	   String postfix = this.context.getResources().getString(R.string.minute_short);
	   // Texts are built relative to the current time, with the short minute string passed as the
	   // suffix.
	   List<String> tripTexts = tripDeparture.getDepatureTime(currentLocalTime, postfix);
	   for(int i=0; i< tripTexts.size(); ++i) {
		   String text = tripTexts.get(i);
		   // Null entries are skipped, so the matching view keeps its layout text. Every index
		   // from 2 up writes to the same txtLater, so the last non-null one wins: for four texts,
		   // txtComing gets index 1 and txtLater ends with index 3.
		   if (text != null) {
			   if (i == 0) {
				   // ignore trip name
				   continue;
			   } else if (i == 1) {
				   if (text.length() > 0) {
					   txtComing.setText(text);
				   } else {
					   txtComing.setVisibility(View.GONE);
				   }
			   } else {
				   txtLater.setText(text);
			   }
		   }
	   }
   }

   /**
    * The spinner and the trip list are shown one at a time, and both are looked up again on each
    * call.
    */
   private void showLoading(boolean visible) {
	   View progressBar = this.parent.findViewById(R.id.progressLoading);
	   progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	   View tripLayoutView = this.parent.findViewById(R.id.trip_departuretime_list);
	   tripLayoutView.setVisibility(visible ? View.GONE : View.VISIBLE);
   }
   
   @Override
   public void onClick(View v) {
	   // Builds the menu from R.menu.popup and then removes either the add or the remove favorite
	   // item, so only one of them is offered.
	   PopupMenu popup = new PopupMenu(this.context, v);
       MenuInflater inflater = popup.getMenuInflater();
       inflater.inflate(R.menu.popup, popup.getMenu());
	   popup.setOnMenuItemClickListener(this);
	   
	   if (this.showRemoveInPopupMenu) {
		   popup.getMenu().removeItem(R.id.itemFav);
	   } else {
		   popup.getMenu().removeItem(R.id.itemRemoveFav);
	   }
	   
       popup.show();
   }

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Favorite changes run on a background task and report back through favItemChangeListener.
		// The schedule and map screens start with FLAG_ACTIVITY_NEW_TASK through this.context, and
		// the map gets only the route id.
		int itemId = item.getItemId();
		if (itemId == R.id.itemFav) {
			new AsyncSaveFavStopRequest(this.context).save(this.routeId, this.stopId);
			return true;
		}
		
		if (itemId == R.id.itemRemoveFav) {
			new AsyncSaveFavStopRequest(this.context).remove(this.routeId, this.stopId);
			return true;
		}
		
		if (itemId == R.id.itemFullSchedule) {
			Intent intent = new Intent(this.activity, FullScheduleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Const.ROUTE_ID, this.routeId);
			intent.putExtra(Const.STOP_ID, this.stopId);
			this.context.startActivity(intent);
			return true;
		}
		
		if (itemId == R.id.itemStopMap) {
			Intent intent = new Intent(this.activity, RouteStopMapActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Const.ROUTE_ID, this.routeId);
			this.context.startActivity(intent);
			
			return true;
		}

		return false;
	}
	
	/**
	 * Resets every adapter item to NOT_REQUESTED, including items that are off screen, but only
	 * visible rows fetch now; the others fetch when they are next bound through requestPrediction.
	 * For example, with the first visible position at 5, item 7 maps to child 2 and item 3 maps to
	 * getChildAt(-2), which gives null.
	 */
	public static void fresh(Activity activity, ListView listView) {
		RouteDepatureTimes routePrediction = null;
		RouteStopViewHolder viewHolder = null;
		View child = null;
		for(int i=0; i<listView.getCount(); ++i) {
			routePrediction = (RouteDepatureTimes)listView.getAdapter().getItem(i);
			// force to refresh
			routePrediction.setRequestStatus(RouteDepatureTimes.RequestStatus.NOT_REQUESTED);
			// child views are indexed from the first visible position
			child = listView.getChildAt(i - listView.getFirstVisiblePosition());
			if (child != null) {
				viewHolder = (RouteStopViewHolder)child.getTag();
				if (viewHolder != null)
					viewHolder.requestPrediction(routePrediction);
			}
		} 	
	}
	
	/**
	 * Runs with three Integers: the route id, the stop id, and an action where 0 saves and 1
	 * removes, as set by save and remove.
	 */
	class AsyncSaveFavStopRequest extends AsyncTask<Integer, Void, Void> {
		private final Context ctx;
		private Throwable error = null;
		
		public AsyncSaveFavStopRequest(Context ctx) {
			this.ctx = ctx;
		}
		
		public void save(int routeId, int stopId) {
			this.execute(routeId, stopId, 0);
		}
		
		public void remove(int routeId, int stopId) {
			this.execute(routeId, stopId, 1);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... routeStops) {
			Logger.info(TAG, "execute AsyncNearbyStopScheduleRequests");
			
			int routeId = routeStops[0];
			int stopId = routeStops[1];
			int action = routeStops[2];
			
			try {
				this.saveFavorate(routeId, stopId, action);
			} catch (Throwable e) {
				Logger.error(TAG, "Get NarbyRoutePrediction failed", e);
				this.error = e;
			}
			
			return null;
		}
		
		/**
		 * A save is skipped when isThisFavorate already finds the pair; any action other than 0
		 * deletes.
		 */
		public void saveFavorate(int routeId, int stopId, int action) {
			DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(this.ctx);
			if (action == 0) {
				boolean alreadyExist = this.isThisFavorate(routeId, stopId);
				if (!alreadyExist) {
					dal.saveFavoriteRouteStop(routeId, stopId);
				}
			} else {
				dal.deleteFavoriteRouteStop(stopId, routeId);
			}
		}
		
		/**
		 * Matches a favorite only when both the route id and the stop id are equal, scanning the
		 * list that getFavStopInfo returns for the current date.
		 */
		protected boolean isThisFavorate(int routeId, int stopId) {
			DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(this.ctx);
			Date currentDate = new Date();
			List<RouteDepatureTimes> predictions = dal.getFavStopInfo(10, currentDate, null);
			for(RouteDepatureTimes p : predictions) {
				if (p.getRoute().getId() == routeId && p.getStop().getId() == stopId) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Runs on the UI thread after doInBackground whether or not saveFavorate threw, so the
		 * listener is told in both cases.
		 */
		@Override
		protected void onPostExecute(Void result) {
			Logger.debug(TAG, "onPostExecute");
			
			if (RouteStopViewHolder.this.favItemChangeListener != null) {
				RouteStopViewHolder.this.favItemChangeListener.onFavItemChanged();
			}
		}
	}
	
	/**
	 * Keeps the caller's item so the result is written into that shared list item rather than into
	 * the returned object.
	 */
	class AsyncGetPredictionRequests extends AsyncTask<RouteDepatureTimes, Void, RouteDepatureTimes> {
		private final Context ctx;
		private RouteDepatureTimes routePrediction;
		private Throwable error = null;

		public AsyncGetPredictionRequests(Context ctx) {
			this.ctx = ctx;
		}
		
		public void sendRequest(RouteDepatureTimes routePrediction) {
			this.routePrediction = routePrediction;
			this.execute(routePrediction);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected RouteDepatureTimes doInBackground(RouteDepatureTimes ... routePredictions) {
			Logger.info(TAG, "execute AsyncNearbyStopScheduleRequests");

			// Any exception is caught and stored in error, and null is returned; onPostExecute
			// checks error before it uses the result.
			RouteDepatureTimes routePredictionReq = routePredictions[0];
			DataAccessLayer dal = DataLayerFactory.getDataAccessLayer(this.ctx);
			try {
				Date currentLocalTime = NextBusConfig.currentDate();
				Logger.info(TAG, "getRouteDepartureTime for route %d, stop %d", 
						routePredictionReq.getRoute().getId(),
						routePredictionReq.getStop().getId());
				return dal.getRouteDepartureTime(routePredictionReq.getRoute(), 
					                              routePredictionReq.getStop(), 
					                              currentLocalTime);
			} catch (Throwable e) {
				Logger.error(TAG, "Get NarbyRoutePrediction failed", e);
				this.error = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(RouteDepatureTimes result) {
			Logger.debug(TAG, "onPostExecute");
			// RECEIVED_RESULT is set even after a failure, so binding the row again shows the
			// stored state instead of fetching again until fresh resets it.
			this.routePrediction.setRequestStatus(RouteDepatureTimes.RequestStatus.RECEIVED_RESULT);
			if (this.error == null)
				this.routePrediction.setTripDepartureTime(result.getDepartureTimes());

			// A row recycled for another route or stop meanwhile is left to show that one.
			if (routeId != this.routePrediction.getRoute().getId() || stopId != this.routePrediction.getStop().getId())
				return;
			// Reached only when the row still shows this route and stop, so a result that arrives
			// late never overwrites another route's row.
			RouteStopViewHolder.this.showLoading(false);

			// A failure replaces the trip rows with the message resource that ErrorMessageDialog
			// picks for the exception.
			if (this.error != null) {
				int msgId = ErrorMessageDialog.getErrorMessageResourceId(error);
				String message = RouteStopViewHolder.this.context.getString(msgId);
				tripList.removeAllViews();
				noRouteView.setVisibility(View.VISIBLE);
				noRouteView.setText(message);
				return;
			}
			
			RouteStopViewHolder.this.setRoutePredictionText(this.routePrediction);
		}
	}

}
