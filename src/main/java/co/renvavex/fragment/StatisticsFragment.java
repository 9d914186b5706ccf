/*
 * Shows a statistics page with three sections: a pie chart with up to three category rows, a
 * weighted color bar with up to four recent activity rows, and up to four productivity rows.
 * onAttach registers a receiver for the STATISTICS_UPDATE broadcast. onActivityCreated binds the
 * click listeners, draws the views with empty lists and starts a LoadStats task. LoadStats clears
 * the three shared lists on the UI thread and fills, sorts and trims them through Data and Utils
 * in the background. It then calls initViews, which runs updateChart, or calls
 * showNoEventsAvailable. The receiver checks the loading and loadAgain flags, so a broadcast that
 * arrives during a load queues one more load instead of starting a second one.
 */
package co.renvavex.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.renvavex.R;
import co.renvavex.data.EventModel;
import co.renvavex.data.source.Data;
import co.renvavex.stats.ActivitiesDetailedStats;
import co.renvavex.stats.OverallStatisticsActivity;
import co.renvavex.stats.ProductivityStats;
import co.renvavex.util.Logs;
import co.renvavex.util.Utils;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;

public class StatisticsFragment extends Fragment implements View.OnClickListener {

    /**
     * Action that onAttach registers the receiver for; each matching broadcast leads to a reload
     * once the view exists.
     */
    public static String STATISTICS_UPDATE = "stats_main_page_receiver";

    /**
     * Set to the latest fragment whose onActivityCreated ran, and returned by getInstance; it is
     * null before that.
     */
    private static StatisticsFragment statsFragment;

    /**
     * Assigned in initViews, so updateChart may only run after initViews has looked up the chart.
     */
    private PieChart mChart;
    /**
     * Created in onActivityCreated from the fragment's context; LoadStats reads all statistics
     * through it.
     */
    Data data;
    /**
     * Root view taken from getView in onActivityCreated; while it is null, the receiver ignores
     * broadcasts.
     */
    View view;
    /**
     * Filled by LoadStats and read by initViews. LoadStats reassigns these three fields to
     * cutArray's result, capped at 4, 3 and 4 entries.
     */
    private ArrayList<EventModel> detailsStats = new ArrayList<>();
    private ArrayList<EventModel> categoriesStats = new ArrayList<>();
    private ArrayList<EventModel> productivityStats = new ArrayList<>();
    /**
     * Taken from the host context in onAttach and cleared in onDetach.
     */
    OnFragmentInteractionListener mListener;
    /**
     * updateChart rebuilds these parallel lists, slice values and slice names, matched by index.
     */
    private ArrayList<Float> yData = new ArrayList<>();
    private ArrayList<String> xData = new ArrayList<>();
    /**
     * Sum of the category times in updateChart, lowered as small categories are removed.
     */
    long totalTime = 0;

    /**
     * The host activity must implement this, or onAttach throws.
     */
    public interface OnFragmentInteractionListener {
        Data getData();
    }

    /**
     * Sets up the chart, rebuilds it through updateChart and fills each row from the lists. A row
     * whose index exists in its list is shown, and any other row is made INVISIBLE so the layout
     * keeps its space. On the first call from onActivityCreated the lists are empty, so every row
     * is hidden.
     */
    public void initViews() {

        mChart = (PieChart) view.findViewById(R.id.overall_stats_pie_chart);
        // The chart shows each slice as a percent of the slice sum, and PercentFormatter in
        // updateChart formats that number.
        mChart.setUsePercentValues(true);
        mChart.setDescription("");

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.TRANSPARENT);

        mChart.setExtraOffsets(0, 0, 0, 0);

        mChart.setHoleRadius(50f);

        mChart.setRotationAngle(0);

        mChart.setRotationEnabled(true);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        // The legend is off; the category rows below show the same colors and names as the slices.
        l.setEnabled(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);

        updateChart();

