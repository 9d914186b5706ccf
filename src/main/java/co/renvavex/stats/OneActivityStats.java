/*
 * Shows the statistics of one activity, found by the "title" intent extra, for a chosen day, week
 * or month. Each change of period or date updates selectedStartDay or viewTypeSelected and then
 * calls loadEvents, which rewrites the toolbar labels and starts a LoadEvents task. That task
 * computes the usage count, total time and seven chart points in the background, and its
 * onPostExecute fills the text views and calls updateChart to push bottomText and chartData into
 * the LineView. initViews needs selectedActivity and lineView set first, and it runs again after
 * the settings screen returns so edits show up.
 */
package co.renvavex.stats;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import co.renvavex.R;
import co.renvavex.activities.ActivitySettings;
import co.renvavex.data.ActivityModel;
import co.renvavex.data.source.Data;
import co.renvavex.util.Logs;
import co.renvavex.util.Utils;

import im.dacer.androidcharts.LineView;

import java.util.ArrayList;
import java.util.Calendar;

public class OneActivityStats extends AppCompatActivity implements View.OnClickListener{


    /**
     * Screen opens in day view.
     */
    int viewTypeSelected = DAY_VIEW;
    /**
     * Minutes per chart point, seven entries after a successful load.
     */
    ArrayList<Integer> chartData = new ArrayList<>();
    /**
     * Seven x-axis labels, rebuilt by each LoadEvents run.
     */
    ArrayList<String> bottomText = new ArrayList<>();
    /**
     * Local-time midnight at the start of the shown period, changed by navigation, the date picker
     * and month snapping in LoadEvents.
     */
    Calendar selectedStartDay;

