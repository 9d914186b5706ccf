/*
 * Stores and queries the app's activities, logged time events and timer sessions in a local SQLite
 * database, reached through DbHelper and exposed through the DataSource interface. Activities live
 * in timer_activities, are ordered by grid_position and are soft-hidden through a hidden flag.
 * Events live in events_table and point at a timer session through timer_sesssion_id, but at an
 * activity only by a matching title. Read methods turn cursor rows into ActivityModel, EventModel
 * or TimerSession objects, and the statistics methods add activity color, image, category and
 * rating before merging entries by title or category. Synced flags and server ids split rows into
 * new, updated and deleted sets, and a one-time import moves legacy history, activities and imgs
 * rows into the current tables.
 */
package co.renvavex.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Log;

import co.renvavex.R;
import co.renvavex.TouchTimeApplication;
import co.renvavex.data.ActivityModel;
import co.renvavex.data.EventModel;
import co.renvavex.data.TimerSession;
import co.renvavex.data.source.DataSource;
import co.renvavex.util.Logs;
import co.renvavex.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * One shared instance serves callers. Every method asks the helper for a readable or writable
 * database on each call instead of keeping a database handle in a field.
 */
public class LocalDataSource implements DataSource {

    /**
     * Stays null until the first getInstance call creates the object.
     */
    private static LocalDataSource INSTANCE = null;

    /**
     * Read only in getCategorizedStats, where it resolves the untracked string resource.
     */
    private Context context;
    /**
     * Owns the SQLite connection and schema; each query and update goes through it.
     */
    private DbHelper myDb;

