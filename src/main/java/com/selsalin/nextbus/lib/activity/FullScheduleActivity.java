/*
 * Shows every departure of one route at one stop. onCreate reads the route and stop ids from the
 * intent and starts AsyncFullScheduleRequest. That task loads the schedule through the data access
 * layer in the background, fills in each trip's service text from the service calendar, and
 * records the stop in the activity's stop field. Its onPostExecute, back on the UI thread, writes
 * the stop and route labels and binds the trips to a ListView through TripScheduleItemAdapter.
 * Each row caches its text views in a TripScheduleHolder. The options menu opens the app's other
 * screens.
 */
package com.selsalin.nextbus.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.selsalin.nextbus.Const;
import com.selsalin.nextbus.data.DataAccessLayer;
import com.selsalin.nextbus.data.DataLayerFactory;
import com.selsalin.nextbus.data.Route;
import com.selsalin.nextbus.data.RouteDepatureTimes;
import com.selsalin.nextbus.data.ServiceSchedule;
import com.selsalin.nextbus.data.Stop;
import com.selsalin.nextbus.data.TripDepatureTimes;
import com.selsalin.nextbus.lib.R;
import com.selsalin.nextbus.ui.ErrorMessageDialog;
import com.selsalin.nextbus.utils.AdMobHelper;
import com.selsalin.nextbus.utils.AnalyticsTracker;
import com.selsalin.nextbus.utils.AppProperties;
import com.selsalin.nextbus.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class FullScheduleActivity extends AppCompatActivity {

    private static final String TAG = "FullScheduleActivity";

    /**
     * Both ids default to 0 when the intent lacks the extra. They are read by the background task.
     */
    private int routeId = 0;
    private int stopId = 0;

    /**
     * Written on the background thread in doInBackground and read in onPostExecute, which
     * AsyncTask runs afterwards on the UI thread.
     */
    private Stop stop = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscheduleactivity);
        setTitle(getResources().getString(R.string.fullSchedule));

        //config ad bar
        AdView adView = AdMobHelper.createAdView(this);
        if (adView != null) {
            FrameLayout ad_bar = this.findViewById(R.id.ad_bar);
            ad_bar.addView(adView);
        }

        Intent intent = getIntent();
        routeId = intent.getIntExtra(Const.ROUTE_ID, 0);
        stopId = intent.getIntExtra(Const.STOP_ID, 0);

        // The application context is what the task uses to reach the data layer and to build
        // display strings.
        AsyncFullScheduleRequest request = new AsyncFullScheduleRequest(getApplicationContext());
        request.execute();
    }


    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.start(this,this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.stop(this,this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        this.getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        if (id == R.id.itemSearch){
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
            return true;
        }
        else if(id == R.id.itemFav){
            Intent intent = new Intent(this, FavStopsActivity.class);
            startActivity(intent);
            return true;
        }
        else if (id == R.id.itemMap){
            Intent intent = new Intent(this, GoogleMapView.class);
            startActivity(intent);
            return true;
        }
        else if (id == R.id.itemNearby){
            Intent intent = new Intent(this, NearbyActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onSwtichToMap(View view) {
        Intent intent = new Intent(this, GoogleMapView.class);
        startActivity(intent);
    }

    public void loadFullSchedule() {

    }


    /**
     * An inner class, so it reads routeId and stopId and writes stop directly on the enclosing
     * activity.
     */
    class AsyncFullScheduleRequest extends AsyncTask<Void, Void, RouteDepatureTimes> {

        private final Context ctx;

        /**
         * When non-null, onPostExecute shows an error dialog instead of the schedule.
         */
        private Throwable error = null;

        public AsyncFullScheduleRequest(final Context ctx) {
            this.ctx = ctx;
        }

        public void execute() {
            // Passes a single null Void so callers can start the task without arguments.
            this.execute((Void) null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected RouteDepatureTimes doInBackground(Void... params) {
            Logger.info(TAG,"execute AsyncNearbyStopScheduleRequests");
            DataAccessLayer reader = DataLayerFactory.getDataAccessLayer(this.ctx);
            RouteDepatureTimes fullSchedule = reader.getFullRouteSchedule(routeId, stopId);
            // Kept on the activity so onPostExecute can show the stop label.
            stop = fullSchedule.getStop();

            ServiceSchedule srvSchedule = reader.getServiceSchedule();
            List<TripDepatureTimes> departureTimes = fullSchedule.getDepartureTimes();

            for (TripDepatureTimes depatureTime : departureTimes) {
                // Looks up each trip's calendar by its service id. The first two elements of the
                // display array become the trip's service text, which the adapter later shows as
                // the service name and range.
                String[] serviceText = srvSchedule.getCalendar(depatureTime.getServiceId()).toDisplayString(ctx);
                depatureTime.setServiceText(serviceText[0], serviceText[1]);
            }
            return fullSchedule;
        }

        @Override
        protected void onPostExecute(RouteDepatureTimes models) {
            Logger.debug(TAG,"onPostExecute");
            // Returns before any view is touched, so the labels and list stay unset after an
            // error.
            if (this.error != null) {
                ErrorMessageDialog messageDialog = new ErrorMessageDialog();
                messageDialog.setThrowable(error);
                messageDialog.show(getSupportFragmentManager(), "Error");
                return;
            }

            FullScheduleActivity activity = FullScheduleActivity.this;
            if (activity != null) {
                //display stop information
                if (stop != null) {
                    TextView stopView = findViewById(R.id.txtStop);
                    stopView.setText(stop.getDisplayString());
                }
                // The route label is set only when the schedule carries a route.
                Route route = models.getRoute();
                if (route != null) {
                    TextView routeView = findViewById(R.id.txtRoute);
                    routeView.setText(route.getDisplayString(AppProperties.getInstance(getApplicationContext())));
                }
                //display full schedule
                ListView fullScheduleList = activity.findViewById(R.id.fullScheduleList);
                // Copies the departures into a new list that the adapter keeps, separate from the
                // model's own list.
                List<TripDepatureTimes> list = new ArrayList<TripDepatureTimes>();
                list.addAll(models.getDepartureTimes());
                fullScheduleList.setAdapter(new TripScheduleItemAdapter(ctx, list));
            }
        }
    }


    /**
     * Backs the schedule ListView with one row per trip. An item's id is simply its position.
     */
    public class TripScheduleItemAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private List<TripDepatureTimes> listData = new ArrayList<>();

        public TripScheduleItemAdapter(Context aContext, List<TripDepatureTimes> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(aContext);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TripDepatureTimes item = (TripDepatureTimes) this.getItem(position);
            // A new row is inflated and gets its holder stored in the tag. A recycled row reuses
            // the tagged holder. Both branches rebind all three fields, so a recycled row never
            // keeps another trip's text.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.tripschedule_listitem, null);
                TripScheduleHolder holder = new TripScheduleHolder(convertView);
                holder.setTripHeadSign(item.getTripHeadSign());
                holder.setSchedule(item.getDepartureTimes());
                holder.setServiceText(item.getServiceWeek(), item.getServiceRange());
                convertView.setTag(holder);
            } else {
                TripScheduleHolder st = (TripScheduleHolder) convertView.getTag();
                st.setTripHeadSign(item.getTripHeadSign());
                st.setSchedule(item.getDepartureTimes());
                st.setServiceText(item.getServiceWeek(), item.getServiceRange());
            }
            return convertView;
        }

    }

    /**
     * Caches the four text views of a row so that findViewById runs only once per inflated row.
     */
    class TripScheduleHolder {
        private TextView tripScheduleView;
        private TextView tripHeadSignView;
        private TextView serviceName;
        private TextView serviceRange;

        public TripScheduleHolder(View view) {
            this.tripHeadSignView = view.findViewById(R.id.txtTripHeadSign);
            this.tripScheduleView = view.findViewById(R.id.txtSchedule);
            this.serviceName = view.findViewById(R.id.txtServiceName);
            this.serviceRange = view.findViewById(R.id.txtServiceRange);
        }

        public void setTripHeadSign(String tripHeadSign) {
            this.tripHeadSignView.setText(tripHeadSign);
        }

        public void setSchedule(List<String> schedule) {
            // Joins the times with three spaces after each one, trailing separator included. For
            // example, ["08:00","08:30"] becomes "08:00   08:30   ", and an empty list gives empty
            // text.
            StringBuilder sb = new StringBuilder();
            for (String str : schedule) {
                sb.append(str);
                sb.append("   ");
            }
            this.tripScheduleView.setText(sb.toString());
        }

        public void setServiceText(String serviceName, String serviceRange) {
            this.serviceName.setText(serviceName);
            this.serviceRange.setText(serviceRange);
        }
    }
}
