/*
 * Declares paired getters and setters for per-user settings and sync markers. UserInfo implements
 * them by reading and writing keys in a private SharedPreferences file. Each setter there saves
 * through apply(), which writes to disk asynchronously, and each getter falls back to a default
 * when its key is absent.
 */
package co.renvavex.data.source;

public interface UserInfoInterface {

    int getServerCalendarId();

    void setShowUntrackedTime(boolean value);

    boolean showUntrackedTime();

    void setShowUntrackedTimeProductivity(boolean value);

    boolean showUntrackedTimeProductivity();

    void setServerCalendarId(int id);

    void setLastName(String lastName);

    String getLastName();

    void setFirstName(String firstName);

    String getFirstName();

    long getMinEndTimeUTC();

    void setMinEndTimeUTC(long newMinEndTime);

    long getMaxStartTimeUTC();

    void setMaxStartTimeUTC(long newMaxStartTime);

    long getLastDeleted();

    void setLastDeleted(long lastDeleted);

    long getLastUpdated();

    void setLastUpdated(long lastUpdated);

    long getLastUpdatedActs();

    void setLastUpdatedActs(long lastUpdatedActs);

    String getAccountTimezone();

    void setAccountTimezone(String accountTimezone);

    boolean useDeviceTimezone();

    void setUseDeviceTimezone(boolean use);

    int getFirstDayOfWeek();

    void setFirstDayOfWeek(int dayOfWeek);

    /**
     * In UserInfo this falls back to the device's current default time zone ID when none has been
     * stored.
     */
    String getSelectedTimeZoneID();

    void setUserRatedApp(boolean rated);

    boolean getUserRatedApp();

    void setAllowMultipleTimers(boolean allowMultipleTimers);

    boolean isMultipleTimersAllowed();

    void setInactivityAlert(boolean hasInactivityAlert);

    boolean isInactiveAlertEnables();
}
