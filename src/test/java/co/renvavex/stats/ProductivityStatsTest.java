package co.renvavex.stats;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import co.renvavex.AppTestBase;
import co.renvavex.R;
import co.renvavex.data.source.Data;
import im.dacer.androidcharts.LineView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12 and ProductivityStats' scoring: each of the seven points is the time-weighted mean of
 * the rating percents (1..5 give 0, 25, 50, 75, 100) of what falls in its slice, an empty slice
 * scores 50, and untracked time counts as rating 3. LoadEvents runs in place
 * (ShadowPausedAsyncTask), so its onPostExecute waits only on the main looper.
 */
public class ProductivityStatsTest extends AppTestBase {

    private Data data;
    private long today;

    @Before
    public void seed() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        data = new Data(RuntimeEnvironment.getApplication());
        today = localMidnight();
        data.addActivity(activity("Coding", "", 5));
        data.addActivity(activity("Reading", "", 4));
        data.addActivity(activity("Running", "", 1));
        // Slices are 24/7 h long: the third runs 6:51-10:17, the fourth 10:17-13:42.
        addEvent("Coding", 7, 9);
        addEvent("Running", 11, 12);
        addEvent("Reading", 12, 13);
    }

    private void addEvent(String title, int fromHour, int toHour) {
        data.insertEvent(event(title, today + TimeUnit.HOURS.toMillis(fromHour), today + TimeUnit.HOURS.toMillis(toHour)));
    }

    private static void click(ProductivityStats activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static List<Float> points(ProductivityStats activity) {
        LineView line = activity.findViewById(R.id.line_view);
        List<List<Float>> series = ReflectionHelpers.getField(line, "series");
        return series.get(0);
    }

    private static List<String> rows(ProductivityStats activity) {
        return rows(activity, R.id.productivity_app_list, R.id.appName, R.id.appPrercent);
    }

    @Test
    public void pointsAndListWithUntrackedOnAndOff() {
        ProductivityStats activity = Robolectric.buildActivity(ProductivityStats.class).setup().get();
        shadowOf(getMainLooper()).idle();

        // Untracked on (the default): 20 of the day's 24 h are untracked and rated neutral.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chart_details).getVisibility());
        assertEquals(Arrays.asList("Untracked time 83%", "Coding 8%", "Running 4%", "Reading 4%"), rows(activity));
        RecyclerView list = activity.findViewById(R.id.productivity_app_list);
        assertEquals("Neutral", ((TextView) list.getChildAt(0).findViewById(R.id.productivity_text)).getText().toString());
        assertEquals("Untracked", ((TextView) list.getChildAt(0).findViewById(R.id.category_text)).getText().toString());
        assertEquals("None", ((TextView) list.getChildAt(1).findViewById(R.id.category_text)).getText().toString());
        // Third slice: 7200 s at 100% and 5142 s untracked at 50% -> 79; fourth: 3600 s at 0%,
        // 3600 s at 75% and 5142 s at 50% -> 42; the others are all untracked -> 50.
        assertEquals(Arrays.asList(50f, 50f, 79f, 42f, 50f, 50f, 50f), points(activity));

        click(activity, R.id.prod_settings_switch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prod_settings_layout).getVisibility());
        click(activity, R.id.untracked_time_box);
        assertEquals(false, data.showUntrackedTimeProductivity());
        // Untracked off: only rated time counts, and a slice with nothing in it scores 50.
        assertEquals(Arrays.asList("Coding 50%", "Running 25%", "Reading 25%"), rows(activity));
        assertEquals(Arrays.asList(50f, 50f, 100f, 37f, 50f, 50f, 50f), points(activity));

        // The day before has nothing: the no-data text replaces the chart and its details.
        click(activity, R.id.prevDayMove);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_stats_avaliable).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.chart_details).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.line_view).getVisibility());
    }

    @Test
    public void stepsTakenDuringALoadLoadOneAfterAnother() {
        data.setShowUntrackedTimeProductivity(false);
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ProductivityStats activity = Robolectric.buildActivity(ProductivityStats.class).setup().get();
        // Next and back again while the first load has not run yet.
        activity.findViewById(R.id.nextDayMove).performClick();
        activity.findViewById(R.id.prevDayMove).performClick();
        while (!queued.isEmpty()) {
            queued.remove(0).run();
            shadowOf(getMainLooper()).idle();
        }

        assertEquals(Arrays.asList("Coding 50%", "Running 25%", "Reading 25%"), rows(activity));
        RecyclerView list = activity.findViewById(R.id.productivity_app_list);
        assertEquals("2 hr ", ((TextView) list.getChildAt(0).findViewById(R.id.total_time_text)).getText().toString());
    }

    @Test
    public void nextWeekStartsWhereTheWeekEnds() {
        data.setShowUntrackedTimeProductivity(false);
        addEvent("Running", 7 * 24 + 8, 7 * 24 + 9);
        ProductivityStats activity = Robolectric.buildActivity(ProductivityStats.class).setup().get();
        click(activity, R.id.view_type_selecter);
        click(activity, R.id.week_type_text);
        click(activity, R.id.nextDayMove);
        // The day a week from today is the first day of the next week.
        assertEquals(Arrays.asList("Running 100%"), rows(activity));
    }
}
