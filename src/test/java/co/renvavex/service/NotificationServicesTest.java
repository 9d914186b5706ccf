/*
 * Creates timers in the store with TimerServiceTest's helpers, which back-date each open event. It
 * then starts one notification button service with an intent carrying the "timer_id" extra and
 * runs a single start command. Afterwards each timer is read back from Data, so the checks see
 * what the service stored, not the test's own objects. Pressing buttons on one of two timers
 * checks that the other one stays as it was. The last test also runs TimerService and idles the
 * main looper so its notifications are redrawn after each press.
 */
package co.renvavex.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.renvavex.AppTestBase;
import co.renvavex.data.EventModel;
import co.renvavex.data.TimerSession;
import co.renvavex.data.source.Data;

import static co.renvavex.service.TimerServiceTest.actions;
import static co.renvavex.service.TimerServiceTest.pause;
import static co.renvavex.service.TimerServiceTest.startTimer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Job 16: the Stop, Pause and Start buttons of a timer notification start these services, which
 * change the stored timer whose id the intent carries and leave the others alone.
 */
public class NotificationServicesTest extends AppTestBase {

    /**
     * One minute in milliseconds, for comparing event lengths.
     */
    private static final long MINUTE = 60000L;
    private Context context;
    private Data data;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        data = new Data(context);
    }

    /**
     * create() followed by startCommand(0, 1) runs onCreate and onStartCommand at once, with flags
     * 0 and start id 1.
     */
    private void press(Class<? extends Service> button, int timerId) {
        Intent intent = new Intent(context, button);
        intent.putExtra("timer_id", timerId);
        Robolectric.buildService(button, intent).create().startCommand(0, 1);
    }

    /**
     * Reads the timer from the store by id; the service changed its own copy, not the object the
     * test holds.
     */
    private TimerSession stored(TimerSession timer) {
        return data.getTimerSession(timer.getId());
    }

    @Test
    public void pauseClosesTheRunningEventOfThatTimer() {
        TimerSession reading = startTimer(data, "Reading", 30);
        TimerSession cooking = startTimer(data, "Cooking", 10);

        press(NotificationPauseBtnService.class, reading.getId());

        TimerSession paused = stored(reading);
        assertEquals(TimerSession.TIMER_IS_PAUSED, paused.getStatus());
        assertNull(paused.getRunningEvent());
        assertEquals(1, paused.getEventModels().size());
        // The 5-second tolerance covers the time spent between back-dating the event and the
        // press.
        assertEquals(30 * MINUTE, paused.getEventModels().get(0).getTimeDifference(), 5000);
        assertEquals(TimerSession.TIMER_IS_RUNNING, stored(cooking).getStatus());
        assertNotNull(stored(cooking).getRunningEvent());
    }

    @Test
    public void playOpensANewEventForThatTimer() {
        TimerSession reading = startTimer(data, "Reading", 30);
        TimerSession cooking = startTimer(data, "Cooking", 10);
        // Both timers are paused first, so only the press can set Reading running again.
        pause(data, reading);
        pause(data, cooking);

        press(NotificationPlayService.class, reading.getId());

        TimerSession playing = stored(reading);
        assertEquals(TimerSession.TIMER_IS_RUNNING, playing.getStatus());
        EventModel open = playing.getRunningEvent();
        assertNotNull(open);
        assertEquals("Reading", open.getTitle());
        assertEquals(1, playing.getEventModels().size());
        assertEquals(TimerSession.TIMER_IS_PAUSED, stored(cooking).getStatus());
        assertNull(stored(cooking).getRunningEvent());
    }

    @Test
    public void stopEndsThatTimerAndKeepsItsTime() {
        TimerSession reading = startTimer(data, "Reading", 30);
        TimerSession cooking = startTimer(data, "Cooking", 10);

        press(NotificationStopBtnService.class, reading.getId());

        TimerSession stopped = stored(reading);
        assertEquals(TimerSession.TIMER_IS_STOPPED, stopped.getStatus());
        assertEquals(30 * MINUTE, stopped.getEventModels().get(0).getTimeDifference(), 5000);
        // Only Cooking is left among the running timers.
        assertEquals(1, data.getAllRunningTimerSessions().size());
        assertEquals(cooking.getId(), data.getAllRunningTimerSessions().get(0).getId());
    }

    @Test
    public void anIdWithNoTimerChangesNothing() {
        TimerSession reading = startTimer(data, "Reading", 30);

        // Only one timer exists here, so an id 100 above Reading's matches no stored timer.
        press(NotificationStopBtnService.class, reading.getId() + 100);

        assertEquals(TimerSession.TIMER_IS_RUNNING, stored(reading).getStatus());
        assertNotNull(stored(reading).getRunningEvent());
    }

    @Test
    public void theRunningTimerServiceRedrawsTheButtonsAfterAPress() {
        TimerSession reading = startTimer(data, "Reading", 30);
        // The service must be running for its notifications to exist and be redrawn.
        TimerServiceTest.startService();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        press(NotificationPauseBtnService.class, reading.getId());
        // Idling lets the running service react to the change before the notification is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("[Stop, Start]", actions(shadowOf(manager).getNotification(reading.getId())).toString());

        press(NotificationPlayService.class, reading.getId());
        shadowOf(getMainLooper()).idle();
        assertEquals("[Stop, Pause]", actions(shadowOf(manager).getNotification(reading.getId())).toString());
    }
}
