/*
 * Covers two sets of store rules. The first is which rows the offline upload lists pick by their
 * synced, server-id and deleted flags. The second is the one-time import of tables left by an
 * older version. Every test sets the default time zone three hours away from UTC and sets it back
 * afterwards. The row helpers set the flags explicitly, and the title helpers sort their results,
 * so the checks do not depend on query order. The import tests first write a version-4 database
 * under DbHelper's name and close it. Only then do they open Data, call oldDataExist and
 * importOldData, and check the new rows and that a second import adds nothing.
 */
package co.renvavex.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import co.renvavex.AppTestBase;
import co.renvavex.data.ActivityModel;
import co.renvavex.data.EventModel;
import co.renvavex.data.TimerSession;
import co.renvavex.data.source.Data;
import co.renvavex.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules behind syncing and upgrading: which rows the offline lists pick by their synced /
 * server id / deleted flags, and the one-time import of an older version's tables.
 */
public class LocalDataSourceSyncTest extends AppTestBase {

    /**
     * Read when the test object is built, before setUp changes the default, so restoreZone can put
     * back the host's zone.
     */
    private final TimeZone hostZone = TimeZone.getDefault();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A zone away from UTC, so the old rows' local times differ from the stored UTC ones.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
    }

    @After
    public void restoreZone() {
        // TimeZone.setDefault changes the whole JVM, so leaving GMT+3 in place would shift every
        // later test's local times.
        TimeZone.setDefault(hostZone);
    }

    private static EventModel event(String title, String serverId, int synced, int deleted) {
        EventModel event = EventModel.getInstance();
        event.setTitle(title);
        event.setServerId(serverId);
        event.setSyncedInt(synced);
        event.setDeletedInt(deleted);
        // Fixed UTC times; the list tests depend only on the flags.
        event.setStartTimeUTC(1000000L);
        event.setEndTimeUTC(2000000L);
        return event;
    }

    private static ActivityModel activity(String title, int serverId, int synced) {
        ActivityModel activity = ActivityModel.getInstance();
        activity.setTitle(title);
        activity.setServerId(serverId);
        activity.setSyncedInt(synced);
        return activity;
    }

    private static List<String> eventTitles(List<EventModel> events) {
        List<String> titles = new ArrayList<>();
        for (EventModel event : events) {
            titles.add(event.getTitle());
        }
        // Sorted so the checks hold whatever order the store's queries return.
        Collections.sort(titles);
        return titles;
    }

    private static List<String> activityTitles(List<ActivityModel> activities) {
        List<String> titles = new ArrayList<>();
        for (ActivityModel activity : activities) {
            titles.add(activity.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void offlineEventListsPickRowsByTheirFlags() {
        Data data = new Data(context);
        // Six rows cover the combinations of server id, synced and deleted that the three lists
        // separate.
        data.insertEvent(event("new", "", 0, 0));
        data.insertEvent(event("changed", "s2", 0, 0));
        data.insertEvent(event("deleted uploaded", "s3", 0, 1));
        data.insertEvent(event("deleted local", "", 0, 1));
        data.insertEvent(event("synced", "s5", 1, 0));
        data.insertEvent(event("deleted synced", "s6", 1, 1));

        // New means no server id, not synced and not deleted.
        assertEquals(Arrays.asList("new"), eventTitles(data.getNewOffline()));
        // Updated means a server id, not synced and not deleted.
        assertEquals(Arrays.asList("changed"), eventTitles(data.getUpdatedOffline()));
        // Deleted rows that are not synced go in the deleted list, with or without a server id;
        // synced rows, deleted or not, go in none of the lists.
        assertEquals(Arrays.asList("deleted local", "deleted uploaded"), eventTitles(data.getDeletedOffline()));
    }

    @Test
    public void aTimersOpenEventWaitsUntilItIsClosed() {
        Data data = new Data(context);
        // An activity saved with no title set is found below as "(No Title)".
        data.addActivity(ActivityModel.getInstance());
        TimerSession timer = TimerSession.getInstance();
        timer.setSelectedActivity(data.getActivityByTitle("(No Title)"));
        timer.setId(data.addTimerSession(timer));
        // Play stores an open event flagged deleted and synced, which keeps it out of all three
        // lists.
        timer.play(data);
        // While it runs, its event is in none of the lists.
        assertTrue(data.getNewOffline().isEmpty());
        assertTrue(data.getUpdatedOffline().isEmpty());
        assertTrue(data.getDeletedOffline().isEmpty());

        timer.pause(data);
        // Pause closes the event and clears those flags, so it now shows as new.
        assertEquals(Arrays.asList("(No Title)"), eventTitles(data.getNewOffline()));
    }

    @Test
    public void offlineActivityListsPickRowsByServerIdAndSynced() {
        Data data = new Data(context);
        data.addActivity(activity("Local", 0, 0));
        data.addActivity(activity("Changed", 7, 0));
        // Server id set and already synced, so it is in neither list.
        data.addActivity(activity("Uploaded", 8, 1));

        assertEquals(Arrays.asList("Local"), activityTitles(data.getNewOfflineActs()));
        assertEquals(Arrays.asList("Changed"), activityTitles(data.getUpdatedOfflineActs()));

        // Hiding an uploaded activity queues it as changed.
        data.actHideFromGrid(data.getActivityByTitle("Uploaded").getId());
        assertEquals(Arrays.asList("Changed", "Uploaded"), activityTitles(data.getUpdatedOfflineActs()));
    }

    // ---- import of an older version's tables ----

    /** Writes the database an older version left: version 4 with its own tables. */
    private SQLiteDatabase oldDatabase() {
        // Written under DbHelper's own database name, so the Data opened later finds these tables
        // in its file.
        SQLiteDatabase db = context.openOrCreateDatabase(DbHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Version 4 marks the file as coming from the older version.
        db.setVersion(4);
        oldTables(db);
        return db;
    }

    private static void oldTables(SQLiteDatabase db) {
        // The old schema links activities to images by img_id and history rows to activities by
        // act_id.
        db.execSQL("CREATE TABLE imgs(img_id INTEGER, img_reference TEXT, img_name TEXT, hide_img INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE activities(act_id INTEGER PRIMARY KEY AUTOINCREMENT, act_name TEXT not null,"
                + " act_img INTEGER REFERENCES imgs(img_id), img_color INTEGER, ask_comment INTEGER,"
                + " act_delete_status INTEGER)");
        db.execSQL("CREATE TABLE history(act_history_id INTEGER PRIMARY KEY AUTOINCREMENT, act_id INTEGER,"
                + " comment TEXT, start_time LONG, finish_time LONG, total_time LONG)");
    }

    private static void oldImage(SQLiteDatabase db, int id, String reference) {
        ContentValues cv = new ContentValues();
        cv.put("img_id", id);
        cv.put("img_reference", reference);
        db.insert("imgs", null, cv);
    }

    private static void oldActivity(SQLiteDatabase db, int id, String name, int imageId, int deleted) {
        ContentValues cv = new ContentValues();
        cv.put("act_id", id);
        cv.put("act_name", name);
        cv.put("act_img", imageId);
        cv.put("act_delete_status", deleted);
        db.insert("activities", null, cv);
    }

    private static void oldHistory(SQLiteDatabase db, int activityId, String comment, long start, long finish) {
        ContentValues cv = new ContentValues();
        cv.put("act_id", activityId);
        cv.put("comment", comment);
        cv.put("start_time", start);
        cv.put("finish_time", finish);
        // total_time is filled from the two times, as the old tables stored it.
        cv.put("total_time", finish - start);
        db.insert("history", null, cv);
    }

    /** Local time on a March 2020 day, away from any daylight-saving change. */
    private static long at(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the result has no leftover milliseconds from the current
        // time.
        calendar.clear();
        calendar.set(2020, Calendar.MARCH, day, hour, 0, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void noOldTablesOrEmptyOnesImportNothing() {
        Data data = new Data(context);
        // A fresh store has no old tables, and an import then adds no activities.
        assertFalse(data.oldDataExist());
        data.importOldData();
        assertEquals(0, data.getAllActivitiesDeletedNActive().size());

        // The old tables exist but hold no rows.
        oldTables(new DbHelper(context).getWritableDatabase());
        // Empty tables do not count as old data, and importing them adds neither activities nor
        // events.
        assertFalse(data.oldDataExist());
        data.importOldData();
        assertEquals(0, data.getAllActivitiesDeletedNActive().size());
        assertTrue(data.getNewOffline().isEmpty());
    }

    @Test
    public void oldActivitiesAndHistoryAreImportedOnce() {
        SQLiteDatabase old = oldDatabase();
        oldImage(old, 1, "bed_man_sleeping_icon");
        // An empty image reference, used by Gardening.
        oldImage(old, 2, "");
        oldActivity(old, 10, "Sleeping", 1, 0);
        oldActivity(old, 11, "Gardening", 2, 0);
        // Painting points to an image id that does not exist and is marked deleted.
        oldActivity(old, 12, "Painting", 99, 1);
        oldActivity(old, 13, "Working", 1, 0);
        // A night that crosses midnight, 23:00 to 07:00 local.
        oldHistory(old, 10, "deep", at(3, 23), at(4, 7));
        // Closed before Data opens the same file.
        old.close();
        Data data = new Data(context);
        // Working already exists in the new tables.
        ActivityModel working = ActivityModel.getInstance();
        working.setTitle("Working");
        // Working is saved in the new tables first, so the import has to update it instead of
        // adding it.
        data.addActivity(working);
        assertTrue(data.oldDataExist());

        data.importOldData();

        ActivityModel sleeping = data.getActivityByTitle("Sleeping");
        assertEquals("bed_man_sleeping_icon", sleeping.getImageName());
        assertFalse(sleeping.getHidden());
        // The import gives each activity a colour taken from RANDOMIZED_COLORS_CODES.
        assertTrue(Arrays.asList(Utils.RANDOMIZED_COLORS_CODES).contains(sleeping.getColorCode()));
        // An empty or a missing image reference falls back to the tag icon.
        assertEquals("tag_icon", data.getActivityByTitle("Gardening").getImageName());
        ActivityModel painting = data.getActivityByTitle("Painting");
        assertEquals("tag_icon", painting.getImageName());
        // An old deleted activity is imported as hidden.
        assertTrue(painting.getHidden());
        // An existing title is updated, not added twice.
        assertEquals(4, data.getAllActivitiesDeletedNActive().size());
        assertEquals("bed_man_sleeping_icon", data.getActivityByTitle("Working").getImageName());

        List<EventModel> events = data.getNewOffline();
        assertEquals(1, events.size());
        EventModel night = events.get(0);
        assertEquals("Sleeping", night.getTitle());
        assertEquals("deep", night.getComment());
        // With the default zone at GMT+3, the imported local times still match the old values.
        assertEquals(at(3, 23), night.getLocalStartTime());
        assertEquals(at(4, 7), night.getLocalEndTime());

        // The old tables are emptied, so a second run adds nothing.
        assertFalse(data.oldDataExist());
        data.importOldData();
        // The first import emptied the old tables, so the second one finds nothing to add.
        assertEquals(1, data.getNewOffline().size());
        assertEquals(4, data.getAllActivitiesDeletedNActive().size());
    }

    @Test
    public void historyAloneCountsAsOldDataAndKeepsAnUnknownActivityUntitled() {
        SQLiteDatabase old = oldDatabase();
        // Activity 42 does not exist in the old tables, and the comment is null.
        oldHistory(old, 42, null, at(5, 8), at(5, 9));
        old.close();
        Data data = new Data(context);
        // History rows alone are enough for oldDataExist to report old data.
        assertTrue(data.oldDataExist());

        data.importOldData();

        List<EventModel> events = data.getNewOffline();
        assertEquals(1, events.size());
        // The unknown activity gives an empty title, and the null comment becomes an empty one.
        assertEquals("", events.get(0).getTitle());
        assertEquals("", events.get(0).getComment());
        // 08:00 to 09:00 is one hour, 3,600,000 ms.
        assertEquals(60 * 60000L, events.get(0).getTimeDifference());
        assertFalse(data.oldDataExist());
    }
}
