/*
 * Starts TimerService with Robolectric and reads its notifications from ShadowNotificationManager,
 * where each one is posted under its timer's id. Tests change timers in the store, then broadcast
 * SERVER_UPDATE and idle the main looper so the service rereads them. The package-visible helpers
 * (startTimer, pause, actions, startService) are also used by NotificationServicesTest.
 * Inactivity-alert timing is tested by advancing the main looper with idleFor instead of waiting.
 */
package co.renvavex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import co.renvavex.AppTestBase;
import co.renvavex.data.ActivityModel;
import co.renvavex.data.EventModel;
import co.renvavex.data.TimerSession;
import co.renvavex.data.source.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Job 15: TimerService shows one notification per running timer, with the buttons of its state,
 * and follows the stored timers when told of a change.
 */
public class TimerServiceTest extends AppTestBase {

    private Context context;
    private Data data;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        data = new Data(context);
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Starts a timer for a new activity the way the clock grid does; its open event is then moved
     * back so it began minutesAgo.
     */
    static TimerSession startTimer(Data data, String title, int minutesAgo) {
        // The timer's selected activity is then read back with getActivityByTitle, so it carries
        // the id the store gave it.
        ActivityModel activity = ActivityModel.getInstance();
        activity.setTitle(title);
        data.addActivity(activity);
        TimerSession timer = new TimerSession();
        timer.setSelectedActivity(data.getActivityByTitle(title));
        timer.setTitle(title);
        timer.setKind("activity");
        timer.setStatus(TimerSession.TIMER_IS_RUNNING);
        // The id returned by the store is kept on the timer, so later updates and notification
        // lookups use the same id.
        timer.setId(data.addTimerSession(timer));
        // play opens the running event that is back-dated below.
        timer.play(data);
        EventModel open = timer.getRunningEvent();
        // minutesAgo is multiplied by a long, so the product cannot overflow int; for 30 it is
        // 1,800,000 ms.
        long start = System.currentTimeMillis() - minutesAgo * 60000L;
        // Start and end are both set to the back-dated time, so the open event spans zero time
        // until it is closed; updateEvent writes that to the store.
        open.setLocalStartTime(start);
        open.setLocalEndTime(start);
        data.updateEvent(open);
        return timer;
    }

    /**
     * pause changes the timer through Data, and updateTimerSession then stores its new state for
     * the services to read.
     */
    static void pause(Data data, TimerSession timer) {
        timer.pause(data);
        data.updateTimerSession(timer);
    }

    /**
     * Returns the action titles in button order; throws if the notification has no actions array.
     */
    static List<String> actions(Notification notification) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    /**
     * Returns the service after onCreate and a first start command, by which time it has posted
     * its notifications.
     */
    static TimerService startService() {
        return Robolectric.buildService(TimerService.class, new Intent()).create().startCommand(0, 1).get();
    }

    /**
     * The broadcast is only delivered when the main looper runs, so the idle must come before any
     * check.
     */
    private void sendUpdate() {
        context.sendBroadcast(new Intent(TimerService.SERVER_UPDATE));
        shadowOf(getMainLooper()).idle();
    }

    /** Stops the timer in the store and tells the service, as the clock's Stop button does. */
    private void stopAndUpdate(TimerSession timer) {
        timer.stop(data);
        data.updateTimerSession(timer);
        sendUpdate();
    }

