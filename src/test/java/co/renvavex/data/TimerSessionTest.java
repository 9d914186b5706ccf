/*
 * Runs TimerSession's play, pause and stop against a Data store. Each test starts from a running
 * timer that the @Before method stores for one activity, and ranFor backdates the open event so
 * closed events have a known length. The tests check the flags on stored events: the open one
 * reads as deleted and synced, and a closed one reads as neither. They also check totals and what
 * getTimerSession and getAllRunningTimerSessions rebuild. After pause or stop, the tests call
 * updateTimerSession before reloading, because the reloaded status comes from the stored session.
 */
package co.renvavex.data;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import co.renvavex.AppTestBase;
import co.renvavex.data.source.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * TimerSession's play / pause / stop with the store's timer-session methods: the flags on the
 * stored events, the totals, and which event counts as running after a reload.
 */
public class TimerSessionTest extends AppTestBase {

    /**
     * Opened fresh in newTimer, which the stop test also calls again to start a second scenario.
     */
    private Data data;
    /**
     * Shared by every test; play, pause and stop change it in place and write through data.
     */
    private TimerSession timer;

    /** A timer stored and set up the way a tap on the clock grid makes one. */
    @Before
    public void newTimer() {
        data = new Data(RuntimeEnvironment.getApplication());
        ActivityModel activity = ActivityModel.getInstance();
        activity.setTitle("Reading");
        activity.setCategory("Study");
        data.addActivity(activity);
        timer = new TimerSession();
        timer.setSelectedActivity(data.getActivityByTitle("Reading"));
        timer.setKind(TimerSession.KIND_ACTIVITY);
        timer.setStatus(TimerSession.TIMER_IS_RUNNING);
        // The store's id is set back on the timer, because events are linked to it and
        // getTimerSessionById and getTimerSession look them up by it.
        timer.setId(data.addTimerSession(timer));
    }

    /** Moves the open event's start back, as if it had run for that long. */
    private void ranFor(long millis) {
        // Only valid after play, when the timer holds an open event; the start is set in local
        // time relative to the current clock.
        timer.getRunningEvent().setLocalStartTime(System.currentTimeMillis() - millis);
    }

    @Test
    public void playStoresAnOpenEventThatReloadsAsRunning() {
        timer.play(data);
        // A second play on a running timer stores no second event, so exactly one row is checked
        // below.
        timer.play(data);

        ArrayList<EventModel> stored = data.getTimerSessionById(timer.getId());
        assertEquals(1, stored.size());
        EventModel open = stored.get(0);
        assertEquals("Reading", open.getTitle());
        assertEquals("Study", open.getCategory());
        // The open event is kept as deleted and synced, with an end equal to its start, until it
        // is closed.
        assertEquals(1, open.isDeletedInt());
        assertEquals(1, open.isSyncedInt());
        assertEquals(open.getStartTimeUTC(), open.getEndTimeUTC());

        ArrayList<TimerSession> running = data.getAllRunningTimerSessions();
        assertEquals(1, running.size());
        // On reload, that open event comes back as the running event and is not among the closed
        // event models.
        assertEquals(open.getId(), running.get(0).getRunningEvent().getId());
        assertTrue(running.get(0).getEventModels().isEmpty());
    }

    @Test
    public void pauseClosesTheEventAndPlayOpensAnother() {
        timer.play(data);
        ranFor(5000);
        timer.pause(data);
        // Pause changes only the in-memory status, so it is saved before the reload.
        data.updateTimerSession(timer);

        TimerSession paused = data.getTimerSession(timer.getId());
        assertEquals(TimerSession.TIMER_IS_PAUSED, paused.getStatus());
        assertNull(paused.getRunningEvent());
        EventModel closed = paused.getEventModels().get(0);
        assertEquals(0, closed.isDeletedInt());
        assertEquals(0, closed.isSyncedInt());
        // The 500 ms margin covers the clock moving between ranFor and pause.
        assertEquals(5000, closed.getTotalTimeMillis(), 500);
        // A paused timer is still listed by getAllRunningTimerSessions; only stop removes it, as
        // the next test shows.
        assertEquals(1, data.getAllRunningTimerSessions().size());

        timer.play(data);
        data.updateTimerSession(timer);
        TimerSession playing = data.getTimerSession(timer.getId());
        assertEquals(TimerSession.TIMER_IS_RUNNING, playing.getStatus());
        // The first, closed event stays in the list, and the new play adds a second, open one,
        // which gives two stored rows.
        assertEquals(closed.getId(), playing.getEventModels().get(0).getId());
        assertEquals(timer.getRunningEvent().getId(), playing.getRunningEvent().getId());
        assertEquals(2, data.getTimerSessionById(timer.getId()).size());
    }

    @Test
    public void stopClosesOnlyARunningEvent() {
        timer.play(data);
        ranFor(2000);
        timer.stop(data);
        data.updateTimerSession(timer);
        TimerSession stopped = data.getTimerSession(timer.getId());
        assertEquals(TimerSession.TIMER_IS_STOPPED, stopped.getStatus());
        assertNull(stopped.getRunningEvent());
        assertEquals(0, stopped.getEventModels().get(0).isDeletedInt());
        assertEquals(2000, stopped.getTotalTimer(), 500);
        assertTrue(data.getAllRunningTimerSessions().isEmpty());

        // Stopping a paused timer writes nothing more.
        newTimer();
        timer.play(data);
        ranFor(2000);
        timer.pause(data);
        timer.stop(data);
        assertEquals(TimerSession.TIMER_IS_STOPPED, timer.getStatus());
        // Pause already closed the only event, so stop adds and changes no rows.
        assertEquals(1, data.getTimerSessionById(timer.getId()).size());
        assertEquals(0, data.getTimerSessionById(timer.getId()).get(0).isDeletedInt());
    }

    @Test
    public void totalCountsTheRunningEventOnlyWhileRunning() {
        long now = System.currentTimeMillis();
        // Closed events of 60 s and 30 s.
        addEvent(now - 200_000, now - 140_000);
        addEvent(now - 100_000, now - 70_000);
        // A zero-length event ending 10 s ago reloads as the running event, counted up to now: 60
        // + 30 + about 10 = 100 s.
        addEvent(now - 10_000, now - 10_000);

        TimerSession reloaded = data.getTimerSession(timer.getId());
        assertEquals(2, reloaded.getEventModels().size());
        assertEquals(100_000, reloaded.getTotalTimer(), 1000);

        // Once the timer is paused, the running event no longer counts, and the total is exactly
        // 60 + 30 = 90 s.
        timer.setStatus(TimerSession.TIMER_IS_PAUSED);
        data.updateTimerSession(timer);
        assertEquals(90_000, data.getTimerSession(timer.getId()).getTotalTimer());
    }

    private void addEvent(long localStart, long localEnd) {
        // The event is built by the shared event helper and tied to this timer through its session
        // id, as play would tie it.
        EventModel event = event("Reading", localStart, localEnd);
        event.setTimerSessionId(timer.getId());
        data.insertEvent(event);
    }
}