        // updateChart has already removed small categories from categoriesStats, so these rows
        // match the slices drawn.
        if (categoriesStats.size() > 0) {
            view.findViewById(R.id.overall_holder_one).setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.overall_one_dot)).setColorFilter(Color.parseColor(categoriesStats.get(0).getColorCode()));
            // A category with an empty name shows its title instead, the same rule the slice
            // labels use.
            if (categoriesStats.get(0).getCategory().equals(""))
                ((TextView)view.findViewById(R.id.overall_one_text)).setText(categoriesStats.get(0).getTitle());
            else
                ((TextView)view.findViewById(R.id.overall_one_text)).setText(categoriesStats.get(0).getCategory());
        } else
            view.findViewById(R.id.overall_holder_one).setVisibility(View.INVISIBLE);

        if (categoriesStats.size() > 1) {
            view.findViewById(R.id.overall_holder_two).setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.overall_two_dot)).setColorFilter(Color.parseColor(categoriesStats.get(1).getColorCode()));
            if (categoriesStats.get(1).getCategory().equals(""))
                ((TextView)view.findViewById(R.id.overall_two_text)).setText(categoriesStats.get(1).getTitle());
            else
                ((TextView)view.findViewById(R.id.overall_two_text)).setText(categoriesStats.get(1).getCategory());
        } else
            view.findViewById(R.id.overall_holder_two).setVisibility(View.INVISIBLE);

        if (categoriesStats.size() > 2) {
            view.findViewById(R.id.overall_holder_three).setVisibility(View.VISIBLE);
            ((ImageView)view.findViewById(R.id.overall_three_dot)).setColorFilter(Color.parseColor(categoriesStats.get(2).getColorCode()));
            if (categoriesStats.get(2).getCategory().equals(""))
                ((TextView)view.findViewById(R.id.overall_three_text)).setText(categoriesStats.get(2).getTitle());
            else
                ((TextView)view.findViewById(R.id.overall_three_text)).setText(categoriesStats.get(2).getCategory());
        } else
            view.findViewById(R.id.overall_holder_three).setVisibility(View.INVISIBLE);



        // Sum of the shown activity times, used to turn each time into a percent weight for the
        // color bar.
        long totalDetailed = 0;

        for (int i = 0; i < detailsStats.size(); i++) {
            totalDetailed += detailsStats.get(i).getTotalTimeMillis();
        }
        // Items that all took no time get weight 0 each; dividing by 1 then keeps that from failing.
        totalDetailed = Math.max(totalDetailed, 1);

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view.findViewById(R.id.color_bar_part_one).getLayoutParams();

        if (detailsStats.size() > 0) {
            view.findViewById(R.id.details_holder_one).setVisibility(View.VISIBLE);
            view.findViewById(R.id.color_bar_part_one).setVisibility(View.VISIBLE);

            ((ImageView)view.findViewById(R.id.detailed_one_dot)).setColorFilter(Color.parseColor(detailsStats.get(0).getColorCode()));
            ((TextView)view.findViewById(R.id.detailed_one_text)).setText(detailsStats.get(0).getTitle());
            // Long integer division turns each time into a whole percent. Example: times 100 and
            // 200 give a total of 300, so the weights are 100*100/300 = 33 and 200*100/300 = 66.
            param.weight = (detailsStats.get(0).getTotalTimeMillis() * 100) / totalDetailed;
            view.findViewById(R.id.color_bar_part_one).setLayoutParams(param);
            view.findViewById(R.id.color_bar_part_one).setBackgroundColor(Color.parseColor(detailsStats.get(0).getColorCode()));
        } else {
            view.findViewById(R.id.details_holder_one).setVisibility(View.INVISIBLE);
            // Bar parts are GONE so they take no width in the weighted bar, while the text holders
            // are only INVISIBLE.
            view.findViewById(R.id.color_bar_part_one).setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams paramTwo = (LinearLayout.LayoutParams) view.findViewById(R.id.color_bar_part_two).getLayoutParams();

        if (detailsStats.size() > 1) {
            view.findViewById(R.id.details_holder_two).setVisibility(View.VISIBLE);
            view.findViewById(R.id.color_bar_part_two).setVisibility(View.VISIBLE);

            ((ImageView)view.findViewById(R.id.detailed_two_dot)).setColorFilter(Color.parseColor(detailsStats.get(1).getColorCode()));
            ((TextView)view.findViewById(R.id.detailed_two_text)).setText(detailsStats.get(1).getTitle());
            paramTwo.weight = (detailsStats.get(1).getTotalTimeMillis() * 100) / totalDetailed;
            view.findViewById(R.id.color_bar_part_two).setLayoutParams(paramTwo);
            view.findViewById(R.id.color_bar_part_two).setBackgroundColor(Color.parseColor(detailsStats.get(1).getColorCode()));
        } else {
            view.findViewById(R.id.details_holder_two).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.color_bar_part_two).setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams paramThree = (LinearLayout.LayoutParams) view.findViewById(R.id.color_bar_part_three).getLayoutParams();

        if (detailsStats.size() > 2) {
            view.findViewById(R.id.details_holder_three).setVisibility(View.VISIBLE);
            view.findViewById(R.id.color_bar_part_three).setVisibility(View.VISIBLE);

            ((ImageView)view.findViewById(R.id.detailed_three_dot)).setColorFilter(Color.parseColor(detailsStats.get(2).getColorCode()));
            ((TextView)view.findViewById(R.id.detailed_three_text)).setText(detailsStats.get(2).getTitle());
            paramThree.weight = (detailsStats.get(2).getTotalTimeMillis() * 100) / totalDetailed;
            view.findViewById(R.id.color_bar_part_three).setLayoutParams(paramThree);
            view.findViewById(R.id.color_bar_part_three).setBackgroundColor(Color.parseColor(detailsStats.get(2).getColorCode()));
        } else {
            view.findViewById(R.id.details_holder_three).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.color_bar_part_three).setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams paramFour = (LinearLayout.LayoutParams) view.findViewById(R.id.color_bar_part_four).getLayoutParams();

        if (detailsStats.size() > 3) {
            view.findViewById(R.id.details_holder_four).setVisibility(View.VISIBLE);
            view.findViewById(R.id.color_bar_part_four).setVisibility(View.VISIBLE);

            ((ImageView)view.findViewById(R.id.detailed_four_dot)).setColorFilter(Color.parseColor(detailsStats.get(3).getColorCode()));
            ((TextView)view.findViewById(R.id.detailed_four_text)).setText(detailsStats.get(3).getTitle());
            paramFour.weight = (detailsStats.get(3).getTotalTimeMillis() * 100) / totalDetailed;
            view.findViewById(R.id.color_bar_part_four).setLayoutParams(paramFour);
            view.findViewById(R.id.color_bar_part_four).setBackgroundColor(Color.parseColor(detailsStats.get(3).getColorCode()));
        } else {
            view.findViewById(R.id.details_holder_four).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.color_bar_part_four).setVisibility(View.GONE);
        }

        // Productivity rows have no bar, only a colored dot and a title.
        if (productivityStats.size() > 0) {
            view.findViewById(R.id.prod_holder_one).setVisibility(View.VISIBLE);

            ((ImageView)view.findViewById(R.id.prod_one_dot)).setColorFilter(Color.parseColor(productivityStats.get(0).getColorCode()));
            ((TextView)view.findViewById(R.id.prod_one_text)).setText(productivityStats.get(0).getTitle());
        } else
            view.findViewById(R.id.prod_holder_one).setVisibility(View.INVISIBLE);

        if (productivityStats.size() > 1) {
            view.findViewById(R.id.prod_holder_two).setVisibility(View.VISIBLE);

            ((ImageView)view.findViewById(R.id.prod_two_dot)).setColorFilter(Color.parseColor(productivityStats.get(1).getColorCode()));
            ((TextView)view.findViewById(R.id.prod_two_text)).setText(productivityStats.get(1).getTitle());
        } else
            view.findViewById(R.id.prod_holder_two).setVisibility(View.INVISIBLE);

        if (productivityStats.size() > 2) {
            view.findViewById(R.id.prod_holder_three).setVisibility(View.VISIBLE);

            ((ImageView)view.findViewById(R.id.prod_three_dot)).setColorFilter(Color.parseColor(productivityStats.get(2).getColorCode()));
            ((TextView)view.findViewById(R.id.prod_three_text)).setText(productivityStats.get(2).getTitle());
        } else
            view.findViewById(R.id.prod_holder_three).setVisibility(View.INVISIBLE);

        if (productivityStats.size() > 3) {
            view.findViewById(R.id.prod_holder_four).setVisibility(View.VISIBLE);

            ((ImageView)view.findViewById(R.id.prod_four_dot)).setColorFilter(Color.parseColor(productivityStats.get(3).getColorCode()));
            ((TextView)view.findViewById(R.id.prod_four_text)).setText(productivityStats.get(3).getTitle());
        } else
            view.findViewById(R.id.prod_holder_four).setVisibility(View.INVISIBLE);
    }

    /**
     * Swaps each section's item holders for its no-data text. onPostExecute reverses this when a
     * later load finds activities.
     */
    public void showNoEventsAvailable() {
        view.findViewById(R.id.overall_items_holder).setVisibility(View.GONE);
        view.findViewById(R.id.overall_no_data_text).setVisibility(View.VISIBLE);

        view.findViewById(R.id.details_colors_holder).setVisibility(View.GONE);
        view.findViewById(R.id.detailed_details_holder).setVisibility(View.GONE);
        view.findViewById(R.id.details_no_data_text).setVisibility(View.VISIBLE);

        view.findViewById(R.id.prod_items_holder).setVisibility(View.GONE);
        view.findViewById(R.id.productivity_no_data_text).setVisibility(View.VISIBLE);
    }

    /**
     * Clears and refills the slice data from categoriesStats and hands a new PieData to the chart.
     * Because it removes entries from categoriesStats in place, it also shortens the list that
     * initViews reads for the category rows.
     */
    public void updateChart() {
        xData.clear();
        yData.clear();

        // An exception from the animation is printed, and the chart is still rebuilt below.
        try {
            mChart.animateY(600);
        } catch (Exception e) {
            e.printStackTrace();
        }

        totalTime = 0;

        for (int i = 0; i < categoriesStats.size(); i++) {
            totalTime += categoriesStats.get(i).getTotalTimeMillis();
        }

        // Drop categories that take less than 2% of the total time
        for (int i = 0; i < categoriesStats.size(); i++) {
            // Uses an integer percent of the current total. With a total of 10000, a time of 199
            // gives 1 and is removed, and 200 gives 2 and is kept. Zero times are kept, and a zero
            // total skips the check. Each removal lowers totalTime, so later items are measured
            // against the smaller total, and i-- keeps the next item from being skipped after the
            // shift.
            if (totalTime != 0 && categoriesStats.get(i).getTotalTimeMillis() != 0  && (int) ((categoriesStats.get(i).getTotalTimeMillis() * 100) / totalTime) < 2) {
                totalTime -= categoriesStats.get(i).getTotalTimeMillis();
                categoriesStats.remove(i);
                i--;
            }
        }

        mChart.setDescription("");

        for (int i = 0; i < categoriesStats.size(); i++) {
            // A slice is named as its row: the category, or the title where it has none.
            xData.add(categoriesStats.get(i).getCategory().equals("") ? categoriesStats.get(i).getTitle() : categoriesStats.get(i).getCategory());
            // Raw milliseconds go in here; the chart converts them to percents because percent
            // values are enabled.
            yData.add((float)categoriesStats.get(i).getTotalTimeMillis());
        }

        ArrayList<Entry> yVals = new ArrayList<>();

        for (int i = 0; i < yData.size(); i++) {
            // The second Entry argument is the x index, which pairs the value with the same index
            // in xVals.
            yVals.add(new Entry(yData.get(i), i));
        }

        ArrayList<String> xVals = new ArrayList<>(xData);

        // This label belongs to the legend, which initViews turns off.
        PieDataSet dataSet = new PieDataSet(yVals, "Market Shares");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();

        // Colors are added in the same order as the entries; Color.parseColor throws
        // IllegalArgumentException for a color string it cannot parse.
        for (int i = 0; i < categoriesStats.size(); i++) {
            colors.add(Color.parseColor(categoriesStats.get(i).getColorCode()));
        }

        dataSet.setColors(colors);

        dataSet.setValueLinePart1OffsetPercentage(80f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setXValuePosition(null);
        dataSet.setYValuePosition(null);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);

        mChart.setData(data);
        // Clears any slice that was selected in the previous data.
        mChart.highlightValue(null);
        mChart.invalidate();
    }

    @Override
    public void onClick(View v) {
        // The three holders are registered in onActivityCreated, and each one opens its own detail
        // activity.
        switch (v.getId()) {
            case R.id.app_detailed_stats_holder:
                startActivity(new Intent(getActivity(), ActivitiesDetailedStats.class));
                break;

            case R.id.overall_stats_holder:
                startActivity(new Intent(getActivity(), OverallStatisticsActivity.class));
                break;

            case R.id.productivity_stats_holder:
                startActivity(new Intent(getActivity(), ProductivityStats.class));
                break;
        }
    }

    /**
     * Returns true when the PackageManager knows the package, and returns false when the lookup
     * throws NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * An inner class, so it reads and sets the fragment's view, loading and loadAgain fields
     * directly.
     */
    public class StatsFragReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.d("StatsFrag1423", "received a note");
            // Before onActivityCreated there is no view to fill, and that method loads anyway. A
            // broadcast during a load is taken up when that load ends, since a load clears and
            // refills the shared lists.
            if (view == null)
                return;
            if (loading)
                loadAgain = true;
            else
                new LoadStats().execute();
        }
    }

    /**
     * An inner class that reads and writes the fragment's lists, view and flags across its three
     * steps.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadStats extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. Clearing the lists here means that a
            // load which fails partway never shows items from an earlier load.
            loading = true;
            view.findViewById(R.id.loading_stats_banner).setVisibility(View.VISIBLE);

            detailsStats.clear();
            categoriesStats.clear();
            productivityStats.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // Every other list is built from these recent activities. If there are none, the
                // task returns at once, and onPostExecute shows the no-data state.
                data.get50LastActivities(detailsStats);

                if (detailsStats.isEmpty())
                    return null;

                data.getCategorizedStats(categoriesStats, detailsStats);

                data.getProductivityStats(productivityStats, detailsStats, true);

                // The lists are sorted before cutArray, so the trim keeps the entries that the
                // sort places first.
                Utils.sortEventArray(detailsStats, false);
                Utils.sortEventArray(categoriesStats, false);
                Utils.sortEventArray(productivityStats, false);

                // The caps match the number of rows in the layout: four activity rows, three
                // category rows and four productivity rows.
                detailsStats = Utils.cutArray(detailsStats, 4);
                categoriesStats = Utils.cutArray(categoriesStats, 3);
                productivityStats = Utils.cutArray(productivityStats, 4);
            } catch (Exception e) {
                // The stack trace is printed, and onPostExecute still runs; the lists hold
                // whatever was filled before the failure.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only detailsStats decides between data and no-data, even if the category or
            // productivity lists ended up empty.
            if (!detailsStats.isEmpty()) {
                view.findViewById(R.id.overall_items_holder).setVisibility(View.VISIBLE);

                view.findViewById(R.id.details_colors_holder).setVisibility(View.VISIBLE);
                view.findViewById(R.id.detailed_details_holder).setVisibility(View.VISIBLE);

                view.findViewById(R.id.prod_items_holder).setVisibility(View.VISIBLE);
                // A reload after showNoEventsAvailable takes its no-data texts away again.
                view.findViewById(R.id.overall_no_data_text).setVisibility(View.GONE);
                view.findViewById(R.id.details_no_data_text).setVisibility(View.GONE);
                view.findViewById(R.id.productivity_no_data_text).setVisibility(View.GONE);

                initViews();
            } else {
                showNoEventsAvailable();
            }

            // The banner is hidden and the flag cleared before the queued reload starts, so that
            // reload runs its own onPreExecute normally.
            view.findViewById(R.id.loading_stats_banner).setVisibility(View.GONE);
            loading = false;
            if (loadAgain) {
                loadAgain = false;
                new LoadStats().execute();
            }
        }
    }

    /**
     * Returns the fragment stored in onActivityCreated, or null if none has run yet.
     */
    public static StatisticsFragment getInstance() {
        return statsFragment;
    }

    public StatisticsFragment() {
        // Required empty public constructor
    }

    /**
     * Order matters here. Data and view must be set before initViews and LoadStats use them, and
     * initViews must look up the chart before any load reaches updateChart.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        statsFragment = this;

        data = new Data(getContext());

        view = getView();

        // Without a view, no listeners are bound and no load starts, and the receiver keeps
        // ignoring broadcasts.
        if (view == null)
            return;

        view.findViewById(R.id.overall_stats_holder).setOnClickListener(this);
        view.findViewById(R.id.app_detailed_stats_holder).setOnClickListener(this);
        view.findViewById(R.id.productivity_stats_holder).setOnClickListener(this);

        // This draws the empty state while the first load is running.
        initViews();

        new LoadStats().execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_statistics, container, false);
    }

    /**
     * Created and registered in onAttach, and unregistered and dropped in onDetach.
     */
    StatsFragReceiver receiver;
    /**
     * loading is true from a load's onPreExecute to the end of its onPostExecute; loadAgain asks
     * for one more load then.
     */
    boolean loading, loadAgain;

    /**
     * Registers the receiver before checking the host type, so a host that fails the check throws
     * with the receiver already registered.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Logs.d("StatsFrag1423", "onAttach() called");

        receiver = new StatsFragReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(STATISTICS_UPDATE);

        // registerReceiver is only called when getContext returns a context.
        if (getContext() != null)
            getContext().registerReceiver(receiver, filter);

        if (context instanceof OnFragmentInteractionListener)
            mListener = (OnFragmentInteractionListener) context;
        else throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    /**
     * Unregisters the receiver that onAttach registered, so each attach and detach pair registers
     * it once and removes it once.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        Logs.d("StatsFrag1423", "onDetach() called");

        if (getContext() != null)
            getContext().unregisterReceiver(receiver);
        receiver = null;
        mListener = null;
    }
}
