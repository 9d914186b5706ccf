/*
 * Shows a productivity chart and a per-app time list for one day, a seven-day span, or one
 * calendar month, starting from the `selectedStartDay` midnight. `loadEvents` writes the header
 * labels and then starts a `LoadEvents` task. In the background that task fills `allAppEvents`,
 * `chartData` and `bottomText` from `Data`. On the UI thread it then redraws the `LineView` and
 * rebuilds the `RecyclerView` adapter over `allAppEvents`. Clicks on the date arrows, view-type
 * choices, date picker and untracked-time checkbox all change `selectedStartDay`,
 * `viewTypeSelected` or a `Data` setting, then call `loadEvents` again.
 */
package co.renvavex.stats;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import co.renvavex.R;
import co.renvavex.data.EventModel;
import co.renvavex.data.source.Data;
import co.renvavex.util.Logs;
import co.renvavex.util.Utils;

import im.dacer.androidcharts.LineView;

import java.util.ArrayList;
import java.util.Calendar;

public class ProductivityStats extends AppCompatActivity  implements View.OnClickListener{

    private LineView lineView;
    Data data;

    /**
     * Local-time midnight that every range starts from. It is changed by navigation clicks and the
     * date picker, and the month branch of the background task sets it to the first of the month.
     */
    Calendar selectedStartDay;

    public static final String DEBBUGGING = "ProductivityStats14123";

    public static final int DAY_VIEW = 1;
    public static final int WEEK_VIEW = 2;
    public static final int MONTH_VIEW = 3;

    /**
     * Read by `loadEvents`, the background task and the prev/next handlers, so all of them agree
     * on the range length for the current mode.
     */
    int viewTypeSelected = DAY_VIEW;

    /**
     * Seven productivity percentages, one per chart point. The background task replaces this list
     * as a whole and `updateChart` hands it to the line view.
     */
    ArrayList<Integer> chartData = new ArrayList<>();
    /**
     * Seven x-axis labels, cleared and refilled by the background task and read by `updateChart`.
     */
    ArrayList<String> bottomText = new ArrayList<>();

