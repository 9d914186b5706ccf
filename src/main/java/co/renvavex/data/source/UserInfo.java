package co.renvavex.data.source;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;

/**
 * Stores per-user settings and sync markers in one private SharedPreferences file; each setter
 * opens its own editor and writes with apply(), so the write is asynchronous and a getter called
 * right after sees the new value in memory even before it reaches disk.
 */
public class UserInfo implements UserInfoInterface{
    private static final String TOUCHTIME_PREFS = "touchtime_prefs";
    private static final String USER_LAST_NAME = "user_last_name";
    private static final String USER_FIRST_NAME = "user_first_name";
    private static final String MIN_END_TIME = "min_end_time";
    private static final String MAX_START_TIME = "max_start_time";
    private static final String LAST_DELETED = "last_deleted";
    private static final String LAST_UPDATED = "last_updated";
    private static final String LAST_UPDATED_ACTIVITY = "last_updated_activity";
    private static final String ACCOUNT_TIMEZONE = "account_timezone";
    private static final String USE_DEVICE_TIMEZONE = "use_device_timezone";
    private static final String USER_IS_LOGGED_IN = "user_is_logged_in";
    private static final String LAST_CAL_VIEW = "last_cal_view";
    private static final String FIRST_DAY_OF_WEEK = "first_day_of_week";
    private static final String SHOW_WEEK_NUMBER = "show_week_number";
    private static final String SELECTED_TIME_ZONE = "selected_time_zone";
    private static final String USER_RATED_APP = "user_rated_app";
    private static final String MULTIPLE_TIMERS = "multiple_timers_allowance";
    private static final String INACTIVITY_ALERT = "inactivity_alert_enabled";
    private static final String SHOW_UNTRACKED_TIME_STATS = "show_untracked_time_stats";
    private static final String SHOW_UNTRACKED_TIME_PROD = "show_untracked_time_prod";
    private static final String SERVER_CALENDAR_ID = "server_calendar_id";

    /**
     * Preferences are read straight from this object on every getter call, so no value is cached
     * here.
     */
    private SharedPreferences prefs;
    /**
     * Shared field reused by every setter; each setter replaces it with a fresh editor before
     * writing, so no batched edits span methods.
     */
    private SharedPreferences.Editor editor;


