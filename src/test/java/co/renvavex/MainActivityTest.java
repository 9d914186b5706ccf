/*
 * Starts MainActivity on a reset store and checks what its onCreate leaves behind: which tab
 * fragment shows, the default activities and sample events on an empty store, and the rows
 * imported from older tables otherwise. Results are read from views through gridTitles and tab,
 * and from Data through allEvents. The import test writes the older tables into the database file
 * before any screen opens, so the import runs on the first open.
 */
package co.renvavex;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import co.renvavex.data.ActivityModel;
import co.renvavex.data.EventModel;
import co.renvavex.data.source.Data;
import co.renvavex.data.source.local.DbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 1: the first start of MainActivity, on a fresh install and over an older version's tables.
 */
public class MainActivityTest extends AppTestBase {

    private static ArrayList<String> gridTitles(MainActivity activity) {
        GridLayout grid = activity.findViewById(R.id.grid_view);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.act_title)).getText().toString());
        }
        return titles;
    }

    private static ArrayList<EventModel> allEvents(Data data) {
        ArrayList<EventModel> events = new ArrayList<>();
        // getActivityStats is asked for everything from epoch 0 to Long.MAX_VALUE and fills the
        // given list, which is returned.
        data.getActivityStats(0, Long.MAX_VALUE, events);
        return events;
    }

    private static Fragment tab(MainActivity activity, String tag) {
        // These are the tags MainActivity adds its three fragments under.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void firstStartShowsTabsAndSeedsDefaultsOnce() {
        MainActivity activity = openMain();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_bar).getVisibility());
        // Only the clock tab shows at first; the calendar click hides it and shows the calendar,
        // while statistics stays hidden throughout.
        assertFalse(tab(activity, "clock").isHidden());
        assertTrue(tab(activity, "calendar").isHidden());
        activity.findViewById(R.id.tab_calendar).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tab(activity, "clock").isHidden());
        assertFalse(tab(activity, "calendar").isHidden());
        assertTrue(tab(activity, "statistics").isHidden());

        // The grid shows the three defaults and the add cell.
        assertEquals("[Driving, Sleeping, Working, ]", gridTitles(activity).toString());
        Data data = activity.getData();
        ArrayList<ActivityModel> stored = data.getAllActivities();
        assertEquals(3, stored.size());
        for (int i = 0; i < 3; i++) {
            // Positions 0 to 2 follow the list order, so stored order and grid order agree.
            assertEquals(i, stored.get(i).getGridPosition());
        }
        assertEquals("Travel", stored.get(0).getCategory());
        assertEquals(4, stored.get(1).getProductivityRating());
        assertEquals("man_sitting_pc_icon", stored.get(2).getImageName());

        // Three sample events, oldest first: 30 min asleep, 30 min driving, 60 min working.
        ArrayList<EventModel> events = allEvents(data);
        assertEquals(3, events.size());
        assertEquals("Sleeping", events.get(0).getTitle());
        assertEquals("Driving", events.get(1).getTitle());
        assertEquals("Working", events.get(2).getTitle());
        // Durations are compared within 1000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(30), events.get(1).getTotalTimeMillis(), 1000);
        assertEquals(TimeUnit.MINUTES.toMillis(60), events.get(2).getTotalTimeMillis(), 1000);

        // A later start is no first run: nothing is seeded again.
        openMain();
        assertEquals(3, data.getAllActivitiesDeletedNActive().size());
        assertEquals(3, allEvents(data).size());
    }

    @Test
    public void firstStartImportsOlderVersionTables() {
        // A fixed start in epoch milliseconds; the finish one hour later is 1_600_003_600_000.
        long start = 1_600_000_000_000L;
        long finish = start + TimeUnit.HOURS.toMillis(1);
        // The older version's database: same file, version 4, its own tables only.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase(DbHelper.DATABASE_NAME, 0, null);
        old.execSQL("CREATE TABLE activities (act_id INTEGER PRIMARY KEY, act_name TEXT, act_img INTEGER, act_delete_status INTEGER)");
        old.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, act_id INTEGER, start_time INTEGER, finish_time INTEGER, comment TEXT)");
        old.execSQL("CREATE TABLE imgs (img_id INTEGER PRIMARY KEY, img_reference TEXT)");
        old.execSQL("INSERT INTO imgs VALUES (7, 'book_icon')");
        old.execSQL("INSERT INTO activities VALUES (1, 'Reading', 7, 0)");
        // Gaming points at image 99, which has no imgs row, and has its delete status set.
        old.execSQL("INSERT INTO activities VALUES (2, 'Gaming', 99, 1)");
        ContentValues row = new ContentValues();
        row.put("act_id", 1);
        row.put("start_time", start);
        row.put("finish_time", finish);
        row.put("comment", "chapter 3");
        // The id column is left out so SQLite assigns it; act_id 1 ties the row to Reading.
        old.insert("history", null, row);
        old.setVersion(4);
        // Closed before openMain, so DbHelper opens the file itself with version 4 set.
        old.close();

        MainActivity activity = openMain();
        Data data = activity.getData();

        // The imported activities replace the defaults; the deleted one stays hidden.
        assertEquals("[Reading, ]", gridTitles(activity).toString());
        // After the import the store has activity rows, so MainActivity's empty check skips the
        // defaults and only Reading shows, plus the add cell.
        assertEquals(2, data.getAllActivitiesDeletedNActive().size());
        assertEquals("book_icon", data.getActivityByTitle("Reading").getImageName());
        ActivityModel gaming = data.getActivityByTitle("Gaming");
        assertTrue(gaming.getHidden());
        // With no image row for 99, Gaming gets "tag_icon".
        assertEquals("tag_icon", gaming.getImageName());

        ArrayList<EventModel> events = allEvents(data);
        assertEquals(1, events.size());
        // The event is read again by id before its comment and times are checked.
        EventModel event = data.getEvent(events.get(0).getId());
        assertEquals("Reading", event.getTitle());
        assertEquals("chapter 3", event.getComment());
        assertEquals(start, event.getLocalStartTime());
        // Start and end keep the old row's values unchanged.
        assertEquals(finish, event.getLocalEndTime());

        // The old tables are emptied, so the import does not repeat.
        assertFalse(data.oldDataExist());
    }
}