    /**
     * Events for the whole selected range, including a synthetic untracked entry when that option
     * is on. The same list backs the chart-detail visibility check and the app list adapter.
     */
    ArrayList<EventModel> allAppEvents = new ArrayList<>();
    /**
     * loading is true from a load's onPreExecute to the end of its onPostExecute; loadAgain asks
     * for one more load then.
     */
    boolean loading, loadAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productivity_stats);

        // Strips the time of day so the first range begins at today's local midnight; the same
        // reset is repeated by the navigate-to-today button.
        selectedStartDay = Calendar.getInstance();
        selectedStartDay.set(Calendar.HOUR_OF_DAY, 0);
        selectedStartDay.set(Calendar.MINUTE, 0);
        selectedStartDay.set(Calendar.SECOND, 0);
        selectedStartDay.set(Calendar.MILLISECOND, 0);

        // `Data` must exist before `initViews`, which reads its untracked-time setting to seed the
        // checkbox.
        data = new Data(getApplicationContext());
        lineView = (LineView) findViewById(R.id.line_view);
        initViews();

        loadEvents();
    }


    /**
     * Wires every clickable control to `onClick`, styles the chart, and draws it once with the
     * still-empty lists until the first load finishes.
     */
    public void initViews(){

        findViewById(R.id.navigate_to_today).setOnClickListener(this);
        findViewById(R.id.view_type_selecter).setOnClickListener(this);
        findViewById(R.id.close_view_chooser).setOnClickListener(this);
        findViewById(R.id.close_app_dynamics).setOnClickListener(this);

        ((ImageView)findViewById(R.id.close_view_chooser)).setColorFilter(Color.WHITE);

        findViewById(R.id.day_type_text).setOnClickListener(this);
        findViewById(R.id.week_type_text).setOnClickListener(this);
        findViewById(R.id.month_type_text).setOnClickListener(this);

        ((ImageView)findViewById(R.id.view_type_arrow)).setColorFilter(Color.parseColor("#737373"));

        findViewById(R.id.current_month).setOnClickListener(this);
        findViewById(R.id.prevDayMove).setOnClickListener(this);
        findViewById(R.id.nextDayMove).setOnClickListener(this);

        findViewById(R.id.prod_settings_switch).setOnClickListener(this);

        lineView.setColorArray(new int[]{ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark)});
        lineView.setDrawDotLine(true);//optional
        lineView.setShowPopup(3);//optional


        updateChart();

        ((CheckBox)findViewById(R.id.untracked_time_box)).setChecked(data.showUntrackedTimeProductivity());
        ((CheckBox)findViewById(R.id.untracked_time_box)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Saving the choice before reloading matters because the background task asks `Data`
            // for this setting, not the checkbox.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                data.setShowUntrackedTimeProductivity(isChecked);
                loadEvents();
            }
        });
    }

    /**
     * Returns the toolbar from the view-type chooser back to the date controls, the reverse of the
     * `view_type_selecter` click.
     */
    public void closeViewChooser(){
        findViewById(R.id.cal_control_holder).setVisibility(View.VISIBLE);
        findViewById(R.id.cal_view_types).setVisibility(View.GONE);
    }

    /**
     * Labels are set here on the UI thread before the task runs. Because of that, in month view
     * the label comes from `selectedStartDay` before the task moves it to the first of the month;
     * the month and year shown are unaffected.
     */
    public void loadEvents(){

        if (viewTypeSelected == DAY_VIEW) {
            ((TextView) findViewById(R.id.current_month)).setText(Utils.convertMillisToDayToolbarStr(selectedStartDay.getTimeInMillis()));
            ((TextView)findViewById(R.id.selected_view_type)).setText(getResources().getString(R.string.day_view));
        }else if (viewTypeSelected == WEEK_VIEW){
            long startTime = selectedStartDay.getTimeInMillis();
            // The week label spans `start` to `start` plus seven days, so a week starting on the
            // 3rd reads "03 - 10, MMM yyyy".
            long endTime = startTime + AlarmManager.INTERVAL_DAY*7;

            String displayStr = Utils.convertMillsToPattern(startTime, "dd") + " - "+ Utils.convertMillsToPattern(endTime, "dd, MMM yyyy");
            ((TextView) findViewById(R.id.current_month)).setText(displayStr);
            ((TextView)findViewById(R.id.selected_view_type)).setText(getResources().getString(R.string.week_view_short));

        }else if (viewTypeSelected == MONTH_VIEW){
            ((TextView) findViewById(R.id.current_month)).setText(Utils.convertMillsToPattern(selectedStartDay.getTimeInMillis(), "MMM, yyyy"));
            ((TextView) findViewById(R.id.selected_view_type)).setText(getResources().getString(R.string.month_view));
        }


        // A load asked for while one runs starts when that one ends, so two never fill the lists
        // at once.
        if (loading)
            loadAgain = true;
        else
            new LoadEvents().execute();
    }

    /**
     * Wraps `chartData` as the single series the line view expects and pairs it with `bottomText`;
     * both must have seven entries after a load.
     */
    public void updateChart(){

        lineView.setBottomTextList(bottomText);

        ArrayList<ArrayList<Integer>> dataList = new ArrayList<>();
        dataList.add(chartData);

        lineView.setDataList(dataList);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadEvents extends AsyncTask<Void, Void, Void> {

        /**
         * Unused counters local to each task run.
         */
        int timesUsed = 0;
        long totalTime = 0;

        @Override
        protected void onPreExecute() {
            loading = true;
            // Shows the spinner and hides the chart and the empty message while loading.
            // `allAppEvents` is emptied now so the emptiness check never sees stale data, and the
            // list lets go of its adapter until onPostExecute sets a new one.
            findViewById(R.id.stats_loading).setVisibility(View.VISIBLE);
            findViewById(R.id.no_stats_avaliable).setVisibility(View.GONE);
            lineView.setVisibility(View.INVISIBLE);
            allAppEvents.clear();
            ((RecyclerView) findViewById(R.id.productivity_app_list)).setAdapter(null);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Range length in days: 1 for day view, 7 for week view, and the month's real
                // length for month view (28 for a non-leap February, 31 for March).
                int daysToLoad = 1;

                if (viewTypeSelected == WEEK_VIEW){
                    daysToLoad = 7;
                }else if (viewTypeSelected == MONTH_VIEW){
                    selectedStartDay.set(Calendar.DAY_OF_MONTH, 1);
                    Calendar tempCal = Calendar.getInstance();
                    tempCal.setTimeInMillis(selectedStartDay.getTimeInMillis());
                    daysToLoad = tempCal.getActualMaximum(Calendar.DAY_OF_MONTH);
                }


                // Storage is queried with a UTC-converted start, while labels below keep using the
                // local `selectedStartDay` millis.
                long startTime = Utils.convertMillsFromLocalToUTC(selectedStartDay.getTimeInMillis());
                long endTime = startTime + AlarmManager.INTERVAL_DAY*daysToLoad;


                data.getActivityStats(startTime, endTime, allAppEvents);

                // Pads the range with an untracked entry so percentages cover the full span. For
                // example, one day with 6 h tracked gives 86,400,000 − 21,600,000 = 64,800,000 ms
                // (18 h) untracked. No entry is added when tracked time already fills or exceeds
                // the range.
                if (data.showUntrackedTimeProductivity()){
                    long totalTimer = 0;
                    for (EventModel event : allAppEvents){
                        totalTimer += event.getTotalTimeMillis();
                    }

                    long TotalUntrackedTimer = (AlarmManager.INTERVAL_DAY*daysToLoad)- totalTimer;
                    Logs.d( DEBBUGGING,"TotalUntrackedTimer: "+TotalUntrackedTimer + " totalTracked: "+totalTimer);

                    if (TotalUntrackedTimer > 0) {
                        EventModel blankEvent = EventModel.getInstance();
                        blankEvent.setTitle(getString(R.string.untracked_time));
                        blankEvent.setTotalTimeMillis(TotalUntrackedTimer);
                        blankEvent.setColorCode("#C0C0C0");
                        blankEvent.setImageName("empty_circle_icon");
                        // Rating 3 maps to 50 in `getProductivityPercent`, so untracked time pulls
                        // each chart point toward the middle.
                        blankEvent.setProductivityRating(3);
                        blankEvent.setCategory(getString(R.string.untracked));
                        blankEvent.setPackageName("untracked");
                        allAppEvents.add(blankEvent);
                    }
                }


                Utils.sortEventArray(allAppEvents, false);


                //******************* Line chart code  ************
                long startTimeTemp = selectedStartDay.getTimeInMillis();
                long utcEndTime = startTime + AlarmManager.INTERVAL_DAY*daysToLoad;
                long utcStartTime = startTime;
                long totalTimeMills = utcEndTime - utcStartTime;
                // The range is split into seven equal query buckets. For a day that is 86,400,000
                // / 7 = 12,342,857 ms, about 3.4 h per point.
                long intervalTimeMills = totalTimeMills / 7;


                // Labels advance by a sixth of the range, so seven labels reach from the start to
                // the end. A day gets labels at 12 AM, 4 AM, 8 AM, 12 PM, 4 PM, 8 PM, and one more
                // at the end.
                long lengthOfDisplay = totalTimeMills / 6;

                ArrayList<Integer> chartDataList = new ArrayList<>();

                bottomText.clear();
                ArrayList<EventModel> events = new ArrayList<>();

                for (int i = 0; i < 7; i++) {

                    // At the seventh point the label time would be exactly the next range's start
                    // (24 h later for a day). Stepping back 1 ms keeps it inside the range, so the
                    // last day label reads "11 PM" instead of "12 AM". The bucket start moves back
                    // by the same amount.
                    if (i == 6){
                        startTimeTemp = startTimeTemp - 1;
                        utcStartTime = utcStartTime - 1;
                    }

                    // Day view labels hours; week and month views label the day of month.
                    if (viewTypeSelected == DAY_VIEW) {
                        bottomText.add(Utils.convertMillsToPattern(startTimeTemp, "h aa"));
                    }else {
                        bottomText.add(Utils.convertMillsToPattern(startTimeTemp, "dd"));
                    }
                    utcEndTime = utcStartTime + intervalTimeMills;

                    data.getActivityStats(utcStartTime, utcEndTime, events);

                    // Same untracked padding as for the whole range, but measured against this
                    // bucket's own length.
                    if (data.showUntrackedTimeProductivity()){
                        long totalTimer = 0;
                        for (EventModel event : events){
                            totalTimer += event.getTotalTimeMillis();
                        }

                        long TotalUntrackedTimer = utcEndTime - utcStartTime- totalTimer;

                        if (TotalUntrackedTimer > 0) {
                            EventModel blankEvent = EventModel.getInstance();
                            blankEvent.setTitle(getString(R.string.untracked_time));
                            blankEvent.setTotalTimeMillis(TotalUntrackedTimer);
                            blankEvent.setColorCode("#C0C0C0");
                            blankEvent.setImageName("empty_circle_icon");
                            blankEvent.setProductivityRating(3);
                            blankEvent.setCategory(getString(R.string.untracked));
                            blankEvent.setPackageName("untracked");
                            events.add(blankEvent);
                        }
                        Logs.d( DEBBUGGING,"444444444444444 TotalUntrackedTimer: "+TotalUntrackedTimer + " totalTracked: "+totalTimer + " UtcStartTime: "+utcStartTime + " UtcEndTime: "+utcEndTime);
                    }
                    // The next bucket starts where this one ended, so buckets are contiguous.
                    utcStartTime = utcEndTime;


                    long TotalTime100Percent = 0;
                    long productivityAvarage = 0;

                    // Scores each bucket as a time-weighted average of rating percents. Times are
                    // first cut to seconds, then multiplied by 100 for the full-score total. For
                    // example, 600 s at rating 4 gives 60,000 possible and 60,000 − 25% = 45,000
                    // productive, which scores 75.
                    for (int z = 0; z < events.size(); z++) {

                        // This division rewrites the event in `events` in place. Only this
                        // per-bucket list is touched; `allAppEvents` keeps milliseconds for the
                        // app list.
                        events.get(z).setTotalTimeMillis(events.get(z).getTotalTimeMillis()/1000L);

                        long tempTotal = events.get(z).getTotalTimeMillis() * getProductivityPercent(5);
                        TotalTime100Percent = TotalTime100Percent + tempTotal;

                        Logs.d( DEBBUGGING,"asdfjin Line: 362: tempTotal: " + tempTotal + " totalTime100Perc: " + TotalTime100Percent + " productivityAvarage: " + productivityAvarage);

                        tempTotal = tempTotal - getPercentOfNumber(tempTotal, (100-((int) getProductivityPercent(events.get(z).getProductivityRating()))));
                        productivityAvarage = productivityAvarage + tempTotal;

                        Logs.d( DEBBUGGING,"asdfjin Line: 366: tempTotal: " + tempTotal + " productivityAvarage: " + productivityAvarage + " percent: "+ getPercentOfNumber(tempTotal, (100-((int) getProductivityPercent(events.get(z).getProductivityRating())))));
                    }

                    // `events` is reused across buckets, so it is emptied before the next bucket's
                    // fetch adds to it.
                    events.clear();

                    // A bucket with no events (untracked padding off) has 0 productive of 0 total,
                    // which `whatIsXpercOfY` charts as 50.
                    chartDataList.add((int) whatIsXpercOfY(productivityAvarage, TotalTime100Percent));
                    Logs.d( DEBBUGGING,"222222222 totalTime100: " + TotalTime100Percent + " productivityAvag: " + productivityAvarage + " Percent: " + whatIsXpercOfY(productivityAvarage, TotalTime100Percent));

                    startTimeTemp = startTimeTemp + lengthOfDisplay;
                }

                // Published only after all seven points succeed. If an exception is caught,
                // `chartData` keeps its previous values.
                chartData = chartDataList;


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {

            // An empty `allAppEvents` means nothing was tracked and no untracked padding was
            // added, so the chart details and line give way to the empty message.
            if (allAppEvents.size() < 1){
                findViewById(R.id.no_stats_avaliable).setVisibility(View.VISIBLE);
                findViewById(R.id.chart_details).setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);

            }else{
                findViewById(R.id.no_stats_avaliable).setVisibility(View.GONE);
                findViewById(R.id.chart_details).setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
            }

            findViewById(R.id.stats_loading).setVisibility(View.GONE);

            // Runs on the UI thread after the background work, so the line view reads the finished
            // `chartData` and `bottomText`.
            updateChart();

            setupAppList();
            loading = false;
            if (loadAgain) {
                loadAgain = false;
                new LoadEvents().execute();
            }
        }
    }


    /**
     * A new adapter is built on every load because the adapter takes its total time from
     * `allAppEvents` when constructed.
     */
    public void setupAppList(){
        RecyclerView appList = (RecyclerView) findViewById(R.id.productivity_app_list);
        appList.setLayoutManager(new LinearLayoutManager(this));
        AppListAdapter adapter = new AppListAdapter();
        appList.setAdapter(adapter);
    }

    /**
     * Lists `allAppEvents` in their sorted order, showing each event's share of the summed time,
     * its duration, rating name, category and icon, with an expandable details section per row.
     */
    public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
        /**
         * Sum of all event times, including untracked; it is the denominator for every row's
         * percentage.
         */
        private long appListTotalTime = 0;
        private LayoutInflater mInflater;

        // sums the time of all loaded events
        AppListAdapter() {
            this.mInflater = LayoutInflater.from(ProductivityStats.this);

            for (EventModel event : allAppEvents){
                appListTotalTime += event.getTotalTimeMillis();
            }
        }

        // inflates the row layout from xml when needed
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.acts_stats_list_layout, parent, false);
            return new ViewHolder(view);
        }

        // binds the event data to the views of each row
        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            // With a zero total, a percentage cannot be computed, so the row is left unbound.
            if (appListTotalTime == 0){
                return;
            }

            holder.appIndic.setBackgroundColor(Color.parseColor(allAppEvents.get(position).getColorCode()));

            String title = allAppEvents.get(position).getTitle();
            holder.appTitle.setText(title);


            // Integer math truncates: 3 h of a 24 h total is 10,800,000 × 100 / 86,400,000 = 12%,
            // and shares under 1% show 0%.
            int percentage = (int) ( (allAppEvents.get(position).getTotalTimeMillis() * 100) / appListTotalTime );

            holder.appPercentage.setText(percentage + "%");

            holder.totalTime.setText(Utils.getTimeInWords(allAppEvents.get(position).getTotalTimeMillis(), getApplicationContext()));
            holder.productivity.setText(Utils.getProductivityName(allAppEvents.get(position).getProductivityRating(), getApplicationContext()));

            // An empty category shows the localized "none" string rather than a blank.
            if (allAppEvents.get(position).getCategory().equals("")){
                holder.category.setText(getApplicationContext().getString(R.string.none));
            }else {
                holder.category.setText(allAppEvents.get(position).getCategory());
            }

            int imageId = Utils.getImgScr(allAppEvents.get(position).getImageName(), getApplicationContext());
            holder.appIcon.setImageResource(imageId);
            holder.appIcon.setColorFilter(Color.parseColor(allAppEvents.get(position).getColorCode()));

            // Tapping the row header toggles its details section and flips the arrow between down
            // (collapsed) and up (expanded).
            holder.topSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.appDetails.getVisibility() == View.VISIBLE){
                        holder.openInd.setImageResource(R.drawable.downarrow);
                        holder.appDetails.setVisibility(View.GONE);
                    }else {
                        holder.openInd.setImageResource(R.drawable.uparrow);
                        holder.appDetails.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return allAppEvents.size();
        }

        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder {
            View appIndic;
            ImageView appIcon;
            TextView appTitle;
            TextView appPercentage;
            TextView totalTime;
            TextView category;
            TextView productivity;

            View topSection;
            View appDetails;

            ImageView openInd;

            ViewHolder(View itemView) {
                super(itemView);

                appIndic = itemView.findViewById(R.id.appColorIndicator);
                appIcon = (ImageView) itemView.findViewById(R.id.appLogo);
                appTitle = (TextView) itemView.findViewById(R.id.appName);
                appPercentage = (TextView) itemView.findViewById(R.id.appPrercent);
                totalTime = (TextView) itemView.findViewById(R.id.total_time_text);
                category = (TextView) itemView.findViewById(R.id.category_text);
                productivity = (TextView) itemView.findViewById(R.id.productivity_text);
                topSection = itemView.findViewById(R.id.apps_details_root);
                appDetails = itemView.findViewById(R.id.details_section);
                openInd = (ImageView) itemView.findViewById(R.id.item_open_ind);
            }
        }
    }


    /**
     * Applies the picked date to `selectedStartDay`. The midnight time fields are kept because
     * `set(year, month, day)` does not touch them, and then the data is reloaded.
     */
    class mDatePickerListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            selectedStartDay.set(year, monthOfYear, dayOfMonth);
            loadEvents();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close_view_chooser:
                closeViewChooser();
                break;

            case R.id.view_type_selecter:
                Logs.d( "14214312  view_type_selecter");
                // Swaps the date controls for the view-type chooser; `closeViewChooser` reverses
                // this.
                findViewById(R.id.cal_control_holder).setVisibility(View.GONE);
                findViewById(R.id.cal_view_types).setVisibility(View.VISIBLE);
                break;

            // Each view-type choice closes the chooser, switches mode and reloads. The range
            // length follows from `viewTypeSelected` in both `loadEvents` and the task.
            case R.id.day_type_text:
                closeViewChooser();
                viewTypeSelected = DAY_VIEW;
                loadEvents();
                break;

            case R.id.week_type_text:
                closeViewChooser();
                viewTypeSelected = WEEK_VIEW;
                loadEvents();
                break;

            case R.id.month_type_text:
                closeViewChooser();
                viewTypeSelected = MONTH_VIEW;
                loadEvents();
                break;

            case R.id.current_month:
                // open calender view
                Calendar cal = selectedStartDay;
                // The picker opens on the currently selected day. `DatePickerDialog` and
                // `Calendar` both use zero-based months, so the month passes through unchanged.
                DatePickerDialog mDatePicker = new DatePickerDialog(this, new mDatePickerListener(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                mDatePicker.show();

                break;

            case R.id.prevDayMove:

                // Moves back by the current mode's step. Month view steps a calendar month, so
                // different month lengths are handled by `Calendar`.
                if (viewTypeSelected == DAY_VIEW) {
                    selectedStartDay.add(Calendar.DAY_OF_MONTH, -1);
                }else if (viewTypeSelected == WEEK_VIEW){
                    selectedStartDay.add(Calendar.DAY_OF_MONTH, -7);
                }else if (viewTypeSelected == MONTH_VIEW){
                    selectedStartDay.add(Calendar.MONTH, -1);
                }

                loadEvents();
                break;

            case R.id.navigate_to_today:
                selectedStartDay = Calendar.getInstance();
                selectedStartDay.set(Calendar.HOUR_OF_DAY, 0);
                selectedStartDay.set(Calendar.MINUTE, 0);
                selectedStartDay.set(Calendar.SECOND, 0);
                selectedStartDay.set(Calendar.MILLISECOND, 0);
                loadEvents();
                break;

            case R.id.nextDayMove:
                if (viewTypeSelected == DAY_VIEW) {
                    selectedStartDay.add(Calendar.DAY_OF_MONTH, 1);
                }else if (viewTypeSelected == WEEK_VIEW){
                    selectedStartDay.add(Calendar.DAY_OF_MONTH, 7);
                }else if (viewTypeSelected == MONTH_VIEW){
                    selectedStartDay.add(Calendar.MONTH, 1);
                }

                loadEvents();
                break;

            case R.id.close_app_dynamics:
                finish();
                break;

            case R.id.prod_settings_switch:
                hideShowStatsFilters();
                break;
        }
    }

    /**
     * Toggles the settings panel and swaps the switch icon between left (hidden) and right
     * (shown).
     */
    public void hideShowStatsFilters(){
        if (findViewById(R.id.prod_settings_layout).getVisibility() == View.VISIBLE){
            findViewById(R.id.prod_settings_layout).setVisibility(View.GONE);
            ((ImageView)findViewById(R.id.prod_settings_switch)).setImageResource(R.drawable.leftarrow);
        }else {
            findViewById(R.id.prod_settings_layout).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.prod_settings_switch)).setImageResource(R.drawable.rightarrow);
        }
    }

    /**
     * Returns `percent`% of `number`, computed in floating point and truncated toward zero by the
     * int cast; 25% of 60,000 gives 15,000.
     */
    public long getPercentOfNumber(long number, int percent){
        double result = number * ((float)percent / 100);
        Logs.d( DEBBUGGING,"asdfjin: getPercentOfNumber(): " + number + " percent: " + percent + " result:" + result );
        return (int) result;
    }

    /**
     * Returns productive time as a whole-number percent of the full-score time. Both zero means no
     * data and returns a neutral 50. Productive at or above the total is capped at 100, and
     * otherwise the ratio is truncated, so 45,000 of 60,000 gives 75.
     */
    public long whatIsXpercOfY(long totalProductivity, long totalTimeTracked){

        if ( (totalProductivity == 0) && (totalTimeTracked == 0)){
            return 50;
        }

        if ( (totalProductivity == totalTimeTracked) || (totalProductivity > totalTimeTracked)){
            return 100;
        }

        return (long) ( ((double)totalProductivity / (double)totalTimeTracked) * 100);
    }

    /**
     * Maps ratings 1–5 to 0, 25, 50, 75 and 100 percent. Any other value counts as 0.
     */
    private long getProductivityPercent(int productivityRating){
        switch (productivityRating){
            case 1:
                return 0;
            case 2:
                return 25;
            case 3:
                return 50;
            case 4:
                return 75;
            case 5:
                return 100;
            default:
                return 0;
        }
    }

    private long convertMillsToMinutes(long mills){
        return mills / 1000;
    }

    private void randomSet(LineView lineView) {
        ArrayList<Float> dataList = new ArrayList<>();
        float random = (float) ((Math.random() * 3000)+1);
        for (int i = 0; i < 7; i++) {
            dataList.add((float) (Math.random() * random));
            bottomText.add("" + i);
        }
        ArrayList<ArrayList<Float>> floatDataList = new ArrayList<>();
        floatDataList.add(dataList);

        lineView.setBottomTextList(bottomText);
        lineView.setFloatDataList(floatDataList);

    }

}
