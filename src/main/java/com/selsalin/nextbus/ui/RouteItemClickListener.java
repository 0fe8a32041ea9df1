/*
 * Opens the route detail screen when a row in a list of route and stop entries is tapped. The
 * tapped RouteDepatureTimes supplies its route and stop ids, which go into the intent under the
 * Const keys that RouteInfoFragment reads back.
 */
package com.selsalin.nextbus.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsalin.nextbus.Const;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.lib.activity.RouteInfoActivity;
import com.selsalin.nextbus.utils.Logger;

public class RouteItemClickListener implements AdapterView.OnItemClickListener {

	private final Context context;
	private final ListView listView;
	
	public RouteItemClickListener(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position,long id) {
		// The item is looked up through the stored ListView rather than parentView. The cast
		// expects that list's adapter to hold RouteDepatureTimes items, as RouteListItemAdapter
		// does.
		RouteDepatureTimes item = (RouteDepatureTimes) listView.getItemAtPosition(position);
		Logger.info("ItemClick", "clicked routeId=%d", item.getRoute().getId());
        Intent intent = new Intent(context, RouteInfoActivity.class);
        intent.putExtra(Const.ROUTE_ID, item.getRoute().getId());
        intent.putExtra(Const.STOP_ID, item.getStop().getId());
        context.startActivity(intent);
	}
}
