/*
 * Seeds five activities in several categories, then writes events end to end from two days ago and
 * opens MainActivity on its statistics tab to read the three sections' rows. The shared `data`
 * store and the `start` cursor link the helpers: seed() resets both, and each addEvent call moves
 * `start` forward. So calls made in order give events in time order. Every test builds its
 * activity only after its events are stored, because the fragment reads the store when it loads.
 * The empty-store test then changes the store and sends the update broadcast to see the same view
 * reload.
 */
package co.renvavex.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import co.renvavex.AppTestBase;
import co.renvavex.MainActivity;
import co.renvavex.R;
import co.renvavex.data.source.Data;
import co.renvavex.stats.ActivitiesDetailedStats;
import co.renvavex.stats.OverallStatisticsActivity;
import co.renvavex.stats.ProductivityStats;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 9: the statistics tab shows the top categories, latest activities and productivity rows
 * (loaded by an AsyncTask, run here in place so onPostExecute waits only on the main looper), and
 * its three holders open the three statistics screens.
 */
public class StatisticsFragmentTest extends AppTestBase {

    private Data data;
    private long start;

    @Before
    public void seed() {
        // Must run before any activity is built, so the fragment's background work runs on the
        // calling thread instead of a pool the test cannot wait on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        data = new Data(context);
        data.addActivity(activity("Reading", "Study", 4));
        data.addActivity(activity("Coding", "Study", 5));
        data.addActivity(activity("Running", "Sport", 2));
        // The empty category keeps Misc apart from the named categories, which the first test
        // relies on for its third category row.
        data.addActivity(activity("Misc", "", 1));
        data.addActivity(activity("Cooking", "Home", 3));
        // Two days back leaves room for the longest test's total of 50 × 10 + 10 = 510 minutes
        // without reaching the present.
        start = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
    }

    /**
     * Each event starts where the previous one ended, so events never overlap; a zero-minute call
     * adds an event and leaves the cursor where it was.
     */
    private void addEvent(String title, long minutes) {
        data.insertEvent(event(title, start, start + TimeUnit.MINUTES.toMillis(minutes)));
        start += TimeUnit.MINUTES.toMillis(minutes);
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The click only queues the fragment switch; idling runs it and the load's onPostExecute, and
     * the "statistics" tag lookup gives null if the fragment was added under another tag.
     */
    private static View statsView(MainActivity activity) {
        activity.findViewById(R.id.tab_statistics).performClick();
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("statistics").getView();
    }

    @Test
    public void showsTopCategoriesActivitiesAndRatingsAndOpensTheThreeScreens() {
        // Totals: Reading 180, Coding 90, Running 60, Misc 30, Cooking 20 minutes; by category
        // Study 270, Sport 60, Misc 30, Home 20, so Home is the one cut from three rows.
        addEvent("Reading", 120);
        addEvent("Coding", 90);
        addEvent("Reading", 60);
        addEvent("Running", 60);
        addEvent("Misc", 30);
        addEvent("Cooking", 20);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = statsView(activity);

        // Categories by total time: Study (Reading + Coding), Sport, then Misc shown by its title.
        assertEquals("Study", text(view, R.id.overall_one_text));
        assertEquals("Sport", text(view, R.id.overall_two_text));
        assertEquals("Misc", text(view, R.id.overall_three_text));
        // The pie's slices are named as those rows.
        assertEquals(Arrays.asList("Study", "Sport", "Misc"), sliceLabels(view.findViewById(R.id.overall_stats_pie_chart)));
        // Activities merged by title, largest first, four at most.
        assertEquals("Reading", text(view, R.id.detailed_one_text));
        assertEquals("Coding", text(view, R.id.detailed_two_text));
        assertEquals("Running", text(view, R.id.detailed_three_text));
        assertEquals("Misc", text(view, R.id.detailed_four_text));
        // Productivity rows by rating; Misc (rating 1) is the fifth and is cut.
        assertEquals("Coding", text(view, R.id.prod_one_text));
        assertEquals("Reading", text(view, R.id.prod_two_text));
        assertEquals("Cooking", text(view, R.id.prod_three_text));
        assertEquals("Running", text(view, R.id.prod_four_text));
        // GONE only once the load has finished and filled the rows.
        assertEquals(View.GONE, view.findViewById(R.id.loading_stats_banner).getVisibility());

        // getNextStartedActivity takes the started intents in order, so each check must follow its
        // own click.
        view.findViewById(R.id.overall_stats_holder).performClick();
        assertEquals(OverallStatisticsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.app_detailed_stats_holder).performClick();
        assertEquals(ActivitiesDetailedStats.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.productivity_stats_holder).performClick();
        assertEquals(ProductivityStats.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activitiesComeFromTheLatestFiftyEvents() {
        // Running is the 51st and newest event, so the latest fifty are 49 Reading events plus
        // Running; an oldest-fifty window would leave Running out.
        for (int i = 0; i < 50; i++) {
            addEvent("Reading", 10);
        }
        addEvent("Running", 10);

        View view = statsView(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("Reading", text(view, R.id.detailed_one_text));
        assertEquals("Running", text(view, R.id.detailed_two_text));
    }

    @Test
    public void activitiesOfNoTimeAtAllAreStillListed() {
        // Start equals end, so the event has a duration of zero.
        addEvent("Reading", 0);

        View view = statsView(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("Reading", text(view, R.id.detailed_one_text));
    }

    @Test
    public void emptyStoreShowsNoDataUntilAnUpdateBroadcastReloads() {
        // Activities are stored but no events, so every section has nothing to rank.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = statsView(activity);
        assertEquals(View.VISIBLE, view.findViewById(R.id.overall_no_data_text).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.overall_items_holder).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.details_no_data_text).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.productivity_no_data_text).getVisibility());

        // A new event and the broadcast the calendar sends after an edit bring the rows back.
        addEvent("Running", 45);
        // The same `view` is checked afterwards, so the fragment must refill its existing views on
        // the broadcast; idling lets the receiver and the reload run.
        activity.sendBroadcast(new Intent(StatisticsFragment.STATISTICS_UPDATE));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.overall_items_holder).getVisibility());
        assertEquals("Sport", text(view, R.id.overall_one_text));
        assertEquals("Running", text(view, R.id.detailed_one_text));
        // INVISIBLE rather than GONE: the unused second row keeps its space.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.details_holder_two).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.overall_no_data_text).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.details_no_data_text).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.productivity_no_data_text).getVisibility());
    }
}
