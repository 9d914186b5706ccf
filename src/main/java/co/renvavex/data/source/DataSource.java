package co.renvavex.data.source;

import android.database.Cursor;

import co.renvavex.data.ActivityModel;
import co.renvavex.data.EventModel;
import co.renvavex.data.TimerSession;

import java.util.ArrayList;

/**
 * Storage operations offered by Data. Methods with a result list parameter fill that list instead
 * of returning one.
 */
public interface DataSource {

    /**
     * Fills EventListResult with statistics for the given time range.
     */
    void  getActivityStats(long startTimeMillis, long endTimeMillis, ArrayList<EventModel> EventListResult);

    void  getCategorizedStats(ArrayList<EventModel> categorizedEvents, ArrayList<EventModel> result);

    // all new offline activities which not saved in server yet
    ArrayList<ActivityModel> getNewOfflineActs();

    // all updated offline activities which not saved in server
    ArrayList<ActivityModel> getUpdatedOfflineActs();

    // get all new events which not saved in server
    ArrayList<EventModel> getNewOffline();

    // get all updated events which not saved in server
    ArrayList<EventModel> getUpdatedOffline();

    // get all deleted events which not saved in server
    ArrayList<EventModel> getDeletedOffline();

    void deleteDB();

    /**
     * Number of items currently in the grid. addActivity uses it as the next free position.
     */
    int getGridViewCount();

    /**
     * Puts the activity with the given id at the given grid position.
     */
    void updateTheActPositions(int gridPosition, int activityId);

    // returns the id of the activity at the given grid position
    int getActivityIdByGridPosition(int position);

    // Get all activities which are in grid view
    ArrayList<ActivityModel> getAllActivities();

    // return number of active activities not deleted or hidden
    int getActivitiesCount();

    // add new activity
    void addActivity(ActivityModel newActivity);

    // update the activity
    void updateActivity(ActivityModel activity);

    ActivityModel getActivity(int actId);

    ActivityModel getActivityByTitle(String title);

    void actHideFromGrid(int id);

    ArrayList<ActivityModel> getAllActivitiesDeletedNActive();

    /**
     * Returns the id of the new row. TimerSession stores it as the event id for later updates.
     */
    int insertEvent(EventModel event);

    void deleteEvent(int eventId);

    void deleteEventByServerId(String serverId);

    ArrayList<EventModel> getEventsFromDb(long utcTimeMillis, int offset);

    ArrayList<EventModel> getStats(long utcTimeMillis, int offset);

    EventModel getEvent(int eventId);

    void updateEvent(EventModel updatedEvent);

    ActivityModel getActivityByPackageName(String appName);

    ArrayList<TimerSession> getAllRunningTimerSessions();

    /**
     * Returns the id of the stored session.
     */
    int addTimerSession(TimerSession timerSession);

    void updateTimerSession(TimerSession timerSession);

    TimerSession getTimerSession(int timerSessionId);

    /**
     * Returns the events belonging to the session with this id, not the session itself.
     */
    ArrayList<EventModel> getTimerSessionById(int timerSessionId);

    /**
     * Fills result instead of returning a list.
     */
    void get50LastActivities(ArrayList<EventModel> result);

    /**
     * Reads stats and adds a copy of each to productivityModels. With isProductivity, each copy's
     * duration becomes its productivity rating times 100.
     */
    void getProductivityStats(ArrayList<EventModel> productivityModels,
                              ArrayList<EventModel> stats,
                              boolean isProductivity);

    EventModel getAllExistingAppRecords50(String packageName);

    int howManyTimeActivityOpened(long startTimeMillis, long endTimeMillis, String activityName);
    long getTotalActivityTime(long startTimeMillis, long endTimeMillis, String activityName);

    void importOldData();

    boolean oldDataExist();

    ArrayList<Cursor> getData(String sql);

}
