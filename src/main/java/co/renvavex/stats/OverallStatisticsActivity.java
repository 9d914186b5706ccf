/*
 * Shows how much time was spent over a chosen day, week or month, as a pie chart plus a scrollable
 * list, either per activity or per category. onCreate sets the start day to local midnight and
 * initViews wires the controls and chart, then calls loadEvents, which writes the range label and
 * starts a LoadStats task. That task clears the shared lists on the UI thread, refills
 * allActivityEvents and categorizedActivities in the background, optionally adds an untracked-time
 * entry, and copies the list for the current mode into pieChartArray. onPostExecute then draws the
 * chart and rebuilds the list adapter. Switching between activities and categories, or toggling
 * untracked time, works on the lists already in memory without loading again.
 */
package co.renvavex.stats;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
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

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The activity is the click listener for almost every control, and onClick dispatches on the view
 * id.
 */
public class OverallStatisticsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * ACT_STATS and CATEGORY_STATS are the values of selectedMode; DAY_VIEW, WEEK_VIEW and
     * MONTH_VIEW are the values of viewTypeSelected.
     */
    public static final int ACT_STATS = 1;
    public static final int CATEGORY_STATS = 0;
    public static final int DAY_VIEW = 2;
    public static final int MONTH_VIEW = 4;
    public static final int WEEK_VIEW = 3;

    /**
     * First day of the shown range, kept at local midnight. In month view, doInBackground moves it
     * to the 1st.
     */
    Calendar selectedStartDay;
    Data data;
    int selectedMode = ACT_STATS;
    /**
     * Sum of the slice times left in the chart after updateChart drops the small slices.
     */
    long totalTime = 0;
    /**
     * Number of days in the last loaded range (1, 7 or the month's length), set by doInBackground.
     * The untracked-time checkbox uses it to rebuild the untracked entry without reloading.
     */
    int totalDay = 1;
    int viewTypeSelected = DAY_VIEW;
    /**
     * One entry per activity for the loaded range, read directly by AppListAdapter and by the
     * per-category sub-lists.
     */
    private ArrayList<EventModel> allActivityEvents = new ArrayList<>();
    /**
     * Per-category entries built from allActivityEvents, read directly by CategoriesListAdapter.
     */
    private ArrayList<EventModel> categorizedActivities = new ArrayList<>();
    /**
     * A copy of one of the two lists above for the current mode. updateChart trims it, so chart
     * entry i is always element i here, which onValueSelected relies on.
     */
    private ArrayList<EventModel> pieChartArray = new ArrayList<>();
    /**
     * loading is true from a load's onPreExecute to the end of its onPostExecute; loadAgain asks
     * for one more load then.
     */
    private boolean loading, loadAgain;
    /**
     * yData and xData are parallel slice values and slice names, rebuilt on each updateChart.
     */
    private ArrayList<Float> yData = new ArrayList<>();
    private ArrayList<String> xData = new ArrayList<>();
    private PieChart mChart;

    /**
     * Set by each CategoriesListAdapter constructor and shared with CategoryAppList, so app
     * percentages inside a category are measured against all categories together.
     */
    private long categoryTotalTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // data must exist before initViews, which reads the untracked-time setting from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overall_statistics);

        data = new Data(getApplicationContext());
        // Zeroing the time fields makes the range start at the beginning of today in local time.
        selectedStartDay = Calendar.getInstance();
        selectedStartDay.set(Calendar.HOUR_OF_DAY,0);
        selectedStartDay.set(Calendar.MINUTE,0);
        selectedStartDay.set(Calendar.SECOND,0);
        selectedStartDay.set(Calendar.MILLISECOND,0);

        initViews();
    }

    /**
     * Must run after setContentView. It ends with loadEvents, which needs mChart, so the chart is
     * configured before that call.
     */
    public void initViews(){

        findViewById(R.id.navigate_to_today).setOnClickListener(this);
        findViewById(R.id.view_type_selecter).setOnClickListener(this);
        findViewById(R.id.close_view_chooser).setOnClickListener(this);
        findViewById(R.id.close_overall_stats).setOnClickListener(this);
        ((ImageView)findViewById(R.id.close_view_chooser)).setColorFilter(Color.WHITE);
        findViewById(R.id.day_type_text).setOnClickListener(this);
        findViewById(R.id.week_type_text).setOnClickListener(this);
        findViewById(R.id.month_type_text).setOnClickListener(this);
        ((ImageView)findViewById(R.id.view_type_arrow)).setColorFilter(Color.parseColor("#737373"));
        findViewById(R.id.current_month).setOnClickListener(this);
        findViewById(R.id.prevDayMove).setOnClickListener(this);
        findViewById(R.id.nextDayMove).setOnClickListener(this);
        findViewById(R.id.stats_settings_switch).setOnClickListener(this);
        ((CheckBox)findViewById(R.id.untracked_time_box)).setChecked(data.showUntrackedTime());

        ((CheckBox)findViewById(R.id.untracked_time_box)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The new setting is saved first, so later loads follow it; the lists on screen
                // are then patched in place.
                data.setShowUntrackedTime(b);

                try {

                    // Unchecked: the first entry with package name "untracked" is removed from
                    // each list. A load adds at most one such entry, so stopping at the first
                    // match is enough.
                    if(!b){

                        for (int i = 0 ; i < allActivityEvents.size();i++){
                            if( allActivityEvents.get(i).getPackageName().equals("untracked") ){
                                allActivityEvents.remove(i);
                                break;
                            }
                        }

                        for (int i = 0 ; i < categorizedActivities.size();i++){
                            if( categorizedActivities.get(i).getPackageName().equals("untracked")){
                                categorizedActivities.remove(i);
                                break;
                            }
                        }
                    } else {

                        // Checked: the untracked time is rebuilt as totalDay days minus the
                        // tracked total. For example, in day view with 20 h tracked, the entry
                        // gets 24 h − 20 h = 4 h = 14,400,000 ms. This local totalTime hides the
                        // field of the same name.
                        long totalTime = 0;
                        for(EventModel evm : allActivityEvents){
                            totalTime += evm.getTotalTimeMillis();
                        }

                        long untrack = (AlarmManager.INTERVAL_DAY * totalDay) - totalTime;
                        // No entry is added when tracking already fills or exceeds the range.
                        if(untrack > 0) {
                            EventModel untrackEvent = EventModel.getInstance();
                            untrackEvent.setTitle(getString(R.string.untracked_time));
                            untrackEvent.setTotalTimeMillis(untrack);
                            untrackEvent.setColorCode("#C0C0C0");
                            untrackEvent.setImageName("empty_circle_icon");
                            untrackEvent.setProductivityRating(3);
                            untrackEvent.setCategory(getString(R.string.untracked));
                            untrackEvent.setPackageName("untracked");

                            // The same object goes into both lists, so the activities and
                            // categories views show one shared entry.
                            allActivityEvents.add(untrackEvent);
                            categorizedActivities.add(untrackEvent);
                        }
                    }

                    // pieChartArray is rebuilt from the re-sorted list for the current mode
                    // because updateChart may have trimmed it earlier.
                    pieChartArray.clear();

                    Utils.sortEventArray(allActivityEvents, false);
                    Utils.sortEventArray(categorizedActivities,false);

                    if (selectedMode == CATEGORY_STATS) {
                        pieChartArray.addAll(categorizedActivities);
                    } else if (selectedMode == ACT_STATS) {
                        pieChartArray.addAll(allActivityEvents);
                    }

                    // The chart is hidden and the empty-stats message shown when no activity
                    // entries remain.
                    if (!allActivityEvents.isEmpty()) {
                        findViewById(R.id.no_stats_avaliable).setVisibility(View.GONE);
                        mChart.setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.no_stats_avaliable).setVisibility(View.VISIBLE);
                        mChart.setVisibility(View.INVISIBLE);
                    }

                    // updateChart draws from pieChartArray, and setupAppList builds a new adapter
                    // that re-sums its totals from the changed lists.
                    updateChart();
                    setupAppList();
                } catch (Exception e){
                    // An exception thrown while patching the lists is only printed, so the chart
                    // and list stay as they were drawn last.
                    e.printStackTrace();
                }
            }
        });
        ((TextView)findViewById(R.id.current_month)).setText(Utils.convertMillisToDayToolbarStr(selectedStartDay.getTimeInMillis()));

        findViewById(R.id.categories_stats_link).setOnClickListener(this);
        findViewById(R.id.apps_stats_link).setOnClickListener(this);

        // Underlines the label of the starting mode, ACT_STATS.
        underlineText(selectedMode);

        mChart = (PieChart) findViewById(R.id.stats_pie_chart);
        // With percent values on, each slice label is its share of the slice total rather than
        // milliseconds. The hole radius of 70 leaves room for the center text set on selection.
        mChart.setUsePercentValues(true);
        mChart.setDescription("");
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.TRANSPARENT);
        mChart.setExtraOffsets(0.f, 0.f, 0.f, 0.f);
        mChart.setHoleRadius(70);
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);
        mChart.setCenterTextSize(16f);
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // e.getXIndex() indexes pieChartArray because updateChart builds entry i from
                // element i. In category mode the center text uses the category name unless it is
                // empty, then the title; for example, "Work: " followed by the time in words.
                if (e == null)
                    return;
                String time = pieChartArray.get(e.getXIndex()).getTitle();
                if(selectedMode == CATEGORY_STATS) {
                    if(!pieChartArray.get(e.getXIndex()).getCategory().equals("")) {
                        time = pieChartArray.get(e.getXIndex()).getCategory();
                    }
                }
                time = time + ": " + Utils.getTimeInWords(pieChartArray.get(e.getXIndex()).getTotalTimeMillis(), getApplicationContext());
                mChart.setCenterText(time);

            }

            @Override
            public void onNothingSelected() {

            }
        });
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        // The legend is hidden, so slices are named only through the center text and the list
        // below the chart.
        l.setEnabled(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);

        // The first load starts only after the chart and all listeners are in place.
        loadEvents();
    }

    /**
     * Toggles the settings panel and swaps the arrow icon to match its new state.
     */
    public void hideShowStatsFilters() {
        if (findViewById(R.id.stats_settings_layout).getVisibility() == View.VISIBLE) {
            findViewById(R.id.stats_settings_layout).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.stats_settings_switch)).setImageResource(R.drawable.leftarrow);
        } else {
            findViewById(R.id.stats_settings_layout).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.stats_settings_switch)).setImageResource(R.drawable.rightarrow);
        }
    }

    /**
     * Underlines the label of the given mode and resets the other label to plain text. Any mode
     * other than CATEGORY_STATS is treated as activities.
     */
    public void underlineText(int mode) {

        SpannableString content;
        if (mode == CATEGORY_STATS) {
            content = new SpannableString(getText(R.string.categories));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            ((TextView) findViewById(R.id.categories_stats_link)).setText(content);
            ((TextView) findViewById(R.id.apps_stats_link)).setText(getText(R.string.activities));
        } else {
            content = new SpannableString(getText(R.string.activities));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            ((TextView) findViewById(R.id.apps_stats_link)).setText(content);
            ((TextView) findViewById(R.id.categories_stats_link)).setText(getText(R.string.categories));
        }
    }

    public void loadEvents(){
        // The center text and list are reset at once, so old values are not shown while the new
        // range loads. setupAppList here binds to the lists as they are now, before the load
        // clears them.
        mChart.setCenterText("");
        setupAppList();

        if(viewTypeSelected == DAY_VIEW){
            ((TextView) findViewById(R.id.current_month)).setText(Utils.convertMillisToDayToolbarStr(selectedStartDay.getTimeInMillis()));
            ((TextView) findViewById(R.id.selected_view_type)).setText(getResources().getString(R.string.day_view));

        } else if(viewTypeSelected == WEEK_VIEW){

            // 604,800,000 ms is 7 × 86,400,000, so the end label is seven days after the start;
            // the start shows only its day of month, e.g. "03 - 10, Mar 2024".
            long startMills = selectedStartDay.getTimeInMillis();
            long endMills = startMills + 604800000;

            String timeText = Utils.convertMillsToPattern(startMills,"dd") + " - " + Utils.convertMillsToPattern(endMills,"dd, MMM yyyy");

            ((TextView) findViewById(R.id.current_month)).setText(timeText);
            ((TextView) findViewById(R.id.selected_view_type)).setText(getResources().getString(R.string.week_view_short));

        } else if(viewTypeSelected == MONTH_VIEW){

            ((TextView) findViewById(R.id.current_month)).setText(Utils.convertMillsToPattern(selectedStartDay.getTimeInMillis(),"MMM, yyyy"));
            ((TextView) findViewById(R.id.selected_view_type)).setText(getResources().getString(R.string.month_view));
        }

        // A load asked for while one runs starts when that one ends, so two never fill the lists
        // at once.
        if (loading)
            loadAgain = true;
        else
            new LoadStats().execute();

    }

    /**
     * Builds a new adapter on each call, so each adapter constructor re-sums its totals from the
     * current lists. The mode decides between the activity list and the category list.
     */
    public void setupAppList(){
        RecyclerView appList =(RecyclerView) findViewById(R.id.statics_apps_list);
        appList.setLayoutManager(new LinearLayoutManager(this));

        if(selectedMode == ACT_STATS) {
            AppListAdapter listAdapter = new AppListAdapter();
            appList.setAdapter(listAdapter);
        }
        else{
            CategoriesListAdapter listAdapter = new CategoriesListAdapter();
            appList.setAdapter(listAdapter);
        }
    }

    /**
     * Sums pieChartArray, drops slices under 2% of the sum, then builds names, values and colors
     * in the same order as pieChartArray and hands them to the chart.
     */
    public void updateChart() {

        xData.clear();
        yData.clear();
        try {
            // Animation failures are caught, so redrawing still goes on without the animation.
            mChart.animateY(600);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        totalTime = 0;
        for (int i = 0; i <pieChartArray.size(); i++) {
            totalTime+=pieChartArray.get(i).getTotalTimeMillis();
        }

        // Drop slices smaller than 2% of the total
        for (int i = 0; i <pieChartArray.size(); i++) {
            if(totalTime!= 0 && pieChartArray.get(i).getTotalTimeMillis()!=0 && (int)(pieChartArray.get(i).getTotalTimeMillis() *100/totalTime) < 2)
            {
                totalTime -= pieChartArray.get(i).getTotalTimeMillis();
                pieChartArray.remove(i);
                i--;
            }

        }

        mChart.setDescription("");

        for (int i = 0; i < pieChartArray.size(); i++) {
            // In category mode a slice is named as its row: the category, or the title where it has none.
            boolean byCategory = selectedMode == CATEGORY_STATS && !pieChartArray.get(i).getCategory().equals("");
            // When a category is empty, the slice is named by the title, the same rule
            // onValueSelected and the category list follow.
            xData.add(byCategory ? pieChartArray.get(i).getCategory() : pieChartArray.get(i).getTitle());//Pre pass data for draw in chart
            yData.add((float) pieChartArray.get(i).getTotalTimeMillis());
        }

        ArrayList<Entry> yVals1 = new ArrayList<>();

        for (int i = 0; i < yData.size(); i++) {
            // Each Entry gets index i, matching xVals and pieChartArray positions.
            yVals1.add(new Entry(yData.get(i), i));
        }

        ArrayList<String> xVals = new ArrayList<>(xData);
        PieDataSet dataSet = new PieDataSet(yVals1, "Market Shares");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();

        // Colors are added in slice order from each entry's color code, so slice i gets the color
        // of pieChartArray element i.
        for (int i = 0; i < pieChartArray.size(); i++) {
            colors.add(Color.parseColor(pieChartArray.get(i).getColorCode()));
        }

        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setXValuePosition(null);
        dataSet.setYValuePosition(null);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        mChart.setData(data);

        // Clears any highlight left from the old data before redrawing, so no slice appears
        // selected after a load or a mode switch.
        mChart.highlightValue(null);
        mChart.invalidate();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // Switching mode does not reload: it copies the list already held for that mode into
            // pieChartArray, redraws the chart and rebuilds the list adapter.
            case R.id.apps_stats_link:
                mChart.setCenterText("");
                underlineText(ACT_STATS);
                selectedMode = ACT_STATS;
                pieChartArray.clear();
                pieChartArray.addAll(allActivityEvents);
                updateChart();
                setupAppList();
                break;
            case R.id.categories_stats_link:
                mChart.setCenterText("");
                underlineText(CATEGORY_STATS);
                selectedMode = CATEGORY_STATS;
                pieChartArray.clear();
                pieChartArray.addAll(categorizedActivities);
                updateChart();
                setupAppList();
            break;
            case R.id.close_overall_stats:
                finish();
                break;
            case R.id.close_view_chooser:
                closeViewChooser();
                break;
            case R.id.current_month:
                // The dialog opens on the current start day. Calendar.MONTH and DatePickerDialog
                // both count months from 0, so the month passes through unchanged.
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new mDatePickerListener(), selectedStartDay.get(Calendar.YEAR), selectedStartDay.get(Calendar.MONTH), selectedStartDay.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
                break;
                case R.id.day_type_text:
                closeViewChooser();
                viewTypeSelected = DAY_VIEW;
                loadEvents();
                break;
            // Steps the start day by one unit of the current view. Calendar.add rolls over months
            // and years, so December plus one month gives January of the next year.
            case R.id.nextDayMove:
                if(viewTypeSelected == DAY_VIEW)   //Day move
                    selectedStartDay.add(Calendar.DATE, 1);
                else if (viewTypeSelected == WEEK_VIEW)  //Week move
                    selectedStartDay.add(Calendar.DATE, 7);
                else if (viewTypeSelected == MONTH_VIEW)  //Month move
                    selectedStartDay.add(Calendar.MONTH, 1);
                loadEvents();

                break;
            case R.id.prevDayMove:
                if(viewTypeSelected == DAY_VIEW)   //Day move
                    selectedStartDay.add(Calendar.DATE, -1);
                else if (viewTypeSelected == WEEK_VIEW)  //Week move
                    selectedStartDay.add(Calendar.DATE, -7);
                else if (viewTypeSelected == MONTH_VIEW)  //Month move
                    selectedStartDay.add(Calendar.MONTH, -1);
                loadEvents();

                break;
            case R.id.month_type_text:
                closeViewChooser();
                viewTypeSelected = MONTH_VIEW;
                loadEvents();
                break;
            case R.id.navigate_to_today:
                // Resets to today's local midnight as onCreate does, keeping the current view
                // type.
                selectedStartDay = Calendar.getInstance();
                selectedStartDay.set(Calendar.HOUR_OF_DAY,0);
                selectedStartDay.set(Calendar.MINUTE,0);
                selectedStartDay.set(Calendar.SECOND,0);
                selectedStartDay.set(Calendar.MILLISECOND,0);
                loadEvents();
                break;
            case R.id.stats_settings_switch:
                hideShowStatsFilters();
                break;
            // The view-type chooser takes the place of the calendar controls until a type is
            // picked or it is closed.
            case R.id.view_type_selecter:
                Logs.d("14214312  view_type_selecter");
                findViewById(R.id.cal_control_holder).setVisibility(View.GONE);
                findViewById(R.id.cal_view_types).setVisibility(View.VISIBLE);
                break;
            case R.id.week_type_text:
                closeViewChooser();
                viewTypeSelected = WEEK_VIEW;
                loadEvents();
                break;
        }
    }

    /**
     * Undoes the view_type_selecter swap, showing the calendar controls again.
     */
    public void closeViewChooser(){
        findViewById(R.id.cal_control_holder).setVisibility(View.VISIBLE);
        findViewById(R.id.cal_view_types).setVisibility(View.GONE);
    }


    /**
     * One row per categorizedActivities entry, each with an expandable sub-list of the activities
     * in it. The constructor sums categoryTotalTime, which CategoryAppList also divides by.
     */
    public class CategoriesListAdapter extends RecyclerView.Adapter<CategoriesListAdapter.ViewHolder> {

        private LayoutInflater mInflater;

        CategoriesListAdapter() {
            categoryTotalTime = 0;
            for (EventModel evm : categorizedActivities){
                categoryTotalTime += evm.getTotalTimeMillis();
            }
            this.mInflater = LayoutInflater.from(OverallStatisticsActivity.this);
        }

        @Override
        @NonNull
        public OverallStatisticsActivity.CategoriesListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.category_stats_list_layout, parent, false);
            return new OverallStatisticsActivity.CategoriesListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            // With a zero total the percentage below would divide by zero, so the row is left
            // unbound.
            if (categoryTotalTime == 0)
                return;

            holder.appIndic.setBackgroundColor(Color.parseColor(categorizedActivities.get(position).getColorCode()));

            if(categorizedActivities.get(position).getCategory().equals("")){
                holder.appTitle.setText(categorizedActivities.get(position).getTitle());
            } else {
                holder.appTitle.setText(categorizedActivities.get(position).getCategory());
            }

            // Integer-truncated share of all categories: 45 min of 2 h gives
            // 2,700,000×100/7,200,000 = 37.5, shown as "37%".
            int pr = (int) ((categorizedActivities.get(position).getTotalTimeMillis() * 100) / categoryTotalTime);

            holder.appPercentage.setText(pr + "%");
            holder.totalTime.setText(Utils.getTimeInWords(categorizedActivities.get(position).getTotalTimeMillis(),getApplicationContext()));

            // Tapping the row toggles its details section and flips the arrow to match.
            holder.rootHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.catDetails.getVisibility() == View.VISIBLE ){
                        holder.openInd.setImageResource(R.drawable.downarrow);
                        holder.catDetails.setVisibility(View.GONE);
                    } else {
                        holder.openInd.setImageResource(R.drawable.uparrow);
                        holder.catDetails.setVisibility(View.VISIBLE);
                    }
                }
            });

            holder.appList.setLayoutManager(new LinearLayoutManager(OverallStatisticsActivity.this));

            // Collects events that share the row's non-empty category, or, for rows named by
            // title, share its title. The continue stops one event from being added twice. Each
            // match goes through copyTo into a new EventModel before being listed.
            ArrayList<EventModel> tempList = new ArrayList<>();
            for (EventModel evm : allActivityEvents){

                if(!evm.getCategory().equals("") && evm.getCategory().equals(categorizedActivities.get(position).getCategory())){
                    EventModel nm = new EventModel();
                    evm.copyTo(nm);
                    tempList.add(nm);
                    continue;
                }

                if(evm.getTitle().equals(categorizedActivities.get(position).getTitle())){
                    EventModel nm = new EventModel();
                    evm.copyTo(nm);
                    tempList.add(nm);
                }
            }

            CategoryAppList categoryAppList = new CategoryAppList(tempList);
            holder.appList.setAdapter(categoryAppList);
        }

        @Override
        public int getItemCount() {
            return categorizedActivities.size();
        }


        /**
         * Holds the views of one category row; the details section wraps the nested app list.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View appIndic;
            TextView appTitle;
            TextView appPercentage;
            RecyclerView appList;
            TextView totalTime;
            View rootHolder;
            View catDetails;
            ImageView openInd;

            ViewHolder(View itemView) {
                super(itemView);
                appIndic = itemView.findViewById(R.id.categ_color_ind);
                appTitle = (TextView) itemView.findViewById(R.id.app_category);
                appPercentage = (TextView) itemView.findViewById(R.id.categ_percent);
                appList =(RecyclerView) itemView.findViewById(R.id.categ_stats_app_list);
                rootHolder = itemView.findViewById(R.id.categ_details_root);
                catDetails = itemView.findViewById(R.id.details_section);
                openInd = (ImageView) itemView.findViewById(R.id.item_open_ind);
                totalTime = (TextView) itemView.findViewById(R.id.total_time_text);
            }

            @Override
            public void onClick(View view) {

            }

        }

    }

    /**
     * Lists the activities gathered for one category row. Percentages here are of
     * categoryTotalTime, across all categories; for example, 1 h out of 10 h overall shows 10%.
     */
    public class CategoryAppList extends RecyclerView.Adapter<CategoryAppList.ViewHolder>{
        private LayoutInflater mInflater;
        private ArrayList<EventModel> actList = new ArrayList<>();

        CategoryAppList(ArrayList<EventModel> evmList) {
            actList.addAll(evmList);
            this.mInflater = LayoutInflater.from(OverallStatisticsActivity.this);
        }

        @Override
        @NonNull
        public CategoryAppList.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.activity_app_list_item, parent, false);
            return new CategoryAppList.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            // Skips binding when the shared category total is zero, which would otherwise divide
            // by zero.
            if (categoryTotalTime == 0)
                return;

            holder.appIndic.setBackgroundColor(Color.parseColor(actList.get(position).getColorCode()));
            holder.appTitle.setText(actList.get(position).getTitle());


            int pr = (int) ((actList.get(position).getTotalTimeMillis() * 100) / categoryTotalTime);

            holder.appPercentage.setText(pr + "%");

            // Icon lookup and tint are caught together, so a failure leaves the icon as it was
            // while the title and percentage stay set.
            try {
                holder.appIcon.setImageResource(Utils.getImgScr(actList.get(position).getImageName(), getApplicationContext()));
                holder.appIcon.setColorFilter(Color.parseColor(actList.get(position).getColorCode()));
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return actList.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View appIndic;
            ImageView appIcon;
            TextView appTitle;
            TextView appPercentage;

            ViewHolder(View itemView) {
                super(itemView);
                appIcon = (ImageView) itemView.findViewById(R.id.app_logo);
                appIndic = itemView.findViewById(R.id.app_color_indicator);
                appTitle = (TextView) itemView.findViewById(R.id.app_name);
                appPercentage = (TextView) itemView.findViewById(R.id.app_percentage);
            }

            @Override
            public void onClick(View view) {

            }

        }

    }

    /**
     * One row per allActivityEvents entry, expandable to show time, productivity and category. The
     * percentage base is summed once here and includes the untracked entry when present.
     */
    public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

        private long appListTotalTime = 0;
        private LayoutInflater mInflater;

        AppListAdapter() {
            for (EventModel evm : allActivityEvents){
                appListTotalTime += evm.getTotalTimeMillis();
            }
            this.mInflater = LayoutInflater.from(OverallStatisticsActivity.this);
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.acts_stats_list_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            // A zero total would make the percentage below divide by zero, so the row is left
            // unbound.
            if (appListTotalTime == 0)
                return;

            holder.appIndic.setBackgroundColor(Color.parseColor(allActivityEvents.get(position).getColorCode()));
            holder.appTitle.setText(allActivityEvents.get(position).getTitle());

            // Integer-truncated share, e.g. 1,800,000 ms of 7,200,000 ms gives 25%.
            int pr = (int) ((allActivityEvents.get(position).getTotalTimeMillis() * 100) / appListTotalTime);

            holder.appPercentage.setText(pr + "%");
            holder.totalTime.setText(Utils.getTimeInWords(allActivityEvents.get(position).getTotalTimeMillis(),getApplicationContext()));
            holder.productivity.setText(Utils.getProductivityName(allActivityEvents.get(position).getProductivityRating(), getApplicationContext()));

            // An empty category is shown as the localized "none" string.
            if(allActivityEvents.get(position).getCategory().equals(""))
                holder.category.setText(getApplicationContext().getString(R.string.none));
            else
                holder.category.setText(allActivityEvents.get(position).getCategory());

            try {
                holder.appIcon.setImageResource(Utils.getImgScr(allActivityEvents.get(position).getImageName(), getApplicationContext()));
                holder.appIcon.setColorFilter(Color.parseColor(allActivityEvents.get(position).getColorCode()));
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // Tapping the top section toggles the details and flips the arrow, as the category
            // rows do.
            holder.topSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.appDetails.getVisibility() == View.VISIBLE ){
                        holder.openInd.setImageResource(R.drawable.downarrow);
                        holder.appDetails.setVisibility(View.GONE);
                    } else {
                        holder.openInd.setImageResource(R.drawable.uparrow);
                        holder.appDetails.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return allActivityEvents.size();
        }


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
     * One load of the selected range. The loading and loadAgain flags chain the tasks so only one
     * fills the shared lists at a time.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadStats extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background step. The shared lists and totals are
            // emptied here so the background step starts from nothing.
            loading = true;
            // The list lets go of its adapter while the lists are refilled in the background;
            // onPostExecute sets a new one.
            ((RecyclerView) findViewById(R.id.statics_apps_list)).setAdapter(null);
            findViewById(R.id.stats_loading).setVisibility(View.VISIBLE);
            findViewById(R.id.no_stats_avaliable).setVisibility(View.GONE);
            mChart.setVisibility(View.INVISIBLE);
            allActivityEvents.clear();
            categorizedActivities.clear();
            pieChartArray.clear();
            totalTime = 0;
            categoryTotalTime = 0;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Range length in days: 1 by default, 7 for a week, and for a month the actual
                // number of days from the 1st, e.g. 28 for February in a non-leap year.
                int dateRan = 1;

                if(viewTypeSelected == WEEK_VIEW)   //Week selected
                    dateRan = 7;

                else if (viewTypeSelected == MONTH_VIEW){
                    // The field itself moves to the 1st, so later next and previous month steps
                    // and the next load start from the 1st.
                    selectedStartDay.set(Calendar.DAY_OF_MONTH,1);


                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(selectedStartDay.getTimeInMillis());
                    dateRan = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                }
                totalDay = dateRan;

                // The start time passes through Utils.convertMillsFromLocalToUTC, and the end is
                // dateRan whole days later; a week gives 7 × 86,400,000 = 604,800,000 ms.
                long startTime =Utils.convertMillsFromLocalToUTC(selectedStartDay.getTimeInMillis());

                long endTime = startTime + (AlarmManager.INTERVAL_DAY * dateRan);

                Logs.d("124142151", "Start time: " + Utils.convertMillsToStrDate(startTime) + " End time: " + Utils.convertMillsToStrDate(endTime));

                // Fills allActivityEvents for the range.
                data.getActivityStats(startTime,endTime, allActivityEvents);

                // Untracked time covers the whole range. For a week with 30 h tracked it is 168 h
                // − 30 h = 138 h; none is added when the result is zero or less.
                if(data.showUntrackedTime()){
                    long totalTimeP = 0;
                    for(EventModel evm : allActivityEvents){
                        totalTimeP += evm.getTotalTimeMillis();
                    }

                    long untrack = (AlarmManager.INTERVAL_DAY * dateRan) - totalTimeP;
                    if(untrack > 0) {
                        EventModel untrackEvent = EventModel.getInstance();
                        untrackEvent.setTitle(getString(R.string.untracked_time));
                        untrackEvent.setTotalTimeMillis(untrack);
                        untrackEvent.setColorCode("#C0C0C0");
                        untrackEvent.setImageName("empty_circle_icon");
                        untrackEvent.setProductivityRating(3);
                        untrackEvent.setCategory(getString(R.string.untracked));
                        untrackEvent.setPackageName("untracked");
                        allActivityEvents.add(untrackEvent);
                    }
                }

                //Sort for acts stats tab
                Utils.sortEventArray(allActivityEvents, false);

                // Runs after the untracked entry is added and the list is sorted, since it builds
                // categorizedActivities from allActivityEvents as they stand.
                data.getCategorizedStats(categorizedActivities, allActivityEvents);

                //Sort for categories stats tab
                Utils.sortEventArray(categorizedActivities,false);

                // Only the list for the current mode is copied, so updateChart's trimming never
                // touches the source lists.
                if (selectedMode == CATEGORY_STATS) {
                    pieChartArray.addAll(categorizedActivities);
                } else if (selectedMode == ACT_STATS) {
                    pieChartArray.addAll(allActivityEvents);
                }

            }catch (Exception e){
                // A failure part way through leaves the lists with whatever was filled, and
                // onPostExecute still runs.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Back on the UI thread: the chart and list are drawn only when activities were found;
            // otherwise the empty-stats message is shown.
            findViewById(R.id.stats_loading).setVisibility(View.INVISIBLE);

            if (!allActivityEvents.isEmpty()) {
                findViewById(R.id.no_stats_avaliable).setVisibility(View.GONE);
                mChart.setVisibility(View.VISIBLE);
                mChart.setRotationAngle(0);
                updateChart();
                setupAppList();

            } else {
                mChart.setVisibility(View.INVISIBLE);
                findViewById(R.id.no_stats_avaliable).setVisibility(View.VISIBLE);
            }
            // loading is cleared before a waiting load starts. That load reads selectedStartDay
            // and viewTypeSelected as they are now, so any number of requests made during this
            // load collapse into one.
            loading = false;
            if (loadAgain) {
                loadAgain = false;
                new LoadStats().execute();
            }


        }
    }

    /**
     * Applies the picked date and reloads. Calendar.set(year, month, day) leaves the time fields
     * as they were, at midnight. In week view the picked day becomes the week's first day.
     */
    class mDatePickerListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            selectedStartDay.set(year, month, dayOfMonth);
            loadEvents();
        }
    }

}
