/*
 * Drives the calendar tab of a fully set-up MainActivity against a store seeded before the
 * activity is built, so the fragment lists those events when the tab first loads. The titles
 * helper runs pending main-looper work and then measures and lays out the RecyclerView at a fixed
 * 1080 by 4000 size. That size is meant to give every row a child view whose title can be read.
 * After each prev, next or today click and after the long press, the test reads the rows again to
 * see what changed.
 */
package co.renvavex.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import co.renvavex.AppTestBase;
import co.renvavex.MainActivity;
import co.renvavex.R;
import co.renvavex.data.EventModel;
import co.renvavex.data.source.Data;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: the calendar tab lists the events of the shown day; prev / next / today move the day and a
 * long press on a row deletes its event.
 */
public class CalendarFragmentTest extends AppTestBase {

    /**
     * Shared with the helpers, so events the test adds and the event the fragment deletes can be
     * checked against the same store.
     */
    private Data data;
    /**
     * Today's local midnight; event times are offsets from it.
     */
    private long today;

    @Before
    public void seed() {
        Context context = RuntimeEnvironment.getApplication();
        data = new Data(context);
        // An existing activity means no first-run sample events: the store holds only these.
        data.addActivity(activity("Reading", "", 3));
        today = localMidnight();
    }

    private int addEvent(String title, long localStart, long localEnd, String comment) {
        // Built by the shared event helper in local times; the returned id is what the test later
        // looks up after the delete.
        EventModel event = event(title, localStart, localEnd);
        event.setComment(comment);
        return data.insertEvent(event);
    }

    private static long hours(double h) {
        return (long) (h * TimeUnit.HOURS.toMillis(1));
    }

    /** Lays the list out and returns its rows' titles, top to bottom. */
    private static List<String> titles(RecyclerView list) {
        // Runs queued main-thread work so the adapter's latest data is in place before layout.
        shadowOf(getMainLooper()).idle();
        // An exact, tall size lets the list lay out more rows than the test needs, so
        // getChildCount covers the whole list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.event_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void dayNavigationListsTheDaysEventsAndLongPressDeletes() {
        addEvent("Reading", today + hours(9), today + hours(10.5), "chapter 3");
        int walkId = addEvent("Walking", today + hours(14), today + hours(15), "");
        // From 20:00 to 21:00 on the previous day, so only the prev click shows it.
        addEvent("Walking", today - hours(4), today - hours(3), "");

        // setup() runs the activity through create, start and resume, so the tabs and their
        // fragments exist.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_calendar).performClick();
        shadowOf(getMainLooper()).idle();
        // The fragment is found by its "calendar" tag after the tab click has been processed.
        View view = activity.getSupportFragmentManager().findFragmentByTag("calendar").getView();
        RecyclerView list = view.findViewById(R.id.events_list);
        TextView day = view.findViewById(R.id.selected_day);
        View noEvents = view.findViewById(R.id.no_events_text);

        // Today, newest first, with times, total and comment.
        assertEquals(Arrays.asList("Walking", "Reading"), titles(list));
        View readingRow = list.getChildAt(1);
        // 1.5 hours is shown as "1 hr 30 min ", including the trailing space.
        assertEquals("1 hr 30 min ", ((TextView) readingRow.findViewById(R.id.event_total_time)).getText().toString());
        assertEquals("09:00 AM - 10:30 AM", ((TextView) readingRow.findViewById(R.id.event_time)).getText().toString());
        assertEquals("chapter 3", ((TextView) readingRow.findViewById(R.id.event_comment)).getText().toString());
        assertEquals(View.VISIBLE, readingRow.findViewById(R.id.event_comment).getVisibility());
        // Walking's empty comment hides the comment view instead of leaving it blank.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.event_comment).getVisibility());
        // Kept so the today button can be shown to return to the same label.
        String todayText = day.getText().toString();

        // One day back shows only the evening Walking event, and the empty-list text stays hidden.
        view.findViewById(R.id.prev_day_move).performClick();
        assertEquals(Arrays.asList("Walking"), titles(list));
        assertEquals(View.GONE, noEvents.getVisibility());

        view.findViewById(R.id.next_day_move).performClick();
        // Two steps forward from yesterday lands on tomorrow, which has no events, so the
        // empty-list text is shown.
        view.findViewById(R.id.next_day_move).performClick();
        assertEquals(0, titles(list).size());
        assertEquals(View.VISIBLE, noEvents.getVisibility());

        view.findViewById(R.id.navigate_to_today).performClick();
        assertEquals(todayText, day.getText().toString());
        assertEquals(2, titles(list).size());

        // A long press on the top row deletes that event from the store and the list.
        assertEquals(true, list.getChildAt(0).performLongClick());
        assertEquals("event deleted", ShadowToast.getTextOfLatestToast());
        // The deleted id is no longer found in the store.
        assertNull(data.getEvent(walkId));
        assertEquals(Arrays.asList("Reading"), titles(list));
        // Today's store query now returns only the Reading event.
        assertEquals(1, data.getEventsFromDb(today, 1).size());
    }
}