    @Test
    public void oneNotificationPerTimerWithTheButtonsOfItsState() {
        TimerSession reading = startTimer(data, "Reading", 30);
        TimerSession cooking = startTimer(data, "Cooking", 20);
        // Cooking was back-dated 20 minutes and is paused now, so its stored time is 20 minutes.
        pause(data, cooking);

        TimerService service = startService();

        assertEquals(2, notifications.size());
        Notification running = notifications.getNotification(reading.getId());
        assertEquals("Reading", running.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("[Stop, Pause]", actions(running).toString());
        Notification paused = notifications.getNotification(cooking.getId());
        assertEquals("Cooking", paused.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("[Stop, Start]", actions(paused).toString());
        // The paused timer shows the 20 minutes it ran.
        assertEquals("00:20:00", paused.extras.getString(Notification.EXTRA_TEXT));
        // Reading, the only running timer, holds the foreground notification.
        assertEquals(reading.getId(), shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void updatesAddAndDropNotificationsAsTimersStartAndStop() {
        TimerSession reading = startTimer(data, "Reading", 30);
        TimerService service = startService();

        TimerSession cooking = startTimer(data, "Cooking", 5);
        // The player is kept before the update, so its state can still be checked after the
        // service replaces the field.
        MediaPlayer alarm = service.mp;
        sendUpdate();
        assertEquals(2, notifications.size());
        // The alarm is reloaded for the running timers and the old player released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
        assertEquals("[Stop, Pause]", actions(notifications.getNotification(cooking.getId())).toString());

        // Reading's notification is removed, and Cooking's stays.
        stopAndUpdate(reading);
        assertEquals(1, notifications.size());
        assertNull(notifications.getNotification(reading.getId()));
        assertNotNull(notifications.getNotification(cooking.getId()));
        // The foreground notification moves to the remaining timer.
        assertEquals(cooking.getId(), shadowOf(service).getLastForegroundNotificationId());

        // With the inactivity alert off, the last stop clears everything at once.
        stopAndUpdate(cooking);
        assertEquals(0, notifications.size());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aTimerStartedInPlaceOfTheStoppedOneGetsItsOwnNotification() {
        TimerSession reading = startTimer(data, "Reading", 30);
        TimerService service = startService();

        // A tap in single-timer mode stops the running timer and starts the new one, then tells
        // the service once.
        reading.stop(data);
        data.updateTimerSession(reading);
        // Zero minutes: the new timer's event starts now.
        TimerSession cooking = startTimer(data, "Cooking", 0);
        sendUpdate();

        assertEquals(cooking.getId(), shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Cooking", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void startedWithNoRunningTimerTheServiceStops() {
        // No timer was stored, so the first start command finds nothing to show.
        assertTrue(shadowOf(startService()).isStoppedBySelf());
    }

    @Test
    public void inactivityAlertWarnsTenSecondsAfterTheLastTimerStops() {
        // With the alert on, the last stop starts a 10-second wait instead of closing the service
        // at once.
        data.setInactivityAlert(true);
        TimerSession reading = startTimer(data, "Reading", 30);
        TimerService service = startService();

        stopAndUpdate(reading);
        assertEquals(0, notifications.size());
        // Right after the stop no toast has been shown yet, so the alert is delayed.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Moves the looper clock 10 seconds ahead, which runs the delayed alert.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Start an activity!"));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The next timer's start command brings the foreground notification back.
        TimerSession cooking = startTimer(data, "Cooking", 0);
        // Calls the same instance again with start id 2, as a new command after the service
        // stopped itself.
        service.onStartCommand(new Intent(), 0, 2);
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(cooking.getId(), shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void inactivityAlertStaysQuietWhenATimerStartsDuringTheWait() {
        data.setInactivityAlert(true);
        TimerSession reading = startTimer(data, "Reading", 30);
        TimerService service = startService();
        stopAndUpdate(reading);

        // 4 seconds in, then a further 10: 14 seconds after the stop, past the 10-second delay, so
        // a missing toast shows the wait was dropped, not just still pending.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        TimerSession cooking = startTimer(data, "Cooking", 0);
        sendUpdate();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(notifications.getNotification(cooking.getId()));
        assertEquals(cooking.getId(), shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void repeatedStartCommandsHandleEachUpdateOnce() {
        data.setInactivityAlert(true);
        TimerSession reading = startTimer(data, "Reading", 30);
        // One tap on the clock grid sends two start commands.
        Robolectric.buildService(TimerService.class, new Intent()).create().startCommand(0, 1).startCommand(0, 2);

        stopAndUpdate(reading);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

        // One toast after the wait shows the two commands did not each set up an alert.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
