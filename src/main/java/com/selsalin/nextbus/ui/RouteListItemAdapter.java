/*
 * Binds a list of RouteDepatureTimes to rows built from the routestopfragment layout, with one
 * RouteStopViewHolder per row kept in the view's tag. The constructor sets the data, the activity
 * and context, and whether a row's popup offers removal. setFavItemChangeListener supplies a
 * listener that getView passes to each holder it binds.
 */
package com.selsalin.nextbus.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.R;

import java.util.ArrayList;
import java.util.List;

/*
* Listview adapter
 */
public class RouteListItemAdapter extends BaseAdapter {
	private final boolean showRemoveInPopup;
	private final Activity activity;

	/**
	 * The constructor replaces this empty list with the caller's list and uses it as given;
	 * getCount and getItem read it directly.
	 */
	private List<RouteDepatureTimes> listData = new ArrayList<RouteDepatureTimes>();

	private LayoutInflater layoutInflater;
	private final Context context;
	
	private FavItemChangedListener favItemChangeListener = null;

	public RouteListItemAdapter(Activity activity, Context context,
			boolean showRemoveInPopup, List<RouteDepatureTimes> listData) {
		this.activity = activity;
		this.context = context;
		this.listData = listData;
		this.showRemoveInPopup = showRemoveInPopup;
		layoutInflater = LayoutInflater.from(this.context);
	}

	public void setFavItemChangeListener(FavItemChangedListener favItemChangeListener) {
		this.favItemChangeListener = favItemChangeListener;
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id follows the row index rather than the item.
		return position;
	}

	/*
	 * Creates a view with its holder only once and reuses recycled views,
	 * requesting a prediction only for items not requested yet.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteDepatureTimes item = (RouteDepatureTimes) getItem(position);
		
		if (convertView == null) {
			View theView = layoutInflater.inflate(R.layout.routestopfragment, null);
			RouteStopViewHolder holder = new RouteStopViewHolder(
					activity, 
					context, 
					theView, 
					showRemoveInPopup);
			holder.setFavItemChangeListner(favItemChangeListener);
			holder.setStopAndRouteTitle(item);
			// The holder is stored in the tag so that the recycled-view branch below can retrieve
			// it with a cast.
			theView.setTag(holder);
			holder.requestPrediction(item);
			convertView = theView;
		}
		else {
			RouteStopViewHolder holder = (RouteStopViewHolder)convertView.getTag();
			// The listener is assigned again on reuse, so a listener set after the row was created
			// still applies.
			holder.setFavItemChangeListner(favItemChangeListener);
			holder.setStopAndRouteTitle(item);
			// A recycled row takes its prediction text from the new item, so it does not keep the
			// text of the item it showed before.
			holder.setRoutePredictionText(item);
			if (item.getRequestStatus() == RouteDepatureTimes.RequestStatus.NOT_REQUESTED) {
				holder.requestPrediction(item);
			}
		}

		return convertView;
	}
}
