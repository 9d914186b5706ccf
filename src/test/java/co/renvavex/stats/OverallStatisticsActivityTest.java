package co.renvavex.stats;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import co.renvavex.AppTestBase;
import co.renvavex.R;
import co.renvavex.data.source.Data;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: overall statistics for a day and a week, by activity and by category, with untracked
 * time on and off, and a slice tap that names the slice in the pie's centre. LoadStats runs in
 * place (ShadowPausedAsyncTask), so its onPostExecute only waits on the main looper.
 */
public class OverallStatisticsActivityTest extends AppTestBase {

    private Data data;
    private long today;

    @Before
    public void seed() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        data = new Data(RuntimeEnvironment.getApplication());
        data.addActivity(activity("Reading", "Study", 3));
        data.addActivity(activity("Coding", "Study", 3));
        data.addActivity(activity("Running", "Sport", 3));
        today = localMidnight();
        addEvent("Reading", 9, 12);
        addEvent("Coding", 13, 15);
        addEvent("Running", 18, 19);
        addEvent("Running", 24 + 10, 24 + 13);
    }

    /** An event from hour `from` to hour `to` counted from today's local midnight. */
    private void addEvent(String title, int from, int to) {
        data.insertEvent(event(title, today + TimeUnit.HOURS.toMillis(from), today + TimeUnit.HOURS.toMillis(to)));
    }

    private static OverallStatisticsActivity open() {
        OverallStatisticsActivity activity = Robolectric.buildActivity(OverallStatisticsActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static void click(OverallStatisticsActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static List<String> activityRows(OverallStatisticsActivity activity) {
        return rows(activity, R.id.statics_apps_list, R.id.appName, R.id.appPrercent);
    }

    private static List<String> categoryRows(OverallStatisticsActivity activity) {
        return rows(activity, R.id.statics_apps_list, R.id.app_category, R.id.categ_percent);
    }

    /** Taps the pie straight below its centre, in the ring, where the first slice (from 0 to over 90 degrees) lies. */
    private static String tapFirstSlice(OverallStatisticsActivity activity) {
        PieChart chart = activity.findViewById(R.id.stats_pie_chart);
        float radius = Math.min(chart.getWidth(), chart.getHeight()) / 2f
                - 5 * activity.getResources().getDisplayMetrics().density;
        float x = chart.getWidth() / 2f;
        float y = chart.getHeight() / 2f + radius * 0.85f;
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return ReflectionHelpers.getField(chart, "centerText");
    }

    @Test
    public void dayByActivityAndCategoryWithUntrackedToggleAndSliceTap() {
        OverallStatisticsActivity activity = open();
        assertEquals("Day", ((TextView) activity.findViewById(R.id.selected_view_type)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stats_pie_chart).getVisibility());
        // Today's 6 tracked hours; tomorrow's run is outside the day.
        assertEquals(Arrays.asList("Reading 50%", "Coding 33%", "Running 16%"), activityRows(activity));
        assertEquals("Reading: 3 hr ", tapFirstSlice(activity));

        click(activity, R.id.categories_stats_link);
        assertEquals(Arrays.asList("Study 83%", "Sport 16%"), categoryRows(activity));
        assertEquals(Arrays.asList("Study", "Sport"), sliceLabels(activity.findViewById(R.id.stats_pie_chart)));
        assertEquals("Study: 5 hr ", tapFirstSlice(activity));

        // Untracked on: the rest of the day joins both lists as its own grey entry.
        click(activity, R.id.stats_settings_switch);
        click(activity, R.id.untracked_time_box);
        assertEquals(true, data.showUntrackedTime());
        assertEquals(Arrays.asList("Untracked 75%", "Study 20%", "Sport 4%"), categoryRows(activity));
        click(activity, R.id.apps_stats_link);
        assertEquals(Arrays.asList("Untracked time 75%", "Reading 12%", "Coding 8%", "Running 4%"),
                activityRows(activity));
        assertEquals("Untracked time: 18 hr ", tapFirstSlice(activity));

        click(activity, R.id.untracked_time_box);
        assertEquals(false, data.showUntrackedTime());
        assertEquals(Arrays.asList("Reading 50%", "Coding 33%", "Running 16%"), activityRows(activity));
    }

    @Test
    public void weekWithStoredUntrackedSettingAndAnEmptyDay() {
        data.setShowUntrackedTime(true);
        OverallStatisticsActivity activity = open();
        click(activity, R.id.view_type_selecter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cal_view_types).getVisibility());
        click(activity, R.id.week_type_text);
        assertEquals(View.GONE, activity.findViewById(R.id.cal_view_types).getVisibility());
        assertEquals("Week", ((TextView) activity.findViewById(R.id.selected_view_type)).getText().toString());
        // 9 tracked hours of the week's 168; Running adds up over its two days.
        assertEquals(Arrays.asList("Untracked time 94%", "Running 2%", "Reading 1%", "Coding 1%"),
                activityRows(activity));
        click(activity, R.id.categories_stats_link);
        assertEquals(Arrays.asList("Untracked 94%", "Study 2%", "Sport 2%"), categoryRows(activity));

        // Back to days: the day before today has nothing tracked, so only untracked time remains;
        // with untracked off it shows the no-data text.
        click(activity, R.id.view_type_selecter);
        click(activity, R.id.day_type_text);
        click(activity, R.id.prevDayMove);
        assertEquals(Arrays.asList("Untracked 100%"), categoryRows(activity));
        click(activity, R.id.untracked_time_box);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_stats_avaliable).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.stats_pie_chart).getVisibility());
    }

    @Test
    public void previousWeekEndsWhereTheWeekStarts() {
        addEvent("Coding", -5, -3);
        OverallStatisticsActivity activity = open();
        click(activity, R.id.view_type_selecter);
        click(activity, R.id.week_type_text);
        click(activity, R.id.prevDayMove);
        // Yesterday evening is the last day of the week before this one.
        assertEquals(Arrays.asList("Coding 100%"), activityRows(activity));
    }
}
