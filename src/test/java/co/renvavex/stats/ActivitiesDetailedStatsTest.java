/*
 * Stores activities (each in Study with rating 4) and events placed by minutes from today's local
 * midnight, then opens ActivitiesDetailedStats and idles the main looper so its load finishes. The
 * list is measured and laid out by hand so the RecyclerView binds rows that can be read and
 * clicked. A row click's intent then builds OneActivityStats, whose day and week controls are
 * clicked with an idle after each. The test checks use counts, total time and the line chart's
 * series and labels, which are read by reflection.
 */
package co.renvavex.stats;

import android.content.Intent;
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
 * Job 11: the activities list (LoadAllApps) and, from a row, one activity's uses, total time and
 * chart points (LoadEvents). Both tasks run in place (ShadowPausedAsyncTask); their
 * onPostExecute waits only on the main looper.
 */
public class ActivitiesDetailedStatsTest extends AppTestBase {

    private Data data;
    private long today;

    @Before
    public void seed() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        data = new Data(RuntimeEnvironment.getApplication());
        // Events are placed relative to this instant, so they land on today's date.
        today = localMidnight();
    }

    private void addActivity(String title) {
        data.addActivity(activity(title, "Study", 4));
    }

    /** An event from minute `from` to minute `to` counted from today's local midnight. */
    private void addEvent(String title, int from, int to) {
        // A negative `from` places the event before midnight, on the previous day.
        data.insertEvent(event(title, today + TimeUnit.MINUTES.toMillis(from), today + TimeUnit.MINUTES.toMillis(to)));
    }

    /**
     * Without a measure and layout the RecyclerView has no child views to read; 4000 px at full
     * width is enough for every row here.
     */
    private static RecyclerView laidOutList(ActivitiesDetailedStats activity) {
        RecyclerView list = activity.findViewById(R.id.app_stats_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void rowOpensOneActivityWithItsUsesTotalAndChartPoints() {
        addActivity("Reading");
        addActivity("Coding");
        addActivity("Chess");
        addActivity("Idle");
        addEvent("Reading", 9 * 60, 10 * 60);
        addEvent("Reading", 13 * 60, 14 * 60 + 30);
        // 20:00 to 21:00 the previous day, 60 minutes.
        addEvent("Reading", -4 * 60, -3 * 60);
        addEvent("Coding", 16 * 60, 17 * 60);
        addEvent("Chess", 18 * 60, 18 * 60 + 30);
        // A hidden activity keeps its history in the list; one with no events has no row.
        data.actHideFromGrid(data.getActivityByTitle("Chess").getId());

        ActivitiesDetailedStats list = Robolectric.buildActivity(ActivitiesDetailedStats.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
        RecyclerView rows = laidOutList(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        // Totals over all days are Reading 210, Coding 60 and Chess 30 minutes, which matches the
        // expected order.
        assertEquals(Arrays.asList("Reading", "Coding", "Chess"), titles);

        rows.getChildAt(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(OneActivityStats.class.getName(), intent.getComponent().getClassName());

        OneActivityStats one = Robolectric.buildActivity(OneActivityStats.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("Reading", text(one, R.id.app_title));
        assertEquals("Study", text(one, R.id.category_text));
        assertEquals("Productive", text(one, R.id.productivity_text));
        // Today only: two uses, 2 h 30 min; yesterday's evening is another day.
        assertEquals("2", text(one, R.id.times_used_text));
        // Today's Reading events: 60 + 90 = 150 minutes.
        assertEquals("2 hr 30 min ", text(one, R.id.total_time_text));
        // Seven slices of 24/7 h: 9-10 h falls in the third; 13-14:30 h straddles 13:42:51.
        LineView line = one.findViewById(R.id.line_view);
        assertEquals(View.VISIBLE, line.getVisibility());
        List<List<Float>> series = ReflectionHelpers.getField(line, "series");
        // Each slice is about 205.7 minutes; the fourth ends at 822.9 min, giving 42.9 and 47.1
        // minutes, which show as 42 and 47, so parts are cut to whole minutes.
        assertEquals(Arrays.asList(0f, 0f, 60f, 42f, 47f, 0f, 0f), series.get(0));
        assertEquals(Arrays.asList("12 AM", "4 AM", "8 AM", "12 PM", "4 PM", "8 PM", "11 PM"),
                ReflectionHelpers.getField(line, "bottomTexts"));

        // The previous day has only the 60-minute evening event.
        one.findViewById(R.id.prevDayMove).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("1", text(one, R.id.times_used_text));
        assertEquals("1 hr ", text(one, R.id.total_time_text));

        // Back to today, then the week before this week's: it ends with yesterday's evening.
        for (int id : new int[]{R.id.nextDayMove, R.id.view_type_selecter, R.id.week_type_text, R.id.prevDayMove}) {
            one.findViewById(id).performClick();
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("1", text(one, R.id.times_used_text));
    }

    @Test
    public void noEventsShowsTheNoDataHolder() {
        addActivity("Reading");
        ActivitiesDetailedStats list = Robolectric.buildActivity(ActivitiesDetailedStats.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Reading has no events, so the list has no rows and the empty holder shows instead.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_holder).getVisibility());
        assertEquals(0, laidOutList(list).getChildCount());
    }
}