    public static final String DEBUGGING = "oneActivityStats153";
    Data data;
    private LineView lineView;
    private ActivityModel selectedActivity;
    //Constant valuse for managing weather to display day, week or month stats
    public static final int DAY_VIEW = 1;
    public static final int WEEK_VIEW = 2;
    public static final int MONTH_VIEW = 3;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_stats);
        Logs.d(DEBUGGING, "OnCreate() called");

        //Start day represents beginning from which statistics will be queried
        selectedStartDay = Calendar.getInstance();
        // Hour and smaller fields are zeroed so the period starts at midnight; later date
        // arithmetic keeps this.
        selectedStartDay.set(Calendar.HOUR_OF_DAY, 0);
        selectedStartDay.set(Calendar.MINUTE, 0);
        selectedStartDay.set(Calendar.SECOND, 0);
        selectedStartDay.set(Calendar.MILLISECOND, 0);

        data = new Data(getApplicationContext());
        String selectedTitle = getIntent().getStringExtra("title");

        selectedActivity = data.getActivityByTitle(selectedTitle);

        //Init View
        lineView = (LineView) findViewById(R.id.line_view);
        // Must follow the lookup above, since initViews reads selectedActivity throughout.
        initViews();

        loadEvents();
    }

    public void initViews() {
        Logs.d(DEBUGGING, "initView() called");
        findViewById(R.id.navigate_to_today).setOnClickListener(this);

        findViewById(R.id.view_type_selecter).setOnClickListener(this);
        findViewById(R.id.close_view_chooser).setOnClickListener(this);
        findViewById(R.id.close_app_dynamics).setOnClickListener(this);

        ((ImageView) findViewById(R.id.close_view_chooser)).setColorFilter(Color.WHITE);

        findViewById(R.id.day_type_text).setOnClickListener(this);
        findViewById(R.id.week_type_text).setOnClickListener(this);
        findViewById(R.id.month_type_text).setOnClickListener(this);
        ((ImageView) findViewById(R.id.view_type_arrow)).setColorFilter(Color.parseColor("#737373"));

        findViewById(R.id.current_month).setOnClickListener(this);
        findViewById(R.id.prevDayMove).setOnClickListener(this);
        findViewById(R.id.nextDayMove).setOnClickListener(this);
        findViewById(R.id.edit_package_settings).setOnClickListener(this);
        ((ImageView) findViewById(R.id.edit_package_settings)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));

        ((TextView) findViewById(R.id.app_title)).setText(selectedActivity.getTitle());
        // An empty category is replaced on the in-memory model by the localized "none" text before
        // display.
        if(selectedActivity.getCategory().equals(""))
            selectedActivity.setCategory(getText(R.string.none).toString());
        ((TextView) findViewById(R.id.category_text)).setText(selectedActivity.getCategory());
        ((TextView) findViewById(R.id.productivity_text)).setText(Utils.getProductivityName(selectedActivity.getProductivityRating(), getApplicationContext()));

        ((ImageView) findViewById(R.id.app_logo)).setImageResource(Utils.getImgScr(selectedActivity.getImageName(), getApplicationContext()));
        ((ImageView) findViewById(R.id.app_logo)).setColorFilter(Color.parseColor(selectedActivity.getColorCode()));

        // The chart draws one series, so one color, the activity's own, is given.
        lineView.setColorArray(new int[]{Color.parseColor(selectedActivity.getColorCode())});
        lineView.setDrawDotLine(true);
        lineView.setShowPopup(3);
    }

    //Show calendar controls and hide view types selector menu
    public void closeViewChooser() {
        findViewById(R.id.cal_control_holder).setVisibility(View.VISIBLE);
        findViewById(R.id.cal_view_types).setVisibility(View.GONE);
    }

    public void loadEvents() {
        Logs.d(DEBUGGING, "loadEvents() called");
        // Only the labels are set here; the range for each mode is worked out in LoadEvents.
        if(viewTypeSelected == DAY_VIEW) {
            ((TextView) findViewById(R.id.current_month)).setText(Utils.convertMillisToDayToolbarStr(selectedStartDay.getTimeInMillis()));
            ((TextView) findViewById(R.id.selected_view_type)).setText(getResources().getString(R.string.day_view));
        } else if (viewTypeSelected == WEEK_VIEW) {
            long startTime = selectedStartDay.getTimeInMillis();
            //One week later
            long endTime = startTime + 604800000L;

            // 604800000 ms is 7 × 24 h; the label shows the start day and the full date seven days
            // later.
            String toolbarValue = Utils.convertMillsToPattern(startTime, "dd") + " - " + Utils.convertMillsToPattern(endTime, "dd, MMM yyyy");
            ((TextView) findViewById(R.id.current_month)).setText(toolbarValue);
            ((TextView) findViewById(R.id.selected_view_type)).setText(getResources().getString(R.string.week_view_short));
        } else if (viewTypeSelected == MONTH_VIEW) {
            // In month view, toolbar text uses only month and year, so it is right even before
            // LoadEvents snaps the day to the 1st.
            ((TextView) findViewById(R.id.current_month)).setText(Utils.convertMillsToPattern(selectedStartDay.getTimeInMillis(), "MMM, yyyy"));
            ((TextView) findViewById(R.id.selected_view_type)).setText(getResources().getString(R.string.month_view));
        }

        new LoadEvents().execute();
    }

    //Update chart values with new data stored in 2 ArrayLists bottomText, chartData
    public void updateChart() {
        Logs.d(DEBUGGING, "updateChart() called");
        lineView.setBottomTextList(bottomText);
        ArrayList<ArrayList<Integer>> convertedChartData = new ArrayList<>();
        convertedChartData.add(chartData);
        lineView.setDataList(convertedChartData);
    }

    //Set On click listeners for different views (For example if clicked on Day view then to query is loaded data from day perspective)
    //Weeks and months intervals are displayed as well
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Next step: 1 day in day view, 7 days in week view, 1 month in month view, then
            // reload.
            case R.id.nextDayMove:
                if(viewTypeSelected == DAY_VIEW)
                    selectedStartDay.add(Calendar.DATE, 1);
                else if(viewTypeSelected == WEEK_VIEW)
                    selectedStartDay.add(Calendar.DATE, 7);
                else if(viewTypeSelected == MONTH_VIEW)
                    selectedStartDay.add(Calendar.MONTH, 1);
                loadEvents();
                break;
            // Previous step mirrors the next step amounts in reverse.
            case R.id.prevDayMove:
                if(viewTypeSelected == DAY_VIEW)
                    selectedStartDay.add(Calendar.DATE, -1);
                else if(viewTypeSelected == WEEK_VIEW)
                    selectedStartDay.add(Calendar.DATE, -7);
                else if(viewTypeSelected == MONTH_VIEW)
                    selectedStartDay.add(Calendar.MONTH, -1);
                loadEvents();
                break;
            // Choosing a mode closes the chooser, restores the calendar controls and reloads with
            // the same start day.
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
            case R.id.navigate_to_today:
                // A fresh Calendar at today's midnight, built the same way as in onCreate.
                selectedStartDay = Calendar.getInstance();
                selectedStartDay.set(Calendar.HOUR_OF_DAY, 0);
                selectedStartDay.set(Calendar.MINUTE, 0);
                selectedStartDay.set(Calendar.SECOND, 0);
                selectedStartDay.set(Calendar.MILLISECOND, 0);
                loadEvents();
                break;

            case R.id.close_app_dynamics:
                finish();
                break;
            case R.id.close_view_chooser:
                closeViewChooser();
                break;
            case R.id.view_type_selecter:
                Logs.d("14214312  view_type_selecter");
                // Swaps the calendar controls for the view-type chooser; closeViewChooser swaps
                // them back.
                findViewById(R.id.cal_control_holder).setVisibility(View.GONE);
                findViewById(R.id.cal_view_types).setVisibility(View.VISIBLE);
                break;
            case R.id.current_month:
                // c refers to selectedStartDay itself, so the dialog opens on the date now shown.
                Calendar c = selectedStartDay;
                new DatePickerDialog(OneActivityStats.this, new mDatePickerListener(), c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.edit_package_settings:
                Intent i = new Intent(getApplicationContext(), ActivitySettings.class);
                i.putExtra("actId", selectedActivity.getId());
                // Request code 123; onActivityResult reloads regardless of the code or result.
                startActivityForResult(i, 123);

                break;
        }
    }

    //Result from edit screen
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // this.data is needed because the parameter named data hides the field; the activity is
        // reloaded by id so edits made in settings appear.
        selectedActivity = this.data.getActivity(selectedActivity.getId());
        initViews();
        loadEvents();
    }

    //Loads all events for thread from Database
    @SuppressLint("StaticFieldLeak")
    private class LoadEvents extends AsyncTask<Void, Void, Void> {

        /**
         * Results of one run; a new task is created for every load, so these start at zero each
         * time.
         */
        int timesUsed = 0;
        long totalTime = 0;
        ArrayList<Integer> times = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            Logs.d(DEBUGGING, "onPreExecute() called");
            findViewById(R.id.stats_loading).setVisibility(View.VISIBLE);
            findViewById(R.id.no_stats_avaliable).setVisibility(View.GONE);
            lineView.setVisibility(View.INVISIBLE);

        }

        @Override
        protected Void doInBackground(Void... voids) {
            Logs.d(DEBUGGING, "doInBackground() called");
            try {
                // Day view covers one 24-hour interval.
                int numberOfIntervals = 1;

                if(viewTypeSelected == WEEK_VIEW)
                    numberOfIntervals = 7;
                else if(viewTypeSelected == MONTH_VIEW) {
                    // E.g. 17 Feb snaps to 1 Feb; getActualMaximum on the copy then gives 28 or 29
                    // days, while for January it gives 31.
                    selectedStartDay.set(Calendar.DATE, 1);//Ensure that first day of month will be selected
                    Calendar tmpCal = Calendar.getInstance();
                    tmpCal.setTimeInMillis(selectedStartDay.getTimeInMillis());
                    numberOfIntervals = tmpCal.getActualMaximum(Calendar.DATE);
                }

                //Day view through this if statement is also covered
                long startTime = Utils.convertMillsFromLocalToUTC(selectedStartDay.getTimeInMillis());
                //One day in millis per interval
                long endTime = startTime + (numberOfIntervals * AlarmManager.INTERVAL_DAY);

                // Count and total cover the whole range, e.g. week view queries 7 × 86400000 =
                // 604800000 ms.
                timesUsed = data.howManyTimeActivityOpened(startTime, endTime, selectedActivity.getTitle());
                totalTime = data.getTotalActivityTime(startTime, endTime, selectedActivity.getTitle());

                long dayToShow = selectedStartDay.getTimeInMillis();

                Logs.d(DEBUGGING, "Start time: " + Utils.convertMillsToStrDate(startTime) + " End time: " + Utils.convertMillsToStrDate(endTime));
                // The range is always split into seven equal query slices, whatever the mode; for
                // a day that is 86400000 / 7 = 12342857 ms each.
                long dayParts = (endTime - startTime) / 7;
                // Labels use six steps so the seven labels run from the first to the last moment
                // of the range; in day view this is 4 h steps: 12 AM, 4 AM … 12 AM next day.
                long displayPart = (endTime - startTime) / 6;
                long dayPartDisplay = dayToShow;
                bottomText.clear();
                for(int i = 0; i < 7; i++) {
                    // On the last label, six steps land exactly on the first moment after the
                    // range, so 1 ms is taken off; in day view it shows 11 PM instead of the next
                    // day's 12 AM, and the last query slice also starts 1 ms earlier.
                    if(i == 6) {
                        dayPartDisplay -= 1;
                        startTime -= 1;
                    }
                    if(viewTypeSelected == DAY_VIEW)
                        bottomText.add(Utils.convertMillsToPattern(dayPartDisplay, "h aa"));
                    else
                        bottomText.add(Utils.convertMillsToPattern(dayPartDisplay, "dd"));

                    // Time for one slice; startTime then moves on by one slice for the next pass.
                    long partActivityMillis = data.getTotalActivityTime(startTime, startTime + dayParts, selectedActivity.getTitle());
                    startTime = startTime + dayParts;
                    dayPartDisplay = dayPartDisplay + displayPart;
                    // Whole minutes, truncated; e.g. 150000 ms gives 2.
                    int timeInMin = (int) (partActivityMillis / 1000 / 60);

                    times.add(timeInMin);
                }
                // If an exception stops the loop earlier, chartData keeps the previous run's list
                // while bottomText may hold only part of the new labels.
                chartData = times;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            Logs.d(DEBUGGING, "onPost() called");
            String strTimesUsed = "" + timesUsed;
            ((TextView) findViewById(R.id.times_used_text)).setText(strTimesUsed);

            String totalTimeUsed =  Utils.getTimeInWords(totalTime, getApplicationContext());
            // When Utils.getTimeInWords returns an empty string, "0" is shown instead.
            if(totalTimeUsed.equals(""))
                totalTimeUsed = "0";
            ((TextView) findViewById(R.id.total_time_text)).setText(totalTimeUsed);

            findViewById(R.id.stats_loading).setVisibility(View.GONE);
            // The no-stats view is hidden here on every run, and the chart is shown and refreshed.
            findViewById(R.id.no_stats_avaliable).setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
            updateChart();
        }
    }

    /**
     * set(year, month, day) leaves the zeroed time fields, so the new start stays at midnight
     * before the reload.
     */
    class mDatePickerListener implements DatePickerDialog.OnDateSetListener
    {

        // when a date is set in the dialog, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            selectedStartDay.set(selectedYear, selectedMonth, selectedDay);
            loadEvents();
        }
    }


}
