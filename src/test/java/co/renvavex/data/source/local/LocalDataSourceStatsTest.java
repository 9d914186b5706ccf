package co.renvavex.data.source.local;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import co.renvavex.AppTestBase;
import co.renvavex.R;
import co.renvavex.data.ActivityModel;
import co.renvavex.data.EventModel;
import co.renvavex.data.source.Data;
import co.renvavex.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The store's rules under the calendar and statistics screens: the day window and the 50-3000 ms
 * filter, merging by title, clipping to a range, and category grouping with the untracked grey.
 */
public class LocalDataSourceStatsTest extends AppTestBase {

    private Context context;
    private Data data;
    private long midnight;

    @Before
    public void seed() {
        context = RuntimeEnvironment.getApplication();
        data = new Data(context);
        midnight = localMidnight();
    }

    private void addActivity(String title, String category) {
        ActivityModel activity = activity(title, category, 5);
        activity.setImageName("bed_man_sleeping_icon");
        data.addActivity(activity);
    }

    /** Stores an event of the given local start and end, as offsets from today's local midnight. */
    private void addEvent(String title, long fromOffset, long toOffset) {
        data.insertEvent(event(title, midnight + fromOffset, midnight + toOffset));
    }

    private static long h(double hours) {
        return (long) (hours * TimeUnit.HOURS.toMillis(1));
    }

    private static List<String> titles(List<EventModel> events) {
        List<String> titles = new ArrayList<>();
        for (EventModel event : events) {
            titles.add(event.getTitle() + " " + event.getTotalTimeMillis());
        }
        return titles;
    }

    @Test
    public void dayWindowKeepsOverlapsWholeAndDropsEventsOver50AndUnder3000Ms() {
        addActivity("Straddle", "Sleep");
        addEvent("Before", -h(2), 0);
        addEvent("Straddle", -h(1), h(1));
        addEvent("After", h(24), h(25));
        addEvent("Late", h(23), h(24.5));
        EventModel deleted = event("Deleted", midnight + h(5), midnight + h(6));
        deleted.setDeleted(true);
        data.insertEvent(deleted);
        addEvent("b50", h(10), h(10) + 50);
        addEvent("b51", h(10.1), h(10.1) + 51);
        addEvent("b2999", h(10.2), h(10.2) + 2999);
        addEvent("b3000", h(10.3), h(10.3) + 3000);

        // Newest first; an event ending at the window's start or starting at its end is out, and
        // edge-straddling events keep their whole length.
        ArrayList<EventModel> day = data.getEventsFromDb(midnight, 1);
        assertEquals(Arrays.asList("Late " + h(1.5), "b3000 3000", "b50 50", "Straddle " + h(2)), titles(day));
        // The activity of the same title lends its category, colour and image.
        assertEquals("Sleep", day.get(3).getCategory());
        assertEquals("#3F51B5", day.get(3).getColorCode());
        assertEquals("bed_man_sleeping_icon", day.get(3).getImageName());

        assertEquals(Arrays.asList("After " + h(1), "Late " + h(1.5), "b3000 3000", "b50 50", "Straddle " + h(2)),
                titles(data.getEventsFromDb(midnight, 2)));
    }

    @Test
    public void rangeStatsClipMergeByTitleAndGroupByCategory() {
        addActivity("Reading", "Study");
        addActivity("Coding", "Study");
        addEvent("Reading", h(7), h(9));
        addEvent("Coding", h(9), h(10));
        addEvent("Ghost", h(10), h(10.5));
        addEvent("Other", h(10.5), h(10.75));
        addEvent("Reading", h(11), h(13));
        addEvent("Reading", h(13), h(14));
        long start = Utils.convertMillsFromLocalToUTC(midnight + h(8));
        long end = Utils.convertMillsFromLocalToUTC(midnight + h(12));

        // Each event counts only inside 8-12 h, and one title is one entry.
        ArrayList<EventModel> stats = new ArrayList<>();
        data.getActivityStats(start, end, stats);
        assertEquals(Arrays.asList("Reading " + h(2), "Coding " + h(1), "Ghost " + h(0.5), "Other " + h(0.25)),
                titles(stats));
        assertEquals(start, stats.get(0).getStartTimeUTC());
        assertEquals("Study", stats.get(0).getCategory());
        assertEquals(5, stats.get(0).getProductivityRating());
        // A title with no activity takes the default activity's looks and rating.
        assertEquals("", stats.get(2).getCategory());
        assertEquals(3, stats.get(2).getProductivityRating());
        assertEquals("#9C27B0", stats.get(2).getColorCode());
        assertEquals(h(2), data.getTotalActivityTime(start, end, "Reading"));
        assertEquals(2, data.howManyTimeActivityOpened(start, end, "Reading"));

        // Categories: Study sums its two activities, uncategorised titles stay apart, and the
        // untracked entry is grey.
        EventModel untracked = EventModel.getInstance();
        untracked.setTitle(context.getString(R.string.untracked_time));
        untracked.setCategory(context.getString(R.string.untracked));
        untracked.setTotalTimeMillis(h(20));
        stats.add(untracked);
        ArrayList<EventModel> categories = new ArrayList<>();
        data.getCategorizedStats(categories, stats);
        List<String> grouped = new ArrayList<>();
        for (EventModel category : categories) {
            grouped.add(category.getCategory() + "/" + category.getTitle() + " " + category.getTotalTimeMillis());
        }
        assertEquals(Arrays.asList("Study/Reading " + h(3), "/Ghost " + h(0.5), "/Other " + h(0.25),
                "Untracked/Untracked time " + h(20)), grouped);
        assertEquals("#C0C0C0", categories.get(3).getColorCode());
        assertTrue(Arrays.asList(Utils.RANDOMIZED_COLORS_CODES).contains(categories.get(0).getColorCode()));
        // The activity entries themselves keep their own totals.
        assertEquals(h(2), stats.get(0).getTotalTimeMillis());
    }
}