    /**
     * The first call builds the instance from whatever TouchTimeApplication.getContext() returns.
     * Later calls return that same object with the same helper.
     */
    public static LocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LocalDataSource(TouchTimeApplication.getContext());
        }
        return INSTANCE;
    }

    //prevent direct instantiation.
    private LocalDataSource(@NonNull Context context) {
        this.context = context;
        // The helper is built once here and shared by every query of the instance.
        myDb = new DbHelper(context);
    }

    /**
     * Removes every row from the three current tables but keeps their schema. The legacy history
     * and activities tables are left untouched.
     */
    @Override
    public void deleteDB() {
        myDb.getWritableDatabase().delete("events_table", null, null);
        myDb.getWritableDatabase().delete("timer_activities", null, null);
        myDb.getWritableDatabase().delete("timer_sessions", null, null);
    }

    /**
     * Returns only visible activities (hidden=0), in grid order, so list index matches
     * grid_position when positions run 0, 1, 2 without gaps. The hidden column is not copied into
     * the models here.
     */
    @Override
    public ArrayList<ActivityModel> getAllActivities() {
        ArrayList<ActivityModel> activityModels = new ArrayList<>();
        Cursor res = myDb.getReadableDatabase().rawQuery("SELECT * FROM timer_activities WHERE hidden=0 ORDER by grid_position ASC", null);
        if (res!=null) {
            while (res.moveToNext()) {
                ActivityModel activityModel = new ActivityModel();
                activityModel.setId(res.getInt(res.getColumnIndex("id")));
                activityModel.setServerId(res.getInt(res.getColumnIndex("server_id")));
                activityModel.setTitle(res.getString(res.getColumnIndex("title")));
                activityModel.setImageName(res.getString(res.getColumnIndex("image_id")));
                activityModel.setColorCode(res.getString(res.getColumnIndex("color")));
                activityModel.setCommentType(res.getInt(res.getColumnIndex("comment_type")));
                activityModel.setCategory(res.getString(res.getColumnIndex("category")));
                activityModel.setProductivityRating(res.getInt(res.getColumnIndex("productivity")));
                activityModel.setGridPosition(res.getInt(res.getColumnIndex("grid_position")));
                activityModel.setSyncedInt(res.getInt(res.getColumnIndex("synced")));
                activityModels.add(activityModel);
            }
            // The cursor is closed only after every row is copied. An empty table yields an empty
            // list, never null.
            res.close();
        }
        return activityModels;
    }

    /**
     * Unlike getAllActivities, this includes hidden rows and copies the hidden column, so callers
     * can tell soft-hidden activities from visible ones.
     */
    @Override
    public ArrayList<ActivityModel> getAllActivitiesDeletedNActive() {
        ArrayList<ActivityModel> activityModels = new ArrayList<>();
        Cursor res = myDb.getReadableDatabase().rawQuery("SELECT * FROM timer_activities ORDER by grid_position ASC", null);
        if (res!=null) {
            while (res.moveToNext()) {
                ActivityModel activityModel = new ActivityModel();
                activityModel.setId(res.getInt(res.getColumnIndex("id")));
                activityModel.setServerId(res.getInt(res.getColumnIndex("server_id")));
                activityModel.setTitle(res.getString(res.getColumnIndex("title")));
                activityModel.setImageName(res.getString(res.getColumnIndex("image_id")));
                activityModel.setColorCode(res.getString(res.getColumnIndex("color")));
                activityModel.setCommentType(res.getInt(res.getColumnIndex("comment_type")));
                activityModel.setCategory(res.getString(res.getColumnIndex("category")));
                activityModel.setProductivityRating(res.getInt(res.getColumnIndex("productivity")));
                activityModel.setGridPosition(res.getInt(res.getColumnIndex("grid_position")));
                activityModel.setHiddenInt(res.getInt(res.getColumnIndex("hidden")));
                activityModel.setSyncedInt(res.getInt(res.getColumnIndex("synced")));
                activityModels.add(activityModel);
            }
            res.close();
        }
        return activityModels;
    }

    /**
     * Counts visible activities by reading the size of a full-row query. Hidden rows are excluded,
     * which matters because addActivity uses this number as the next grid position.
     */
    @Override
    public int getActivitiesCount() {
        Cursor res = myDb.getReadableDatabase().rawQuery("SELECT * FROM timer_activities WHERE hidden=0", null);
        if (res!=null) {
            int count = res.getCount();
            res.close();
            return count;
        } else {
            return 0;
        }
    }

    @Override
    public void addActivity(ActivityModel activityModel) {
        ContentValues cv = new ContentValues();
        // The new row goes at the end of the visible grid. With three visible activities at
        // positions 0, 1 and 2, the count is 3, so the new one gets position 3. Any grid position
        // already set on the model is ignored.
        int position = getActivitiesCount();
        cv.put("server_id", activityModel.getServerId());
        cv.put("title", activityModel.getTitle());
        cv.put("image_id", activityModel.getImageName());
        cv.put("color", activityModel.getColorCode());
        cv.put("comment_type", activityModel.getCommentType());
        cv.put("category", activityModel.getCategory());
        cv.put("productivity", activityModel.getProductivityRating());
        cv.put("grid_position", position);
        cv.put("hidden", activityModel.getHiddenInt());
        cv.put("synced", activityModel.getSyncedInt());
        // The id column is left out, so SQLite assigns it. The returned row id is discarded, so a
        // caller that needs the new id must look the activity up again, for example by title.
        myDb.getWritableDatabase().insert("timer_activities", null, cv);
    }

    @Override
    public void updateActivity(ActivityModel activityModel) {
        // Debug trace under a fixed tag. It logs the model's id even though the update below does
        // not match on it.
        Logs.d("activitySettingsDebugging", "Update activity called() id: " + activityModel.getId());

        ContentValues cv = new ContentValues();
        cv.put("server_id", activityModel.getServerId());
        cv.put("title", activityModel.getTitle());
        cv.put("image_id", activityModel.getImageName());
        cv.put("color", activityModel.getColorCode());
        cv.put("comment_type", activityModel.getCommentType());
        cv.put("category", activityModel.getCategory());
        cv.put("productivity", activityModel.getProductivityRating());
        cv.put("grid_position", activityModel.getGridPosition());
        cv.put("hidden", activityModel.getHiddenInt());
        cv.put("synced", activityModel.getSyncedInt());

        // Rows are matched by title, not by id, so every row with the model's title is
        // overwritten. A renamed model matches nothing, because the new title is the one searched
        // for. The model's id is never read by the update.
        String whereClause = "title=?";

        myDb.getWritableDatabase().update("timer_activities", cv, whereClause, new String[]{String.valueOf(activityModel.getTitle())});
    }

    @Override
    public ActivityModel getActivity(int id) {
        // The id is spliced in as a quoted literal; SQLite's type affinity compares it with the
        // integer id column. Only the first matching row is used, and null is returned when none
        // exists. Hidden rows are found too.
        String sql = "SELECT * FROM timer_activities WHERE id='" + id + "'";
        Cursor res = myDb.getReadableDatabase().rawQuery(sql, null);
        if (res!=null) {
            // The cursor is closed on both the found and the not-found path before returning.
            if (res.moveToNext()) {
                ActivityModel activityModel = new ActivityModel();
                activityModel.setId(res.getInt(res.getColumnIndex("id")));
                activityModel.setServerId(res.getInt(res.getColumnIndex("server_id")));
                activityModel.setTitle(res.getString(res.getColumnIndex("title")));
                activityModel.setImageName(res.getString(res.getColumnIndex("image_id")));
                activityModel.setColorCode(res.getString(res.getColumnIndex("color")));
                activityModel.setCommentType(res.getInt(res.getColumnIndex("comment_type")));
                activityModel.setCategory(res.getString(res.getColumnIndex("category")));
                activityModel.setProductivityRating(res.getInt(res.getColumnIndex("productivity")));
                activityModel.setGridPosition(res.getInt(res.getColumnIndex("grid_position")));
                activityModel.setSyncedInt(res.getInt(res.getColumnIndex("synced")));
                activityModel.setHiddenInt(res.getInt(res.getColumnIndex("hidden")));
                res.close();
                return activityModel;
            }
            res.close();
        }

        return null;
    }

    @Override
    public ActivityModel getActivityByTitle(String title) {
        // The title is bound as a parameter, and no hidden filter applies, so events of hidden
        // activities still find their styling. String.valueOf turns a null title into the text
        // "null", so that literal title is searched instead of the call failing.
        String sql = "SELECT * FROM timer_activities WHERE title=?";
        Cursor res = myDb.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(title)});
        if (res!=null) {
            if (res.moveToNext()) {
                ActivityModel activityModel = new ActivityModel();
                activityModel.setId(res.getInt(res.getColumnIndex("id")));
                activityModel.setServerId(res.getInt(res.getColumnIndex("server_id")));
                activityModel.setTitle(res.getString(res.getColumnIndex("title")));
                activityModel.setImageName(res.getString(res.getColumnIndex("image_id")));
                activityModel.setColorCode(res.getString(res.getColumnIndex("color")));
                activityModel.setCommentType(res.getInt(res.getColumnIndex("comment_type")));
                activityModel.setCategory(res.getString(res.getColumnIndex("category")));
                activityModel.setProductivityRating(res.getInt(res.getColumnIndex("productivity")));
                activityModel.setGridPosition(res.getInt(res.getColumnIndex("grid_position")));
                activityModel.setSyncedInt(res.getInt(res.getColumnIndex("synced")));
                activityModel.setHiddenInt(res.getInt(res.getColumnIndex("hidden")));
                res.close();
                return activityModel;
            }
            res.close();
        }

        return null;
    }

    /**
     * Looks up by the package_name column. The first match is returned, hidden or not, and null
     * when no activity has that package name.
     */
    @Override
    public ActivityModel getActivityByPackageName(String appPackageName) {
        String sql = "SELECT * FROM timer_activities WHERE package_name=?";
        Cursor res = myDb.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(appPackageName)});
        if (res!=null) {
            if (res.moveToNext()) {
                ActivityModel activityModel = new ActivityModel();
                activityModel.setId(res.getInt(res.getColumnIndex("id")));
                activityModel.setServerId(res.getInt(res.getColumnIndex("server_id")));
                activityModel.setTitle(res.getString(res.getColumnIndex("title")));
                activityModel.setImageName(res.getString(res.getColumnIndex("image_id")));
                activityModel.setColorCode(res.getString(res.getColumnIndex("color")));
                activityModel.setCommentType(res.getInt(res.getColumnIndex("comment_type")));
                activityModel.setCategory(res.getString(res.getColumnIndex("category")));
                activityModel.setProductivityRating(res.getInt(res.getColumnIndex("productivity")));
                activityModel.setGridPosition(res.getInt(res.getColumnIndex("grid_position")));
                activityModel.setSyncedInt(res.getInt(res.getColumnIndex("synced")));
                activityModel.setHiddenInt(res.getInt(res.getColumnIndex("hidden")));
                res.close();
                return activityModel;
            }
            res.close();
        }
        return null;
    }

    /**
     * Reads only the color of the first activity with this title, hidden or not. getStats treats a
     * null or empty result alike and falls back to the palette.
     */
    private String getActivityColorCode(String title) {
        String sql = "SELECT * FROM timer_activities WHERE title=?";
        String colorCode;
        // The trailing null is rawQuery's optional cancellation signal, so this query runs without
        // one.
        Cursor res = myDb.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(title)}, null);

        if (res!=null) {
            if (res.moveToNext()) {
                colorCode = res.getString(res.getColumnIndex("color"));
                res.close();
                return colorCode;
            }
            res.close();
        }
        return null;
    }

    /**
     * Same lookup as getActivityColorCode, but for image_id. It returns null when no activity has
     * the title, and getStats then uses the first entry of Utils.RANDOM_IMAGE_NAMES.
     */
    private String getActivityImageName(String title) {
        String sql = "SELECT * FROM timer_activities WHERE title=?";
        String imageName;
        Cursor res = myDb.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(title)}, null);

        if (res!=null) {
            if (res.moveToNext()) {
                imageName = res.getString(res.getColumnIndex("image_id"));
                res.close();
                return imageName;
            }
            res.close();
        }
        return null;
    }

    /**
     * Grid size equals the number of visible activities, so hidden ones take no cell.
     */
    @Override
    public int getGridViewCount() {
        return getActivitiesCount();
    }

    /**
     * Moves one activity to a new cell by id. Other rows are not shifted, so reordering the grid
     * needs one call per moved activity.
     */
    @Override
    public void updateTheActPositions(int gridPosition, int activityId) {
        ContentValues cv = new ContentValues();
        // Marking the row unsynced queues the change for upload.
        cv.put("grid_position", gridPosition);
        cv.put("synced", 0);
        String whereClause = "id= " + activityId;
        myDb.getWritableDatabase().update("timer_activities", cv, whereClause, null);
    }

    /**
     * Returns the id of the first visible activity at this position, or 0 when no visible activity
     * holds it.
     */
    @Override
    public int getActivityIdByGridPosition(int gridPosition) {
        //get activities where hidden is false and position is equal to grid position
        String sql = "SELECT * FROM timer_activities WHERE hidden=0 AND grid_position ='" + gridPosition + "'";
        // The position is spliced in as a quoted literal and compared with the grid_position
        // column through SQLite's type affinity.
        Cursor cursor = myDb.getReadableDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                cursor.close();
                return id;
            }
            cursor.close();
        }
        return 0;
    }

    /**
     * Writes an event and returns its local id: an existing row's id after an upsert, a new row id
     * after an insert, or 0 for a null model.
     */
    @Override
    public int insertEvent(EventModel eventModel) {
        if (eventModel == null) {
            return 0;
        }
        // An event with a non-empty server id is upserted. If a local row already has that server
        // id, the incoming model takes that row's local id and timer session id and overwrites it
        // through updateEvent, so the same server event stored twice stays one row. A null or
        // empty server id always inserts.
        if(eventModel.getServerId() != null && !eventModel.getServerId().equals("")) {
            EventModel existingEventModel = getEventByServerId(eventModel.getServerId());

            if(existingEventModel != null) {
                // The stored session link wins over the incoming one, because updateEvent writes
                // timer_sesssion_id from the model.
                eventModel.setTimerSessionId(existingEventModel.getTimerSessionId());
                eventModel.setId(existingEventModel.getId());
                updateEvent(eventModel);
                return eventModel.getId();

            }
        }

        ContentValues cv = new ContentValues();
        cv.put("event_server_id", eventModel.getServerId());
        cv.put("event_kind", eventModel.getKind());
        cv.put("event_title", eventModel.getTitle());
        cv.put("event_descr", eventModel.getComment());
        cv.put("event_color", eventModel.getColorId());
        cv.put("event_start_time", eventModel.getStartTimeUTC());
        cv.put("event_end_time", eventModel.getEndTimeUTC());
        cv.put("event_category", eventModel.getCategory());
        cv.put("event_productivity", eventModel.getProductivityRating());
        cv.put("event_is_synced", eventModel.isSyncedInt());
        cv.put("event_is_deleted", eventModel.isDeletedInt());
        cv.put("app_package_name", eventModel.getPackageName());
        cv.put("timer_sesssion_id", eventModel.getTimerSessionId());
        cv.put("event_created", eventModel.getCreateTimeUTC());
        cv.put("event_updated", eventModel.getUpdateTimeUTC());

        // insert returns the new row id, or -1 when the insert fails, and the long is narrowed to
        // int. On the upsert path above, updateEvent does not write app_package_name, so a package
        // name on the incoming model is not stored there.
        return (int) myDb.getWritableDatabase().insert("events_table", null, cv);
    }

    /**
     * Removes the row outright by local id instead of setting event_is_deleted, so a deletion made
     * this way never appears in getDeletedOffline.
     */
    @Override
    public void deleteEvent(int id) {
        String sql = "DELETE FROM events_table WHERE event_id =" + id;
        myDb.getWritableDatabase().execSQL(sql);
    }

    /**
     * Hard delete by server id; every row with that server id is removed. A null id becomes the
     * text "null" through String.valueOf.
     */
    @Override
    public void deleteEventByServerId(String id) {
        String sql = "DELETE FROM events_table WHERE event_server_id =?";
        myDb.getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(id)});

    }

    /**
     * Returns non-deleted events that overlap a window, newest first. The window starts at
     * selectedDate converted to UTC and runs for the given number of days. Calendar.add counts
     * calendar days, so a window crossing a daylight-saving change can differ by an hour from days
     * times 24 hours.
     */
    @Override
    public ArrayList<EventModel> getEventsFromDb(long selectedDate, int days) {
        SQLiteDatabase db = myDb.getReadableDatabase();
        long beginDate = Utils.convertMillsFromLocalToUTC(selectedDate);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(beginDate);
        mCalendar.add(Calendar.DAY_OF_MONTH, days);
        long endDate = mCalendar.getTimeInMillis();


        // An event is kept when it ends after the window start and starts before the window end,
        // so an event crossing either edge is included whole. For a window from 1000 to 5000, an
        // event from 500 to 1200 qualifies, but one ending exactly at 1000 does not.
        String sql = "SELECT * FROM events_table WHERE event_end_time>" + beginDate + " AND " +
                "event_start_time <" + endDate  + " AND event_is_deleted=0 ORDER BY event_start_time DESC";

        ActivityModel activityModel;
        Cursor res = db.rawQuery(sql, null);
        ArrayList<EventModel> eventList = new ArrayList<>();
        if (res!=null){
            while (res.moveToNext()){
                EventModel eventModel = EventModel.getInstance();
                eventModel.setId(res.getInt(res.getColumnIndex("event_id")));
                eventModel.setServerId(res.getString(res.getColumnIndex("event_server_id")));
                eventModel.setKind(res.getString(res.getColumnIndex("event_kind")));
                eventModel.setTitle(res.getString(res.getColumnIndex("event_title")));
                eventModel.setComment(res.getString(res.getColumnIndex("event_descr")));
                eventModel.setStartTimeUTC(res.getLong(res.getColumnIndex("event_start_time")));
                eventModel.setEndTimeUTC(res.getLong(res.getColumnIndex("event_end_time")));
                eventModel.setColorId(res.getInt(res.getColumnIndex("event_color")));
                eventModel.setPackageName(res.getString(res.getColumnIndex("app_package_name")));
                // Duration is derived as end minus start; no duration column is read.
                eventModel.setTotalTimeMillis(eventModel.getEndTimeUTC() - eventModel.getStartTimeUTC());
                eventModel.setSyncedInt(res.getInt(res.getColumnIndex("event_is_synced")));
                eventModel.setDeletedInt(res.getInt(res.getColumnIndex("event_is_deleted")));
                eventModel.setTimerSessionId(res.getInt(res.getColumnIndex("timer_sesssion_id")));
                eventModel.setCreateTimeUTC(res.getLong(res.getColumnIndex("event_created")));
                eventModel.setUpdateTimeUTC(res.getLong(res.getColumnIndex("event_updated")));

                // Styling comes from the activity with the same title, costing one extra query per
                // event. When such an activity exists, its category, rating, color code and image
                // replace the event's. event_category and event_productivity are not read from the
                // row here.
                activityModel = getActivityByTitle(eventModel.getTitle());
                if (activityModel != null) {
                    eventModel.setCategory(activityModel.getCategory());
                    eventModel.setProductivityRating(activityModel.getProductivityRating());
                    eventModel.setColorCode(activityModel.getColorCode());
                    eventModel.setImageName(activityModel.getImageName());
                }

                // Events lasting strictly between 50 and 3000 ms are dropped. An event of 1200 ms
                // is dropped, while events of 40 ms, exactly 3000 ms, or a negative duration are
                // kept.
                if (eventModel.getTotalTimeMillis() > 50 && eventModel.getTotalTimeMillis() < 3000) {
                    //filter event models by duration
                } else {
                    eventList.add(eventModel);
                }
            }
            res.close();
        }
        return eventList;
    }

    /**
     * Folds the 50 oldest non-deleted events with this title (ordered by start time ascending, not
     * the latest ones) into one model. It returns null when no row matches.
     */
    @Override
    public EventModel getAllExistingAppRecords50(String appName) {
        String sql = "SELECT * FROM events_table WHERE event_is_deleted=0 AND event_title=? ORDER BY event_start_time ASC LIMIT 50";
        SQLiteDatabase db = myDb.getReadableDatabase();
        Cursor res = db.rawQuery(sql, new String[]{String.valueOf(appName)});
        EventModel newEventModel = null;

        if(res!=null) {
            while (res.moveToNext()) {
                long startTime = res.getLong(res.getColumnIndex("event_start_time"));
                long endTime = res.getLong(res.getColumnIndex("event_end_time"));

                // The first row supplies id, kind, title, category and start and end times; each
                // later row only adds its end minus start to the running total. For rows lasting
                // 10, 20 and 30 s, the result carries the first row's times and a total of 60 s.
                if (newEventModel == null) {
                    newEventModel = EventModel.getInstance();
                    newEventModel.setId(res.getInt(res.getColumnIndex("event_id")));
                    newEventModel.setKind(res.getString(res.getColumnIndex("event_kind")));
                    newEventModel.setTitle(res.getString(res.getColumnIndex("event_title")));
                    newEventModel.setCategory(res.getString(res.getColumnIndex("event_category")));
                    newEventModel.setStartTimeUTC(startTime);
                    newEventModel.setEndTimeUTC(endTime);
                    newEventModel.setTotalTimeMillis(endTime - startTime);
                } else {
                    long currentEventDuration = endTime - startTime;
                    newEventModel.setTotalTimeMillis(newEventModel.getTotalTimeMillis() + currentEventDuration);
                }
            }
            res.close();
        }
        return newEventModel;
    }

    /**
     * Builds one entry per title from the filtered, newest-first list getEventsFromDb returns. The
     * first event seen for a title, which is its latest, becomes the entry, and later events only
     * add their durations. Durations are whole event lengths, not clipped to the window.
     */
    @Override
    public ArrayList<EventModel> getStats(long selectedDate, int days) {
        ArrayList<EventModel> statsEventList = new ArrayList<>();
        ArrayList<EventModel> tableEventList = getEventsFromDb(selectedDate, days);

        for (EventModel tableEventModel : tableEventList) {
            boolean containsSameTitle = false;
            for (int i = 0; i < statsEventList.size(); i++) {
                // A linear scan of the results so far, so the cost grows with the number of titles
                // times the number of events.
                if (statsEventList.get(i).getTitle().equals(tableEventModel.getTitle())) {
                    containsSameTitle = true;
                    long updatedDuration = statsEventList.get(i).getTotalTimeMillis() + tableEventModel.getTotalTimeMillis();
                    statsEventList.get(i).setTotalTimeMillis(updatedDuration);
                    break;
                }
            }
            if (!containsSameTitle) {
                // Color comes from the activity table first. The event's color id is used as an
                // index into Utils.COLORS_CODES only when that lookup gives null or an empty
                // string.
                String colorCode = getActivityColorCode(tableEventModel.getTitle());
                if (colorCode == null || colorCode.equals("")) {
                    // An out-of-range id is reset to 2 on the event model itself, so the array
                    // lookup below stays in bounds. With a palette of 8 codes, an id of 9 or -1
                    // becomes 2, while 5 is used as is.
                    if (tableEventModel.getColorId() < 0 || tableEventModel.getColorId() >= Utils.COLORS_CODES.length) {
                        tableEventModel.setColorId(2);
                    }
                    colorCode = Utils.COLORS_CODES[tableEventModel.getColorId()];
                }
                tableEventModel.setColorCode(colorCode);

                String imageName = getActivityImageName(tableEventModel.getTitle());
                if (imageName == null || imageName.equals("")) {
                    // Events without an image all fall back to the first name in
                    // Utils.RANDOM_IMAGE_NAMES, so they share one icon.
                    imageName = Utils.RANDOM_IMAGE_NAMES[0];
                }
                tableEventModel.setImageName(imageName);
                statsEventList.add(tableEventModel);
            }
        }
        return statsEventList;
    }

    /**
     * Reads all columns except app_package_name, including the category and rating stored on the
     * event, and skips the activity enrichment getEventsFromDb applies. The row is returned even
     * when event_is_deleted is set; null means the id is absent.
     */
    @Override
    public EventModel getEvent(int eventId) {
        String sql = "SELECT * FROM events_table WHERE event_id ='" + eventId + "'";
        Cursor res = myDb.getWritableDatabase().rawQuery(sql, null, null);

        if (res!=null) {
            if (res.moveToNext()) {
                EventModel eventModel = EventModel.getInstance();
                eventModel.setId(res.getInt(res.getColumnIndex("event_id")));
                eventModel.setServerId(res.getString(res.getColumnIndex("event_server_id")));
                eventModel.setKind(res.getString(res.getColumnIndex("event_kind")));
                eventModel.setTitle(res.getString(res.getColumnIndex("event_title")));
                eventModel.setComment(res.getString(res.getColumnIndex("event_descr")));
                eventModel.setStartTimeUTC(res.getLong(res.getColumnIndex("event_start_time")));
                eventModel.setEndTimeUTC(res.getLong(res.getColumnIndex("event_end_time")));
                eventModel.setCategory(res.getString(res.getColumnIndex("event_category")));
                eventModel.setProductivityRating(res.getInt(res.getColumnIndex("event_productivity")));
                eventModel.setColorId(res.getInt(res.getColumnIndex("event_color")));
                eventModel.setTotalTimeMillis(eventModel.getEndTimeUTC() - eventModel.getStartTimeUTC());
                eventModel.setSyncedInt(res.getInt(res.getColumnIndex("event_is_synced")));
                eventModel.setDeletedInt(res.getInt(res.getColumnIndex("event_is_deleted")));
                eventModel.setTimerSessionId(res.getInt(res.getColumnIndex("timer_sesssion_id")));
                eventModel.setCreateTimeUTC(res.getLong(res.getColumnIndex("event_created")));
                eventModel.setUpdateTimeUTC(res.getLong(res.getColumnIndex("event_updated")));
                res.close();

                return eventModel;
            }
            res.close();
        }
        return null;
    }

    /**
     * Used by insertEvent to find a server event that is already stored. Only the first of several
     * rows with the same server id is returned, and soft-deleted rows count as matches.
     */
    private EventModel getEventByServerId(String serverId) {
        String sql = "SELECT * FROM events_table WHERE event_server_id =?";
        Cursor res = myDb.getWritableDatabase().rawQuery(sql, new String[]{String.valueOf(serverId)}, null);
        if (res!=null) {
            if (res.moveToNext()) {
                EventModel eventModel = EventModel.getInstance();
                eventModel.setId(res.getInt(res.getColumnIndex("event_id")));
                eventModel.setServerId(res.getString(res.getColumnIndex("event_server_id")));
                eventModel.setKind(res.getString(res.getColumnIndex("event_kind")));
                eventModel.setTitle(res.getString(res.getColumnIndex("event_title")));
                eventModel.setComment(res.getString(res.getColumnIndex("event_descr")));
                eventModel.setStartTimeUTC(res.getLong(res.getColumnIndex("event_start_time")));
                eventModel.setEndTimeUTC(res.getLong(res.getColumnIndex("event_end_time")));
                eventModel.setCategory(res.getString(res.getColumnIndex("event_category")));
                eventModel.setProductivityRating(res.getInt(res.getColumnIndex("event_productivity")));
                eventModel.setColorId(res.getInt(res.getColumnIndex("event_color")));
                eventModel.setTotalTimeMillis(eventModel.getEndTimeUTC() - eventModel.getStartTimeUTC());
                eventModel.setSyncedInt(res.getInt(res.getColumnIndex("event_is_synced")));
                eventModel.setDeletedInt(res.getInt(res.getColumnIndex("event_is_deleted")));
                eventModel.setTimerSessionId(res.getInt(res.getColumnIndex("timer_sesssion_id")));
                eventModel.setCreateTimeUTC(res.getLong(res.getColumnIndex("event_created")));
                eventModel.setUpdateTimeUTC(res.getLong(res.getColumnIndex("event_updated")));
                res.close();
                return eventModel;
            }
            res.close();
        }
        return null;
    }

    /**
     * Maps the row the cursor currently points at, so the caller must first move it onto a row and
     * must close it afterwards. The created, updated and package name columns are not read. A null
     * or closed cursor gives null.
     */
    private EventModel getEvent(Cursor res) {
        if (res!=null && !res.isClosed()) {
            EventModel eventModel = EventModel.getInstance();
            eventModel.setId(res.getInt(res.getColumnIndex("event_id")));
            eventModel.setServerId(res.getString(res.getColumnIndex("event_server_id")));
            eventModel.setKind(res.getString(res.getColumnIndex("event_kind")));
            eventModel.setTitle(res.getString(res.getColumnIndex("event_title")));
            eventModel.setComment(res.getString(res.getColumnIndex("event_descr")));
            eventModel.setStartTimeUTC(res.getLong(res.getColumnIndex("event_start_time")));
            eventModel.setEndTimeUTC(res.getLong(res.getColumnIndex("event_end_time")));
            eventModel.setCategory(res.getString(res.getColumnIndex("event_category")));
            eventModel.setProductivityRating(res.getInt(res.getColumnIndex("event_productivity")));
            eventModel.setColorId(res.getInt(res.getColumnIndex("event_color")));
            eventModel.setTotalTimeMillis(eventModel.getEndTimeUTC() - eventModel.getStartTimeUTC());
            eventModel.setSyncedInt(res.getInt(res.getColumnIndex("event_is_synced")));
            eventModel.setDeletedInt(res.getInt(res.getColumnIndex("event_is_deleted")));
            eventModel.setTimerSessionId(res.getInt(res.getColumnIndex("timer_sesssion_id")));
            return eventModel;
        }
        return null;
    }

    /**
     * Maps the current row of an open cursor into an ActivityModel, including the hidden flag. The
     * caller positions and closes the cursor.
     */
    private ActivityModel getActivity(Cursor res) {
        if (res!=null && !res.isClosed()) {
            ActivityModel activityModel = new ActivityModel();
            activityModel.setId(res.getInt(res.getColumnIndex("id")));
            activityModel.setServerId(res.getInt(res.getColumnIndex("server_id")));
            activityModel.setTitle(res.getString(res.getColumnIndex("title")));
            activityModel.setImageName(res.getString(res.getColumnIndex("image_id")));
            activityModel.setColorCode(res.getString(res.getColumnIndex("color")));
            activityModel.setCommentType(res.getInt(res.getColumnIndex("comment_type")));
            activityModel.setCategory(res.getString(res.getColumnIndex("category")));
            activityModel.setProductivityRating(res.getInt(res.getColumnIndex("productivity")));
            activityModel.setGridPosition(res.getInt(res.getColumnIndex("grid_position")));
            activityModel.setHiddenInt(res.getInt(res.getColumnIndex("hidden")));
            activityModel.setSyncedInt(res.getInt(res.getColumnIndex("synced")));
            return activityModel;
        }
        return null;
    }

    /**
     * Counts events with this title that overlap the window, using the same overlap test as
     * getEventsFromDb. An event crossing a window edge counts once, and the short-duration filter
     * does not apply.
     */
    @Override
    public int howManyTimeActivityOpened(long startTime, long endTime, String title) {
        String sql = "SELECT * FROM events_table WHERE event_end_time>" + startTime + " AND " +
                "event_start_time <" + endTime + " AND event_is_deleted=0  AND " +
                "event_title=?";
        Cursor res = myDb.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(title)});
        ArrayList<EventModel> eventList = new ArrayList<>();
        if (res!=null){
            int count = res.getCount();
            res.close();
            return count;
        }
        return 0;
    }

    /**
     * Sums, per title, the time of overlapping non-deleted events that falls inside the window.
     */
    @Override
    public long getTotalActivityTime(long startTime, long endTime, String title) {
        String sql = "SELECT * FROM events_table WHERE event_end_time>" + startTime + " AND " +
                "event_start_time <" + endTime + " AND event_is_deleted=0  AND " +
                "event_title=?";
        Cursor res = myDb.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(title)});
        ArrayList<EventModel> eventList = new ArrayList<>();
        long totalActivityTime = 0;
        if (res!=null){
            // Each event is clipped to the window before its length is added. For a window from
            // 1000 to 5000, events from 500 to 2000 and from 4000 to 7000 each contribute 1000, so
            // the total is 2000.
            while (res.moveToNext()){
                long eventStart = res.getLong(res.getColumnIndex("event_start_time"));
                long eventEnd = res.getLong(res.getColumnIndex("event_end_time"));
                if (eventStart < startTime) {
                    eventStart = startTime;
                }
                if (eventEnd > endTime) {
                    eventEnd = endTime;
                }
                long eventDuration = eventEnd - eventStart;
                totalActivityTime += eventDuration;
            }
            res.close();
            return totalActivityTime;
        }
        // Reached only for a null cursor; an empty result already returns 0 from the branch above.
        return 0;
    }

    /**
     * Overwrites every listed column of the row with the same local event id, using whatever the
     * model holds, null included. An id that matches no row changes nothing. app_package_name is
     * not written, so the stored package name survives.
     */
    @Override
    public void updateEvent(EventModel eventModel) {
        ContentValues cv = new ContentValues();
        cv.put("event_server_id", eventModel.getServerId());
        cv.put("event_title", eventModel.getTitle());
        cv.put("event_kind", eventModel.getKind());
        cv.put("event_descr", eventModel.getComment());
        cv.put("event_start_time", eventModel.getStartTimeUTC());
        cv.put("event_end_time", eventModel.getEndTimeUTC());
        cv.put("event_category", eventModel.getCategory());
        cv.put("event_productivity", eventModel.getProductivityRating());
        cv.put("event_color", eventModel.getColorId());
        cv.put("event_is_synced", eventModel.isSyncedInt());
        cv.put("event_is_deleted", eventModel.isDeletedInt());
        cv.put("timer_sesssion_id", eventModel.getTimerSessionId());
        cv.put("event_created", eventModel.getCreateTimeUTC());
        cv.put("event_updated", eventModel.getUpdateTimeUTC());

        String whereClause = "event_id= " + eventModel.getId();
        myDb.getWritableDatabase().update("events_table", cv, whereClause, null);
    }

    /**
     * Soft-hides an activity: the row stays but drops out of getAllActivities, the counts and the
     * grid lookups. synced is set to 0, so getNewOfflineActs or getUpdatedOfflineActs lists it
     * again. Positions of the remaining activities are not shifted.
     */
    @Override
    public void actHideFromGrid(int id) {
        ContentValues cv = new ContentValues();
        cv.put("hidden", 1);
        cv.put("synced", 0);
        String whereClause = "id= " + id;

        myDb.getWritableDatabase().update("timer_activities", cv, whereClause, null);
    }

    /**
     * Any status other than 0 counts as running. For each session, the activity is fetched by
     * title and the events by session id, two extra queries per session. A session with no events
     * is left out of the result.
     */
    @Override
    public ArrayList<TimerSession> getAllRunningTimerSessions() {
        SQLiteDatabase db = myDb.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM timer_sessions WHERE status!=0", null);
        ArrayList<TimerSession> timerSessionList = new ArrayList<>();

        if (res!=null) {
            while (res.moveToNext()) {
                TimerSession timerSession = TimerSession.getInstance();
                timerSession.setId(res.getInt(res.getColumnIndex("id")));
                timerSession.setTitle(res.getString(res.getColumnIndex("activity_title")));
                timerSession.setStatus(res.getInt(res.getColumnIndex("status")));
                timerSession.setKind(res.getString(res.getColumnIndex("session_kind")));

                ActivityModel activityModel = getActivityByTitle(timerSession.getTitle());
                // When no activity has the session's title, null is stored as the selected
                // activity.
                timerSession.setSelectedActivity(activityModel);

                ArrayList<EventModel> eventList = getTimerSessionById(timerSession.getId());
                if (eventList.size() > 0) {
                    timerSession.setEventModels(eventList);
                    timerSessionList.add(timerSession);
                }
            }
            res.close();
        }

        return timerSessionList;
    }

    /**
     * Fetches every event row linked to the session, newest first, soft-deleted ones included. An
     * unknown session id yields an empty list, never null.
     */
    @Override
    public ArrayList<EventModel> getTimerSessionById(int timeSessionId) {
        ArrayList<EventModel> eventModels = new ArrayList<>();

        String sql = "SELECT * FROM events_table WHERE timer_sesssion_id ='" + timeSessionId + "' ORDER BY event_start_time DESC";
        Cursor res = myDb.getWritableDatabase().rawQuery(sql, null, null);
        if (res!=null) {
            while (res.moveToNext()) {
                EventModel eventModel = EventModel.getInstance();
                eventModel.setId(res.getInt(res.getColumnIndex("event_id")));
                eventModel.setServerId(res.getString(res.getColumnIndex("event_server_id")));
                eventModel.setKind(res.getString(res.getColumnIndex("event_kind")));
                eventModel.setTitle(res.getString(res.getColumnIndex("event_title")));
                eventModel.setComment(res.getString(res.getColumnIndex("event_descr")));
                eventModel.setStartTimeUTC(res.getLong(res.getColumnIndex("event_start_time")));
                eventModel.setEndTimeUTC(res.getLong(res.getColumnIndex("event_end_time")));
                eventModel.setCategory(res.getString(res.getColumnIndex("event_category")));
                eventModel.setProductivityRating(res.getInt(res.getColumnIndex("event_productivity")));
                eventModel.setColorId(res.getInt(res.getColumnIndex("event_color")));
                eventModel.setTotalTimeMillis(eventModel.getEndTimeUTC() - eventModel.getStartTimeUTC());
                eventModel.setSyncedInt(res.getInt(res.getColumnIndex("event_is_synced")));
                eventModel.setDeletedInt(res.getInt(res.getColumnIndex("event_is_deleted")));
                eventModel.setTimerSessionId(res.getInt(res.getColumnIndex("timer_sesssion_id")));
                eventModel.setCreateTimeUTC(res.getLong(res.getColumnIndex("event_created")));
                eventModel.setUpdateTimeUTC(res.getLong(res.getColumnIndex("event_updated")));

                eventModels.add(eventModel);
            }
            res.close();
            return eventModels;
        }
        return eventModels;
    }

    /**
     * Loads one session with its activity and events, as getAllRunningTimerSessions does, but
     * without a status filter. It returns null both when no row has the id and when the session
     * has no events.
     */
    @Override
    public TimerSession getTimerSession(int timerSessionId) {
        SQLiteDatabase db = myDb.getReadableDatabase();
        String sql = "SELECT * FROM timer_sessions WHERE id =" + timerSessionId;
        Cursor res = db.rawQuery(sql, null);

        if (res!=null) {
            if (res.moveToNext()) {
                TimerSession timerSession = TimerSession.getInstance();
                timerSession.setId(res.getInt(res.getColumnIndex("id")));
                timerSession.setTitle(res.getString(res.getColumnIndex("activity_title")));
                timerSession.setStatus(res.getInt(res.getColumnIndex("status")));
                timerSession.setKind(res.getString(res.getColumnIndex("session_kind")));

                ActivityModel activityModel = getActivityByTitle(timerSession.getTitle());
                timerSession.setSelectedActivity(activityModel);

                ArrayList<EventModel> eventList = getTimerSessionById(timerSession.getId());
                if (eventList.size() > 0) {
                    timerSession.setEventModels(eventList);
                    // On success the cursor is closed before returning; the other paths close it
                    // at the end.
                    res.close();
                    return timerSession;
                }
            }
            res.close();
        }
        return null;
    }

    /**
     * Stores only title, kind and status. The returned row id, or -1 when the insert fails, is the
     * value events carry in timer_sesssion_id to join this session.
     */
    @Override
    public int addTimerSession(TimerSession timerSession) {
        ContentValues cv = new ContentValues();
        cv.put("activity_title", timerSession.getTitle());
        cv.put("session_kind", timerSession.getKind());
        cv.put("status", timerSession.getStatus());

        return (int) myDb.getWritableDatabase().insert("timer_sessions", null, cv);
    }

    @Override
    public void updateTimerSession(TimerSession timerSession) {
        ContentValues cv = new ContentValues();
        cv.put("activity_title", timerSession.getTitle());
        cv.put("session_kind", timerSession.getKind());
        cv.put("status", timerSession.getStatus());
        // Matches by session id, so an id that matches no row updates nothing.
        String whereCluase = "id=" + timerSession.getId();

        myDb.getWritableDatabase().update("timer_sessions", cv, whereCluase, null);
    }

    /**
     * Runs any SQL text and returns a two-slot list. Slot 0 holds the result cursor, already moved
     * to its first row, or null when the query returns no rows. Slot 1 holds a one-column cursor
     * whose single row reads Success or the exception message. The caller owns the cursor in slot
     * 0 and must close it.
     */
    @Override
    public ArrayList<Cursor> getData(String Query){
        //get writable database
        SQLiteDatabase sqlDB = myDb.getWritableDatabase();
        // The column name is used exactly as spelled, so readers of slot 1 must ask for "mesage".
        String[] columns = new String[] { "mesage" };
        //an array list of cursor to save two cursors one has results from the query
        //other cursor stores error message if any errors are triggered
        ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
        MatrixCursor Cursor2= new MatrixCursor(columns);
        // Both slots are filled with null first, so the later set calls replace entries instead of
        // failing on an empty list.
        alc.add(null);
        alc.add(null);


        try{
            String maxQuery = Query ;
            //execute the query results will be save in Cursor c
            Cursor c = sqlDB.rawQuery(maxQuery, null);


            //add value to cursor2
            Cursor2.addRow(new Object[] { "Success" });

            alc.set(1,Cursor2);
            // getCount makes the query run, so SQL errors surface here, inside the try. An empty
            // result closes its cursor and leaves slot 0 null.
            if (null != c && c.getCount() > 0) {


                alc.set(0,c);
                c.moveToFirst();

                return alc ;
            }
            if (c != null) {
                c.close();
            }
            return alc;
        } catch(SQLException sqlEx){
            // The empty-string concatenation below turns a null message into the text null, so
            // slot 1 always gets a row of text.
            Log.d("printing exception", sqlEx.getMessage());
            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[] { ""+sqlEx.getMessage() });
            alc.set(1,Cursor2);
            return alc;}
        catch(Exception ex){

            // Any other exception is reported the same way, so callers read slot 1 alone to learn
            // whether the query failed.
            Log.d("printing exception", ex.getMessage());

            //if any exceptions are triggered save the error message to cursor an return the arraylist
            Cursor2.addRow(new Object[] { ""+ex.getMessage() });
            alc.set(1,Cursor2);
            return alc;}

    }

    /**
     * Merges non-deleted events that overlap the window into the caller's list, oldest first, one
     * entry per title. Entries already in the list are extended, not duplicated, so a list that
     * already holds entries keeps accumulating totals across calls.
     */
    @Override
    public void getActivityStats(long startTime, long endTime, ArrayList<EventModel> selectedActivities) {
        String sql = "SELECT * FROM events_table WHERE event_end_time>" + startTime + " AND " +
                "event_start_time <" + endTime + " AND event_is_deleted=0 ORDER BY event_start_time ASC";
        Cursor res = myDb.getReadableDatabase().rawQuery(sql, null);

        if (res!=null){
            while (res.moveToNext()){
                EventModel eventModel = new EventModel();
                eventModel.setId(res.getInt(res.getColumnIndex("event_id")));
                eventModel.setTitle(res.getString(res.getColumnIndex("event_title")));
                long eventStartTime = res.getLong(res.getColumnIndex("event_start_time"));
                long eventEndTime = res.getLong(res.getColumnIndex("event_end_time"));
                // Each event is clipped to the window before its length counts, as in
                // getTotalActivityTime, and the clipped start and end are what the model stores.
                if (eventStartTime < startTime) {
                    eventStartTime = startTime;
                }
                if (eventEndTime > endTime) {
                    eventEndTime = endTime;
                }
                long eventDuration = eventEndTime - eventStartTime;
                eventModel.setTotalTimeMillis(eventDuration);
                eventModel.setStartTimeUTC(eventStartTime);
                eventModel.setEndTimeUTC(eventEndTime);
                //if title of the event equals to any model title from the list of models
                //update duration of already existing model
                boolean containsSameTitle = false;
                for (int i = 0; i < selectedActivities.size(); i++) {
                    // Only the first entry with the same title is extended; the loop stops there.
                    if (selectedActivities.get(i).getTitle().equals(eventModel.getTitle())) {
                        containsSameTitle = true;
                        long updatedDuration = selectedActivities.get(i).getTotalTimeMillis() + eventModel.getTotalTimeMillis();
                        selectedActivities.get(i).setTotalTimeMillis(updatedDuration);
                        break;
                    }
                }
                //if model does not exist in the list create a new one
                if (!containsSameTitle) {
                    ActivityModel activityModel = getActivityByTitle(eventModel.getTitle());
                    // When no activity has the title, a fresh ActivityModel from getInstance
                    // supplies color, image, category and rating, so events of a removed activity
                    // still get an entry.
                    if (activityModel == null) {
                        activityModel = ActivityModel.getInstance();
                    }
                    eventModel.setColorCode(activityModel.getColorCode());
                    eventModel.setImageName(activityModel.getImageName());
                    eventModel.setCategory(activityModel.getCategory());
                    eventModel.setProductivityRating(activityModel.getProductivityRating());
                    selectedActivities.add(eventModel);
                }
            }
            res.close();
        }
    }

    /**
     * Groups activity entries into categories and appends the groups to the caller's categories
     * list. Each activity is copied into a new model, which either starts a new group with a
     * chosen color or adds its time to an existing group. The first activity of a group supplies
     * the group's title and other copied fields.
     */
    @Override
    public void getCategorizedStats(ArrayList<EventModel> categories, ArrayList<EventModel> activities) {
        Random rand =  new Random();
        for (int i = 0; i < activities.size(); i++) {
            //create initial category based on activity
            EventModel category = new EventModel();
            activities.get(i).copyTo(category);

            int existingCategoryIndex = getExistingCategoryIndex(categories, category);
            if (existingCategoryIndex == -1) {
                if (!category.getCategory().equals(context.getString(R.string.untracked))) {
                    // The random index runs from 1 to length minus 1 and is never 0. With five
                    // codes, nextInt(4) gives 0 to 3, and adding one gives 1 to 4. Draws are
                    // independent, so two categories can share a color and colors change between
                    // calls.
                    category.setColorCode(Utils.RANDOMIZED_COLORS_CODES[rand.nextInt(Utils.RANDOMIZED_COLORS_CODES.length - 1) + 1 ]);
                } else {
                    // The untracked category is matched against the localized string resource and
                    // always gets this fixed grey.
                    category.setColorCode("#C0C0C0");
                }
                categories.add(category);
            } else {
                long updatedCategoryTime = category.getTotalTimeMillis() + categories.get(existingCategoryIndex).getTotalTimeMillis();
                categories.get(existingCategoryIndex).setTotalTimeMillis(updatedCategoryTime);
            }
        }
    }

    /**
     * Activities with an empty category group by title; all others group by category text. An
     * uncategorized activity therefore merges with any existing entry whose title equals its own.
     * The first match is returned, and -1 tells the caller to start a new group.
     */
    private int getExistingCategoryIndex(ArrayList<EventModel> categories, EventModel category) {
        if (category.getCategory().equals("")) {
            //compare titles
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getTitle().equals(category.getTitle())) {
                    return i;
                }
            }

        } else {
            //compare categories of event and category models
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getCategory().equals(category.getCategory())) {
                    return i;
                }
            }
        }
        return -1;
    }

    //here we use the same method as is used to get model for activity stats, but limit by the 50 latest entries
    @Override
    public void get50LastActivities(ArrayList<EventModel> selectedActivities) {
        // The limit counts events, not distinct titles. Durations are whole event lengths because
        // there is no window to clip to. Newest-first order makes each title's latest event its
        // entry.
        Cursor res = myDb.getReadableDatabase().rawQuery("SELECT * FROM events_table WHERE event_is_deleted=0 ORDER BY event_start_time DESC LIMIT 50", null);

        if (res!=null){
            while (res.moveToNext()){
                EventModel eventModel = new EventModel();
                eventModel.setId(res.getInt(res.getColumnIndex("event_id")));
                eventModel.setTitle(res.getString(res.getColumnIndex("event_title")));
                long eventStartTime = res.getLong(res.getColumnIndex("event_start_time"));
                long eventEndTime = res.getLong(res.getColumnIndex("event_end_time"));
                eventModel.setStartTimeUTC(eventStartTime);
                eventModel.setEndTimeUTC(eventEndTime);
                long eventDuration = eventEndTime - eventStartTime;
                eventModel.setTotalTimeMillis(eventDuration);

                //if title of the event equals to any model title from the list of models
                //update duration of already existing model
                boolean containsSameTitle = false;
                for (int i = 0; i < selectedActivities.size(); i++) {
                    if (selectedActivities.get(i).getTitle().equals(eventModel.getTitle())) {
                        containsSameTitle = true;
                        long updatedDuration = selectedActivities.get(i).getTotalTimeMillis() + eventModel.getTotalTimeMillis();
                        selectedActivities.get(i).setTotalTimeMillis(updatedDuration);
                        break;
                    }
                }
                //if model does not exist in the list create a new one
                if (!containsSameTitle) {
                    // The activity lookup runs once per new title, not once per event.
                    ActivityModel activityModel = getActivityByTitle(eventModel.getTitle());
                    if (activityModel == null) {
                        activityModel = ActivityModel.getInstance();
                    }
                    eventModel.setColorCode(activityModel.getColorCode());
                    eventModel.setImageName(activityModel.getImageName());
                    eventModel.setCategory(activityModel.getCategory());
                    eventModel.setProductivityRating(activityModel.getProductivityRating());
                    selectedActivities.add(eventModel);
                }
            }
            res.close();
        }
    }

    /**
     * Copies each stats entry into productivityModels. With isProductivity set, the time is
     * replaced by rating times 100, so a rating of 3 becomes 300; otherwise the copied duration
     * stays.
     */
    @Override
    public void getProductivityStats(ArrayList<EventModel> productivityModels, ArrayList<EventModel> stats, boolean isProductivity) {
        for (int i = 0; i < stats.size(); i++) {
            EventModel productivityModel = new EventModel();
            stats.get(i).copyTo(productivityModel);
            int productivityRating = productivityModel.getProductivityRating();
            if (isProductivity) {
                productivityModel.setTotalTimeMillis(productivityRating * 100);
            }
            productivityModels.add(productivityModel);
        }
    }

    /**
     * Events never uploaded: unsynced, not deleted, and with an empty server id. A NULL server id
     * does not equal '' in SQL, so such rows are returned neither here nor by getUpdatedOffline.
     */
    @Override
    public ArrayList<EventModel> getNewOffline() {
        String sql = "SELECT * FROM events_table WHERE event_is_synced=0 AND event_server_id='' AND "
                + "event_is_deleted=0";
        SQLiteDatabase db = myDb.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        ArrayList<EventModel> eventModels = new ArrayList<>();
        if (res != null) {
            while (res.moveToNext()) {
                EventModel eventModel = getEvent(res);
                if (eventModel != null) {
                    eventModels.add(eventModel);
                }
            }
            res.close();
        }
        return eventModels;
    }

    @Override
    public ArrayList<EventModel> getUpdatedOffline() {
        // Events already on the server but changed locally: unsynced, not deleted, with a
        // non-empty server id.
        String sql = "SELECT * FROM events_table WHERE event_is_synced=0 AND "
                + "event_is_deleted=0 AND event_server_id!=''";
        SQLiteDatabase db = myDb.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        ArrayList<EventModel> eventModels = new ArrayList<>();
        if (res != null) {
            while (res.moveToNext()) {
                EventModel eventModel = getEvent(res);
                if (eventModel != null) {
                    eventModels.add(eventModel);
                }
            }
            res.close();
        }
        return eventModels;
    }

    @Override
    public ArrayList<EventModel> getDeletedOffline() {
        // Soft-deleted events still waiting for sync, whatever their server id, so a deleted event
        // that never reached the server is listed too.
        String sql = "SELECT * FROM events_table WHERE event_is_synced=0 AND "
                + "event_is_deleted=1";
        SQLiteDatabase db = myDb.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        ArrayList<EventModel> eventModels = new ArrayList<>();
        if (res != null) {
            while (res.moveToNext()) {
                EventModel eventModel = getEvent(res);
                if (eventModel != null) {
                    eventModels.add(eventModel);
                }
            }
            res.close();
        }
        return eventModels;
    }

    @Override
    public ArrayList<ActivityModel> getNewOfflineActs() {
        // An activity is new when it is unsynced and server_id is 0; hidden rows are included, so
        // a hide made before the first upload is listed here.
        String sql = "SELECT * FROM timer_activities WHERE synced=0 AND server_id=0";
        SQLiteDatabase db = myDb.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        ArrayList<ActivityModel> activityModels = new ArrayList<>();
        if (res != null) {
            while (res.moveToNext()) {
                ActivityModel activityModel = getActivity(res);
                if (activityModel != null) {
                    activityModels.add(activityModel);
                }
            }
            res.close();
        }
        return activityModels;
    }

    @Override
    public ArrayList<ActivityModel> getUpdatedOfflineActs() {
        // Unsynced activities that already have a server id, hidden ones included, so
        // actHideFromGrid changes reach this list.
        String sql = "SELECT * FROM timer_activities WHERE synced=0 AND server_id!=0";
        SQLiteDatabase db = myDb.getReadableDatabase();
        Cursor res = db.rawQuery(sql, null);
        ArrayList<ActivityModel> activityModels = new ArrayList<>();
        if (res != null) {
            while (res.moveToNext()) {
                ActivityModel activityModel = getActivity(res);
                if (activityModel != null) {
                    activityModels.add(activityModel);
                }
            }
            res.close();
        }
        return activityModels;
    }

    /**
     * Imports older version data to database
     */
    @Override
    public void importOldData() {
        // Runs only while legacy rows remain. Both legacy tables are emptied at the end, so a
        // completed import is not repeated on later calls.
        if (!oldDataExist()) {
            return;
        }
        // History is imported before activities because each history row's title is looked up in
        // the legacy activities table, which is only emptied at the end.
        Cursor res = myDb.getReadableDatabase().rawQuery("SELECT * FROM history", null);

        if (res != null) {
            while (res.moveToNext()) {
                EventModel eventModel = EventModel.getInstance();
                int activityId = res.getInt(res.getColumnIndex("act_id"));
                // An unknown legacy activity id gives an empty title, and the event is still
                // inserted.
                eventModel.setTitle(getOldActivityTitle(activityId));

                long startTime = res.getLong(res.getColumnIndex("start_time"));
                long endTIme = res.getLong(res.getColumnIndex("finish_time"));
                // Legacy times are set through the local-time setters, not the UTC setters the
                // other paths use.
                eventModel.setLocalStartTime(startTime);
                eventModel.setLocalEndTime(endTIme);

                String comment = res.getString(res.getColumnIndex("comment"));
                eventModel.setComment(comment);

                // No server id is set, so insertEvent takes its plain insert path and each history
                // row becomes a new event.
                insertEvent(eventModel);
            }
            res.close();
        }

        // res2 stays open through the loop and is closed after it, before the legacy rows are
        // deleted.
        Cursor res2 = myDb.getReadableDatabase().rawQuery("SELECT * FROM activities", null);

        if (res2 != null) {
            while (res2.moveToNext()) {
                ActivityModel activityModel = ActivityModel.getInstance();

                String activityTitle = res2.getString(res2.getColumnIndex("act_name"));
                activityModel.setTitle(activityTitle);

                int imageId = res2.getInt(res2.getColumnIndex("act_img"));
                String imageName = getOldActivityImageName(imageId);
                activityModel.setImageName(imageName);

                // Each imported activity gets a palette color at an index chosen by Utils.randInt.
                int index = Utils.randInt(0, Utils.RANDOMIZED_COLORS_CODES.length - 1);
                String colorCode = Utils.RANDOMIZED_COLORS_CODES[index];
                activityModel.setColorCode(colorCode);

                int isDeleted = res2.getInt(res2.getColumnIndex("act_delete_status"));
                // The legacy delete status becomes the hidden flag, so deleted legacy activities
                // are imported but kept off the grid.
                activityModel.setHiddenInt(isDeleted);

                //check if old activity already exists in new version db
                ActivityModel activityModelFromNewDB = getActivityByTitle(activityModel.getTitle());
                // An activity already present by title is overwritten, since `updateActivity`
                // matches by title; it keeps its server id, grid position, category, rating and
                // comment type. Otherwise it is appended after the visible grid.
                if (activityModelFromNewDB != null) {
                    activityModel.setServerId(activityModelFromNewDB.getServerId());
                    activityModel.setGridPosition(activityModelFromNewDB.getGridPosition());
                    activityModel.setCategory(activityModelFromNewDB.getCategory());
                    activityModel.setProductivityRating(activityModelFromNewDB.getProductivityRating());
                    activityModel.setCommentType(activityModelFromNewDB.getCommentType());
                    updateActivity(activityModel);
                } else {
                    // addActivity ignores the model's position and appends after the visible grid;
                    // this applies to hidden imports too.
                    addActivity(activityModel);
                }
            }
        }

        //delete all values from the old tables
        if (res2 != null) {
            res2.close();
        }
        // Rows are removed but the tables are kept, so oldDataExist later finds them empty and
        // reports false.
        myDb.getWritableDatabase().delete("history", null, null);
        myDb.getWritableDatabase().delete("activities", null, null);
    }

    /**
     * Returns the act_name of the legacy activity with this id, or an empty string when none
     * matches.
     */
    private String getOldActivityTitle(int actId) {
        String sql = "SELECT * FROM activities WHERE act_id=" + actId;
        Cursor res = myDb.getReadableDatabase().rawQuery(sql, null);
        String actTitle = "";
        if (res != null) {
            if (res.moveToNext()) {
                actTitle = res.getString(res.getColumnIndex("act_name"));
            }
            res.close();
        }
        return actTitle;
    }

    /**
     * Resolves a legacy image id through the imgs table. A missing row, or a null or empty
     * reference, falls back to tag_icon.
     */
    private String getOldActivityImageName(int imageId) {
        String imgName = "";
        String sql = "SELECT * FROM imgs WHERE img_id=" + imageId;
        Cursor res = myDb.getReadableDatabase().rawQuery(sql, null);

        if (res != null) {
            if (res.moveToFirst()) {
                imgName = res.getString(res.getColumnIndex("img_reference"));
            }
            res.close();
        }
        if (imgName == null || imgName.equals("")) {
            imgName = "tag_icon";
        }
        return imgName;
    }

    //service method to check if old data exist
    @Override
    public boolean oldDataExist() {
        // True when either legacy table has at least one row. Any exception, such as a missing
        // legacy table, is printed and reported as false, so importOldData then returns at once.
        try {
            Cursor res = myDb.getReadableDatabase().rawQuery("SELECT * FROM activities", null);
            boolean dataExist;
            dataExist = res != null && res.getCount() > 0;
            if (res != null) {
                res.close();
            }
            res = myDb.getReadableDatabase().rawQuery("SELECT * FROM history", null);
            if (res != null && res.getCount() > 0) {
                dataExist = true;
            }
            if (res != null) {
                res.close();
            }
            return dataExist;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
