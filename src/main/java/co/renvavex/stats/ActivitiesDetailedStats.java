/*
 * Lists every activity that has recorded events, with its share of the total tracked time, and
 * opens the per-activity screen when a row is tapped. onCreate starts LoadAllApps, which loads the
 * activities off the main thread, collects one summary EventModel for each activity that has data,
 * adds up totalTime and sorts the list. Only after loading finishes is AppListAdapter attached, so
 * the adapter always reads a filled existingEvents list and a final totalTime. The task and the
 * adapter share the outer fields rather than passing data between them.
 */
package co.renvavex.stats;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.renvavex.R;
import co.renvavex.data.ActivityModel;
import co.renvavex.data.EventModel;
import co.renvavex.data.source.Data;
import co.renvavex.util.Logs;
import co.renvavex.util.Utils;

import io.sentry.Sentry;

import java.util.ArrayList;

public class ActivitiesDetailedStats extends AppCompatActivity {

    /**
     * Activities returned by data.getAllActivitiesDeletedNActive(); replaced wholesale in the
     * background task.
     */
    ArrayList<ActivityModel> allActs = new ArrayList<>();

    /**
     * One summary event per activity that has records, in the order left by Utils.sortEventArray;
     * this is the adapter's backing list.
     */
    ArrayList<EventModel> existingEvents = new ArrayList<>();
    Data data;

    //All activities total time
    long totalTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_detailed_stats);

        data = new Data(getApplicationContext());


        findViewById(R.id.close_app_statistics_listr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

// The task runs once per onCreate, so totalTime and existingEvents are filled only once per
// activity instance.
new LoadAllApps().execute();
    }




    @SuppressLint("StaticFieldLeak")
    public class LoadAllApps extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Runs on a worker thread; onPostExecute reads the fields this method fills only after
            // it returns.
            allActs =  data.getAllActivitiesDeletedNActive();

                for (ActivityModel a : allActs) {
                    //check if there is event in data base
                    EventModel temp = data.getAllExistingAppRecords50(a.getTitle());

                    //Check if activity had in data base any events
                    if (temp != null) {

                        // The event carries no display style of its own, so the owning activity's
                        // color and icon name are copied onto it for the list row.
                        temp.setColorCode(a.getColorCode());
                        temp.setImageName(a.getImageName());

                        existingEvents.add(temp);
                        // Sum of every listed event's time; the adapter divides by it to get each
                        // row's percentage.
                        totalTime += temp.getTotalTimeMillis();
                    }
                }

            Utils.sortEventArray(existingEvents, false);
            return null;
        }


        @Override
        protected void onPostExecute(Void unused) {
            findViewById(R.id.loading).setVisibility(View.GONE);
            // With no activity having records, the placeholder is shown and no adapter is
            // attached.
            if (existingEvents.size() < 1)
                findViewById(R.id.no_data_holder).setVisibility(View.VISIBLE);
            else {
                RecyclerView rvEventList;
                rvEventList = (RecyclerView) findViewById(R.id.app_stats_list);
                rvEventList.setLayoutManager(new LinearLayoutManager(ActivitiesDetailedStats.this));
                rvEventList.setAdapter(new AppListAdapter());
            }
        }
    }


    /**
     * Binds existingEvents rows: color strip, icon, title and a horizontal bar whose filled part
     * is the event's share of totalTime.
     */
    public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
        private LayoutInflater mInflater;

        AppListAdapter() {
            this.mInflater = LayoutInflater.from(ActivitiesDetailedStats.this);
        }

        @Override
        @NonNull
        public AppListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.acts_detailed_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

            try {
                // Color.parseColor throws IllegalArgumentException on a malformed color string;
                // the catch below logs the offending title and color.
                holder.appIndic.setBackgroundColor(Color.parseColor(existingEvents.get(position).getColorCode()));
                holder.appTitle.setText(existingEvents.get(position).getTitle());
                holder.appIcon.setImageResource(Utils.getImgScr(existingEvents.get(position).getImageName(), getApplicationContext()));

                holder.appIcon.setColorFilter(Color.parseColor(existingEvents.get(position).getColorCode()));
                // The whole row is clickable; position is captured so the listener opens the stats
                // of the event bound at bind time.
                holder.selectedItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getApplicationContext(), OneActivityStats.class);
                        // OneActivityStats reads this "title" extra to look the activity up by
                        // title.
                        i.putExtra("title", existingEvents.get(position).getTitle());
                        startActivity(i);
                    }
                });

                // Integer share of total time, truncated; e.g. 30 min out of 120 min gives
                // 3000/120 = 25. With no time at all, every row gets 0.
                int percent = (int) ((existingEvents.get(position).getTotalTimeMillis() * 100) / Math.max(totalTime, 1));

                LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)holder.percentColorInd.getLayoutParams();
                // The colored part and the spacer weights add to 100, so 25 fills a quarter of the
                // row and the spacer takes 75.
                params.weight = percent;
                holder.percentColorInd.setLayoutParams(params);

                holder.percentColorInd.setBackgroundColor(Color.parseColor(existingEvents.get(position).getColorCode()));

                LinearLayout.LayoutParams params2=(LinearLayout.LayoutParams)holder.spacer.getLayoutParams();
                params2.weight = 100 - percent;
                holder.spacer.setLayoutParams(params2);

                //set transparency level
                holder.percentColorInd.getBackground().setAlpha(50);
            } catch (Exception e) {
                Logs.d("fdjsfds325", "Title: " + existingEvents.get(position).getTitle() + " Color: " + existingEvents.get(position).getColorCode() );
                e.printStackTrace();
                // Failures are reported to Sentry and the row stays partly bound instead of
                // crashing the list.
                Sentry.capture(e);
            }

        }

        @Override
        public int getItemCount() {
            return existingEvents.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView appTitle;
            ImageView appIcon;
            View appIndic, percentColorInd, spacer, selectedItem;

            ViewHolder(View itemView) {
                super(itemView);

                // The root row view is kept so the click listener covers the entire item.
                selectedItem = itemView;
                appIndic = itemView.findViewById(R.id.app_color_indicator);
                appIcon = (ImageView) itemView.findViewById(R.id.app_logo);
                appTitle = (TextView) itemView.findViewById(R.id.app_name);
                percentColorInd = itemView.findViewById(R.id.percent_ind_color);
                spacer = itemView.findViewById(R.id.percent_ind_spacer);

            }

        }
    }

}