    public UserInfo(Context context){
        // MODE_PRIVATE keeps the file readable only by this app; every instance built with any
        // context opens the same named file and so sees the same values.
        prefs = context.getSharedPreferences(TOUCHTIME_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Used to get the id of the server calendar
     *
     * @return the calendar server id
     */
    public int getServerCalendarId(){
        // Returns 0 when no calendar id has been stored yet.
        return prefs.getInt(SERVER_CALENDAR_ID, 0);
    }

    /**
     * Used to set the preference of if the untracked time should appear on the stats view
     *
     * @param value The preference value
     */
    public void setShowUntrackedTime(boolean value){
        editor = prefs.edit();
        editor.putBoolean(SHOW_UNTRACKED_TIME_STATS, value);
        editor.apply();
    }

    /**
     * Used to get the preference value for untracked time display on the stats view
     *
     * @return The preference value
     */
    public boolean showUntrackedTime(){
        // Defaults to false for the stats view, while the productivity view default below is true.
        return prefs.getBoolean(SHOW_UNTRACKED_TIME_STATS, false);
    }

    /**
     * Used to set the preference of if the untracked time should appear on the productivity view
     *
     * @param value The preference value
     */
    public void setShowUntrackedTimeProductivity(boolean value){
        editor = prefs.edit();
        editor.putBoolean(SHOW_UNTRACKED_TIME_PROD, value);
        editor.apply();
    }

    /**
     * Used to get the preference value for untracked time display on the productivity view
     *
     * @return The preference value
     */
    public boolean showUntrackedTimeProductivity(){
        // Defaults to true, unlike the stats-view flag above which defaults to false.
        return prefs.getBoolean(SHOW_UNTRACKED_TIME_PROD, true);
    }

    /**
     * Used to set the id of the server calendar
     *
     * @param id The new calendar id
     */
    public void setServerCalendarId(int id){
        editor = prefs.edit();
        editor.putInt(SERVER_CALENDAR_ID, id);
        editor.apply();
    }

    /**
     * to set the user last name
     *
     * @param lastName user last name
     */
    public void setLastName(String lastName) {
        editor = prefs.edit();
        editor.putString(USER_LAST_NAME, lastName);
        editor.apply();
    }

    /**
     * to get the user last name
     *
     * @return user last name
     */
    public String getLastName() {
        // Falls back to the literal "Name" when nothing is stored, so callers never get null from
        // a missing key.
        return prefs.getString(USER_LAST_NAME, "Name");
    }

    /**
     * to set the user first name
     *
     * @param firstName user first name
     */
    public void setFirstName(String firstName) {
        editor = prefs.edit();
        editor.putString(USER_FIRST_NAME, firstName);
        editor.apply();
    }

    /**
     * to get the user first name
     *
     * @return user first name
     */
    public String getFirstName() {
        // Falls back to "Your", so with nothing stored the first and last names read as "Your" and
        // "Name".
        return prefs.getString(USER_FIRST_NAME, "Your");
    }

    /**
     * to get the min end time in the UTC format
     *
     * @return min end time
     */
    public long getMinEndTimeUTC() {
        // Returns 0 when unset.
        return prefs.getLong(MIN_END_TIME, 0);
    }

    /**
     * to set the min end time in UTC format
     *
     * @param newMinEndTime min end time
     */
    public void setMinEndTimeUTC(long newMinEndTime) {
        editor = prefs.edit();
        editor.putLong(MIN_END_TIME, newMinEndTime);
        editor.apply();
    }

    /**
     * to get the max start time in UTC format
     *
     * @return the max start time
     */
    public long getMaxStartTimeUTC() {
        // Returns 0 when unset, as for the min end time.
        return prefs.getLong(MAX_START_TIME, 0);
    }

    /**
     * to set the max start time in UTC format
     *
     * @param newMaxStartTime the max start time
     */
    public void setMaxStartTimeUTC(long newMaxStartTime) {
        editor = prefs.edit();
        editor.putLong(MAX_START_TIME, newMaxStartTime);
        editor.apply();
    }

    /**
     * to get the last deleted value
     *
     * @return last deleted value
     */
    public long getLastDeleted() {
        // Returns 0 when nothing has been recorded.
        return prefs.getLong(LAST_DELETED, 0);
    }

    /**
     * to set the last deleted value
     *
     * @param lastDeleted last deleted value
     */
    public void setLastDeleted(long lastDeleted) {
        editor = prefs.edit();
        editor.putLong(LAST_DELETED, lastDeleted);
        editor.apply();
    }

    /**
     * to get the last updated value
     *
     * @return last updated value
     */
    public long getLastUpdated() {
        // Returns 0 when nothing has been recorded.
        return prefs.getLong(LAST_UPDATED, 0);
    }

    /**
     * to set the last updated value
     *
     * @param lastUpdated last updated value
     */
    public void setLastUpdated(long lastUpdated) {
        editor = prefs.edit();
        editor.putLong(LAST_UPDATED, lastUpdated);
        editor.apply();
    }

    /**
     * to get the last updated value of the activities
     *
     * @return last updated value of the activities
     */
    public long getLastUpdatedActs() {
        // Kept under its own key, separate from the general last-updated value.
        return prefs.getLong(LAST_UPDATED_ACTIVITY, 0);
    }

    /**
     * to set the last updated value of the activities
     *
     * @param lastUpdatedActs last updated value of the activities
     */
    public void setLastUpdatedActs(long lastUpdatedActs) {
        editor = prefs.edit();
        editor.putLong(LAST_UPDATED_ACTIVITY, lastUpdatedActs);
        editor.apply();
    }

    /**
     * to get the time zone that the account is set in
     *
     * @return the account time zone is set in
     */
    public String getAccountTimezone() {
        // Returns an empty string when no account time zone has been stored.
        return prefs.getString(ACCOUNT_TIMEZONE, "");
    }

    /**
     * to set the time zone that the account is set in
     *
     * @param accountTimezone the account time zone is set in
     */
    public void setAccountTimezone(String accountTimezone) {
        editor = prefs.edit();
        editor.putString(ACCOUNT_TIMEZONE, accountTimezone);
        editor.apply();
    }

    /**
     * to get the preference of the using the device time zone or not
     *
     * @return the preference of the using the device time zone or not
     */
    public boolean useDeviceTimezone() {
        // Defaults to true, so the device zone is used until the user turns this off.
        return prefs.getBoolean(USE_DEVICE_TIMEZONE, true);
    }

    /**
     * to set that the user wants to use the device time zone or not
     *
     * @param use true if the user wants to use the device time zone
     */
    public void setUseDeviceTimezone(boolean use) {
        editor = prefs.edit();
        editor.putBoolean(USE_DEVICE_TIMEZONE, use);
        editor.apply();
    }

    /**
     * to demonstrate that the user has logged in
     *
     * @param isLoggedIn true if the user have logged in
     */
    public void setUserLoggedIn(boolean isLoggedIn) {
        editor = prefs.edit();
        editor.putBoolean(USER_IS_LOGGED_IN, isLoggedIn);
        editor.apply();
    }

    /**
     * to get whether is the user logged in or not
     *
     * @return true if the user has logged in
     */
    private boolean isUserLoggedIn() {
        // Private, so outside code can set this flag but only read it through printTheSettings().
        return prefs.getBoolean(USER_IS_LOGGED_IN, false);
    }

    /**
     * to save the last selected view on the calendar
     *
     * @param last_cal_view   the id of the last selected view on calendar
     */
    public void setLastCalView(int last_cal_view){
        editor = prefs.edit();
        editor.putInt(LAST_CAL_VIEW,last_cal_view);
        editor.apply();
    }

    public int getFirstDayOfWeek() {
            // Returns 0 when no first day of week has been stored.
            return prefs.getInt(FIRST_DAY_OF_WEEK, 0);
    }

    public void setFirstDayOfWeek(int dayOfWeek) {
        editor = prefs.edit();
        editor.putInt(FIRST_DAY_OF_WEEK, dayOfWeek);
        editor.apply();
    }

    public boolean getShowWeekNumber() {
        return prefs.getBoolean(SHOW_WEEK_NUMBER, false);
    }

    public void setShowWeekNumber(boolean showWeekNumber) {
        editor = prefs.edit();
        editor.putBoolean(SHOW_WEEK_NUMBER, showWeekNumber);
        editor.apply();
    }

    public String getSelectedTimeZoneID() {
        // The device zone is read on each call and used only as the default, so with nothing
        // stored the result follows later device zone changes; once a value is set, that stored id
        // wins.
        String currentTZ = TimeZone.getDefault().getID();
        return prefs.getString(SELECTED_TIME_ZONE, currentTZ);
    }

    public void setSelectedTimeZoneID(String selectedTimeZoneID) {
        editor = prefs.edit();
        editor.putString(SELECTED_TIME_ZONE, selectedTimeZoneID);
        editor.apply();
    }

    /**
     * Builds a multi-line text dump of most settings, read fresh from preferences; untracked-time
     * flags, rating, multiple timers, inactivity alert and last updated activities are not
     * included.
     */
    public String printTheSettings(){
        return "printTheSettings() called: \n" +
                "\tLast name: " + getLastName() + "\n" +
                "\tFirst name : " + getFirstName() + "\n" +
                "\tMin End Time: " + getMinEndTimeUTC() + " \n" +
                "\tMax Start Time: " + getMaxStartTimeUTC() + "\n" +
                "\tLast Deleted: " + getLastDeleted() + " \n" +
                "\tLast Updated: " + getLastUpdated() + " \n" +
                "\tAccount Time Zone: " + getAccountTimezone() + " \n" +
                "\tUser Device TimeZone: " + useDeviceTimezone() + " \n" +
                "\tUser is logged in: " + isUserLoggedIn() + "\n" +
                "\tFirst day of week: " + getFirstDayOfWeek() + "\n" +
                "\tShow Week numbers: " + getShowWeekNumber() + " \n" +
                "\tSelected Time Zone: " + getSelectedTimeZoneID() + "\n" +
                "\tCalendar_id: " + getServerCalendarId() + "\n";
    }

    public void setUserRatedApp(boolean rated){
        editor = prefs.edit();
        editor.putBoolean(USER_RATED_APP,rated);
        editor.apply();
    }

    public boolean getUserRatedApp(){
        return prefs.getBoolean(USER_RATED_APP,false);
    }

    public void setAllowMultipleTimers(boolean allowMultipleTimers){
        editor = prefs.edit();
        editor.putBoolean(MULTIPLE_TIMERS, allowMultipleTimers);
        editor.apply();
    }

    public boolean isMultipleTimersAllowed(){
        // Defaults to true, so multiple timers are allowed until set otherwise.
        return prefs.getBoolean(MULTIPLE_TIMERS, true);
    }

    public void setInactivityAlert(boolean hasInactivityAlert){
        editor = prefs.edit();
        editor.putBoolean(INACTIVITY_ALERT, hasInactivityAlert);
        editor.apply();
    }

    public boolean isInactiveAlertEnables(){
        // Defaults to false, so the inactivity alert is off until enabled.
        return prefs.getBoolean(INACTIVITY_ALERT,false);
    }
}
