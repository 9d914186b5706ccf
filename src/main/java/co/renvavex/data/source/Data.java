/*
 * Acts as the app's single entry point to storage and settings. Event, stats, timer-session and
 * sync queries go straight to the shared LocalDataSource, and preference getters and setters go to
 * a UserInfo built from the given Context. Activity writes carry the only added logic. Titles act
 * as the key: adding or renaming reuses an existing row with that title and unhides it. After
 * every activity write, repositionGridItems renumbers the grid positions. intiUserAccount seeds
 * three activities and three back-to-back past events through these same methods.
 */
package co.renvavex.data.source;

import android.content.Context;
import android.database.Cursor;

import co.renvavex.R;
import co.renvavex.data.ActivityModel;
import co.renvavex.data.EventModel;
import co.renvavex.data.TimerSession;
import co.renvavex.data.source.local.LocalDataSource;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Data implements DataSource, UserInfoInterface{

    /**
     * Shared instance from LocalDataSource.getInstance, used by every storage call.
     */
    LocalDataSource db;
    String DEBUG = "dataDebug1532";
    /**
     * Built from the constructor's Context; serves all the settings methods.
     */
    UserInfo userInfo;
    Context context;

    /**
     * Every Data uses the same LocalDataSource instance, but each one gets its own UserInfo.
     */
    public Data(Context context) {
        db = LocalDataSource.getInstance();
        userInfo = new UserInfo(context);
        this.context = context;
    }

    @Override
    public void getActivityStats(long startTimeMillis, long endTimeMillis,ArrayList<EventModel> result) {
        // Fills the caller's result list in place instead of returning a new list.
        db.getActivityStats(startTimeMillis,endTimeMillis,result);
    }

    @Override
    public void getCategorizedStats(ArrayList<EventModel> categorizedEvents, ArrayList<EventModel> result) {
        db.getCategorizedStats(categorizedEvents,result);
    }

    @Override
    public ArrayList<ActivityModel> getNewOfflineActs() {
        return db.getNewOfflineActs();
    }

    @Override
    public ArrayList<ActivityModel> getUpdatedOfflineActs() {
        return db.getUpdatedOfflineActs();
    }

    @Override
    public ArrayList<EventModel> getNewOffline() {
        return db.getNewOffline();
    }

    @Override
    public ArrayList<EventModel> getUpdatedOffline() {
        return db.getUpdatedOffline();
    }

    @Override
    public ArrayList<EventModel> getDeletedOffline() {
        return db.getDeletedOffline();
    }

    @Override
    public void deleteDB() {
        db.deleteDB();
    }

    //region [[ activity methods region]]

    @Override
    public int getGridViewCount() {
        return db.getGridViewCount();
    }

    @Override
    public void updateTheActPositions(int gridPosition, int activityId) {
        db.updateTheActPositions(gridPosition,activityId);
    }

    @Override
    public int getActivityIdByGridPosition(int position) {
        return db.getActivityIdByGridPosition(position);
    }

    @Override
    public ArrayList<ActivityModel> getAllActivities() {
        return db.getAllActivities();
    }

    @Override
    public int getActivitiesCount() {
        return db.getActivitiesCount();
    }

    /**
     * Looks the activity up by title: with no match it is inserted; with a match it is merged into
     * that row. Example: adding a title that exists as a hidden row gives the new object the old
     * id and server id. It is then unhidden, marked unsynced, placed at the end of the grid and
     * written through updateActivity.
     */
    @Override
    public void addActivity(ActivityModel activity) {
        ActivityModel oldActivity = getActivityByTitle(activity.getTitle());
        if(oldActivity == null){
            db.addActivity(activity);
        }else{
            // you want to add an activity which is hidden.
            if(oldActivity.getHidden()){
                // A hidden activity holds no grid slot, so it takes the position equal to the
                // current count, after the last visible item.
                activity.setGridPosition(getGridViewCount());
            }
            activity.setSynced(false);
            activity.setHidden(false);
            // Reusing the old id and server id makes updateActivity overwrite the existing row
            // rather than add a second row with the same title.
            activity.setId(oldActivity.getId());
            activity.setServerId(oldActivity.getServerId());
            updateActivity(activity);
        }
        // Runs after both branches; the merge branch has already renumbered once inside
        // updateActivity.
        repositionGridItems();
    }

    /**
     * A rename hides the row under the old title instead of renaming it. The new title then either
     * overwrites an existing row with that title or goes through addActivity. Example: renaming id
     * 5 to a title held by id 8 hides row 5 and writes the activity as id 8.
     */
    @Override
    public void updateActivity(ActivityModel activity) {
        ActivityModel oldActivity = getActivity(activity.getId());
        // when we change the name of the existing activity
        if(activity.getId() != 0 && !oldActivity.getTitle().equals(activity.getTitle())){
            oldActivity.setHidden(true);
            // Hides the activity stored under the old name
            db.updateActivity(oldActivity);
            // Checks whether the new title already has a row, so that a rename never creates a
            // duplicate title.
            ActivityModel newActivity = getActivityByTitle(activity.getTitle());
            if(newActivity == null){
                addActivity(activity);
            }else{
                activity.setId(newActivity.getId());
                activity.setServerId(newActivity.getServerId());
                db.updateActivity(activity);
            }
        }else{
            // With an unchanged title, or id 0, the row is written as given.
            db.updateActivity(activity);
        }
        // Renumbers positions after any update, since hiding a row or adding one changes the grid.
        repositionGridItems();
    }

    @Override
    public ActivityModel getActivity(int activityId) {
        return db.getActivity(activityId);
    }

    @Override
    public ActivityModel getActivityByTitle(String title) {
        return db.getActivityByTitle(title);
    }

    @Override
    public void actHideFromGrid(int id) {
        // Renumbering after hiding closes the gap left in the grid.
        db.actHideFromGrid(id);
        repositionGridItems();
    }

    /**
     * Gives each activity from getAllActivities its index in that list as its grid position and
     * writes each one back, one update per activity. Example: positions 0, 2, 5 become 0, 1, 2 if
     * the list comes in that order.
     */
    public void repositionGridItems(){
        ArrayList<ActivityModel> activities = db.getAllActivities();
        for (int i = 0; i < activities.size(); i++) {
            activities.get(i).setGridPosition(i);
            db.updateActivity(activities.get(i));
        }
    }

    @Override
    public ArrayList<ActivityModel> getAllActivitiesDeletedNActive() {
        return db.getAllActivitiesDeletedNActive();
    }
    //endregion

    //region [[Events methods region]]
    @Override
    public int insertEvent(EventModel event) {
            // Returns the new row's id; TimerSession.play stores it on its open event for later
            // updates.
            return db.insertEvent(event);
    }

    @Override
    public void deleteEvent(int eventId) {
        db.deleteEvent(eventId);
    }

    @Override
    public void deleteEventByServerId(String serverId) {
        db.deleteEventByServerId(serverId);
    }

    @Override
    public ArrayList<EventModel> getEventsFromDb(long utcTimeMillis, int offset) {
        return db.getEventsFromDb(utcTimeMillis,offset);
    }

    @Override
    public ArrayList<EventModel> getStats(long utcTimeMillis, int offset) {
        return db.getStats(utcTimeMillis,offset);
    }

    @Override
    public EventModel getEvent(int eventId) {
        return db.getEvent(eventId);
    }

    @Override
    public void updateEvent(EventModel updatedEvent) {
        // TimerSession uses this one call for closing, commenting, retitling and deleting its
        // events.
        db.updateEvent(updatedEvent);
    }

    @Override
    public ActivityModel getActivityByPackageName(String packageName) {
        return db.getActivityByPackageName(packageName);
    }
    //endregion

    //region [[TimerSession methods region]]
    @Override
    public ArrayList<TimerSession> getAllRunningTimerSessions() {
        return db.getAllRunningTimerSessions();
    }

    @Override
    public int addTimerSession(TimerSession timerSession) {
        return db.addTimerSession(timerSession);
    }

    @Override
    public void updateTimerSession(TimerSession timerSession) {
        db.updateTimerSession(timerSession);
    }

    @Override
    public TimerSession getTimerSession(int timerSessionId) {
        return db.getTimerSession(timerSessionId);
    }

    @Override
    public ArrayList<EventModel> getTimerSessionById(int timerSessionId) {
        // Returns the events of the given timer session; TimerSession.setEventModels expects such
        // a list.
        return db.getTimerSessionById(timerSessionId);
    }

    @Override
    public void get50LastActivities(ArrayList<EventModel> result) {
        // Fills the caller's list in place, like the other stats methods.
        db.get50LastActivities(result);
    }


    @Override
    public void getProductivityStats(ArrayList<EventModel> productivityModels, ArrayList<EventModel> stats,
                                     boolean isProductivity) {
        // Passes both lists through; the isProductivity handling is done by LocalDataSource.
        db.getProductivityStats(productivityModels,stats,isProductivity);
    }

    @Override
    public EventModel getAllExistingAppRecords50(String packageName) {
        return db.getAllExistingAppRecords50(packageName);
    }

    @Override
    public int howManyTimeActivityOpened(long startTime, long endTime, String activityTitle) {
        return db.howManyTimeActivityOpened(startTime, endTime,activityTitle);
    }

    @Override
    public long getTotalActivityTime(long startTime, long endTime, String activityTitle) {
        return db.getTotalActivityTime(startTime, endTime,activityTitle);
    }

    @Override
    public void importOldData() {
        db.importOldData();
    }

    @Override
    public boolean oldDataExist() {
        return db.oldDataExist();
    }

    //endregion

    //region [[UserInfo methods region]]
    @Override
    public long getLastUpdatedActs() {
        return userInfo.getLastUpdatedActs();
    }

    @Override
    public void setLastUpdatedActs(long utcMillis) {
        userInfo.setLastUpdatedActs(utcMillis);
    }

    public String printTheSettings() {
        return userInfo.printTheSettings();
    }

    @Override
    public int getServerCalendarId() {
        return userInfo.getServerCalendarId();
    }

    @Override
    public void setServerCalendarId(int serverCalendarId) {
        userInfo.setServerCalendarId(serverCalendarId);
    }

    @Override
    public void setShowUntrackedTime(boolean showUntrackedTime) {
        userInfo.setShowUntrackedTime(showUntrackedTime);
    }

    @Override
    public boolean showUntrackedTime() {
        return userInfo.showUntrackedTime();
    }

    @Override
    public void setLastName(String lastName) {
        userInfo.setLastName(lastName);
    }

    @Override
    public String getLastName() {
        return userInfo.getLastName();
    }

    @Override
    public void setFirstName(String firstName) {
        userInfo.setFirstName(firstName);
    }

    @Override
    public String getFirstName() {
        return userInfo.getFirstName();
    }

    public String getFullName() {
        // Joins the two names with a single space. A null part appears as the text null, following
        // Java string concatenation.
        return this.getFirstName() + " " + this.getLastName();
    }

    @Override
    public long getMinEndTimeUTC() {
        return userInfo.getMinEndTimeUTC();
    }

    @Override
    public void setMinEndTimeUTC(long minETimeUTC) {
        userInfo.setMinEndTimeUTC(minETimeUTC);
    }

    @Override
    public long getMaxStartTimeUTC() {
        return userInfo.getMaxStartTimeUTC();
    }

    @Override
    public void setMaxStartTimeUTC(long maxSTimeUTC) {
        userInfo.setMaxStartTimeUTC(maxSTimeUTC);
    }

    @Override
    public long getLastDeleted() {
        return userInfo.getLastDeleted();
    }

    @Override
    public void setLastDeleted(long lastDeleted) {
        userInfo.setLastDeleted(lastDeleted);
    }

    @Override
    public long getLastUpdated() {
        return userInfo.getLastUpdated();
    }

    @Override
    public void setLastUpdated(long lastUpdatedMillis) {
        userInfo.setLastUpdated(lastUpdatedMillis);
    }

    @Override
    public String getSelectedTimeZoneID() {
        return userInfo.getSelectedTimeZoneID();
    }

    @Override
    public String getAccountTimezone() {
        return userInfo.getAccountTimezone();
    }

    @Override
    public void setAccountTimezone(String accountTimezone) {
        userInfo.setAccountTimezone(accountTimezone);
    }

    @Override
    public boolean useDeviceTimezone() {
        return userInfo.useDeviceTimezone();
    }

    @Override
    public void setUseDeviceTimezone(boolean useDeviceTimeZone) {
        userInfo.setUseDeviceTimezone(useDeviceTimeZone);
    }

    @Override
    public int getFirstDayOfWeek() {
        return userInfo.getFirstDayOfWeek();
    }

    @Override
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        userInfo.setFirstDayOfWeek(firstDayOfWeek);
    }

    @Override
    public void setUserRatedApp(boolean userRatedApp) {
        userInfo.setUserRatedApp(userRatedApp);
    }

    @Override
    public boolean getUserRatedApp() {
        return userInfo.getUserRatedApp();
    }

    @Override
    public void setAllowMultipleTimers(boolean allowMultipleTimers) {
        userInfo.setAllowMultipleTimers(allowMultipleTimers);
    }

    @Override
    public boolean isMultipleTimersAllowed() {
        return userInfo.isMultipleTimersAllowed();
    }

    @Override
    public void setInactivityAlert(boolean inactiveAlertEnables) {
        userInfo.setInactivityAlert(inactiveAlertEnables);
    }

    @Override
    public boolean isInactiveAlertEnables() {
        return userInfo.isInactiveAlertEnables();
    }

    @Override
    public void setShowUntrackedTimeProductivity(boolean show) {
        userInfo.setShowUntrackedTimeProductivity(show);
    }

    @Override
    public boolean showUntrackedTimeProductivity() {
        return userInfo.showUntrackedTimeProductivity();
    }

    //endregion

    @Override
    public ArrayList<Cursor> getData(String Query) {
        return null;
    }

    /**
     * Seeds three activities and three past events through addActivity and insertEvent, so the
     * title-merging and grid renumbering apply to them as well.
     */
    public void intiUserAccount(Context context) {
        // One ActivityModel is filled and passed three times; only title, category, color, rating
        // and image are reset between the calls.
        ActivityModel activityModel = ActivityModel.getInstance();
        activityModel.setTitle(context.getString(R.string.activity_title1));
        activityModel.setCategory(context.getString(R.string.activity_category1));
        activityModel.setColorCode("#9C27B0");
        activityModel.setProductivityRating(2);
        activityModel.setImageName("tesla_car_icon");
        addActivity(activityModel);

        activityModel.setTitle(context.getString(R.string.activity_title2));
        activityModel.setCategory(context.getString(R.string.activity_category2));
        activityModel.setColorCode("#795548");
        activityModel.setProductivityRating(4);
        activityModel.setImageName("bed_man_sleeping_icon");
        addActivity(activityModel);

        activityModel.setTitle(context.getString(R.string.activity_title3));
        activityModel.setCategory(context.getString(R.string.activity_category3));
        activityModel.setColorCode("#2E7D32");
        activityModel.setProductivityRating(5);
        activityModel.setImageName("man_sitting_pc_icon");
        addActivity(activityModel);

        // One EventModel is reused for the three inserts, and the returned ids are not kept on it.
        // The events cover consecutive blocks: from 180 to 150 minutes ago, from 150 to 120, and
        // from 120 to 60.
        EventModel event = EventModel.getInstance();
        event.setTitle(context.getString(R.string.activity_title2));
        // Each bound reads the clock separately, so adjacent blocks can differ by a few
        // milliseconds at their shared edge.
        event.setLocalStartTime(System.currentTimeMillis()-TimeUnit.HOURS.toMillis(3));
        event.setLocalEndTime(System.currentTimeMillis()-TimeUnit.MINUTES.toMillis(150));
        insertEvent(event);

        event.setTitle(context.getString(R.string.activity_title1));
        event.setLocalStartTime(System.currentTimeMillis()-TimeUnit.MINUTES.toMillis(150));
        event.setLocalEndTime(System.currentTimeMillis()-TimeUnit.HOURS.toMillis(2));
        insertEvent(event);

        event.setTitle(context.getString(R.string.activity_title3));
        event.setLocalStartTime(System.currentTimeMillis()-TimeUnit.HOURS.toMillis(2));
        event.setLocalEndTime(System.currentTimeMillis()-TimeUnit.HOURS.toMillis(1));
        insertEvent(event);
    }
}
