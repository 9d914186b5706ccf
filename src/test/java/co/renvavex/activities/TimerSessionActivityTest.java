/*
 * Opens TimerSessionActivity with a timer_session_id extra for a timer the test starts itself. The
 * tests stop the session at picked times, are refused when the start falls after the end, and
 * delete the session along with its intervals. startTimer stores and plays a running session over
 * the same Data the screen reads, so the session already has a running event when the screen
 * opens. The running switch controls the end fields: turning it off shows them, and that is the
 * state in which a save stops the session.
 */
package co.renvavex.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.renvavex.AppTestBase;
import co.renvavex.R;
import co.renvavex.TouchTimeApplication;
import co.renvavex.data.EventModel;
import co.renvavex.data.TimerSession;
import co.renvavex.data.source.Data;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: TimerSessionActivity, opened with a session id as the clock's timer row opens it, stops
 * a running session at chosen times, refuses a start after the end, and deletes a session.
 */
public class TimerSessionActivityTest extends AppTestBase {

    private Context context;
    private Data data;

    @Before
    public void setUp() {
        // Replaced in setUp before each test, and shared between startTimer and the assertions.
        context = TouchTimeApplication.getContext();
        data = new Data(context);
        data.intiUserAccount(context);
    }

    /** Starts a timer the way a tap on the clock grid does, and returns the session id. */
    private int startTimer(String title) {
        TimerSession timer = new TimerSession();
        timer.setSelectedActivity(data.getActivityByTitle(title));
        timer.setKind(TimerSession.KIND_ACTIVITY);
        timer.setStatus(TimerSession.TIMER_IS_RUNNING);
        // The id returned by addTimerSession is set before play(data) runs. The tests then read
        // the session's running event back through that id.
        timer.setId(data.addTimerSession(timer));
        timer.play(data);
        return timer.getId();
    }

    private TimerSessionActivity open(int sessionId) {
        Intent intent = new Intent(context, TimerSessionActivity.class).putExtra("timer_session_id", sessionId);
        // setup() takes the screen through create, start and resume, and idle() follows before the
        // views are read.
        TimerSessionActivity screen = Robolectric.buildActivity(TimerSessionActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    @Test
    public void stopsRunningSessionAtChosenTimes() {
        int id = startTimer("Working");
        TimerSessionActivity screen = open(id);
        assertEquals("Working", text(screen, R.id.selected_title));
        Switch running = screen.findViewById(R.id.running_check_switch);
        // A running session opens with the switch on and the end time hidden.
        assertTrue(running.isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.end_time).getVisibility());

        // Clicking toggles the switch off, which shows the end fields.
        running.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.end_time).getVisibility());
        pickDate(screen, R.id.start_date, 2024, Calendar.MARCH, 5);
        pickTime(screen, R.id.start_time, 9, 0);
        pickDate(screen, R.id.end_date, 2024, Calendar.MARCH, 5);
        pickTime(screen, R.id.end_time, 10, 30);
        // Dates display as short weekday, day, short month and year.
        assertEquals("Tue, 05 Mar 2024", text(screen, R.id.start_date));
        assertEquals("09:00 AM", text(screen, R.id.start_time));
        assertEquals("10:30 AM", text(screen, R.id.end_time));

        screen.findViewById(R.id.save_event).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        TimerSession stored = data.getTimerSession(id);
        // After the stop the stored status is 1 and there is no running event. The stopped
        // interval is the session's first event model, and 09:00 to 10:30 gives 90 minutes.
        assertEquals(1, stored.getStatus());
        assertNull(stored.getRunningEvent());
        EventModel event = stored.getEventModels().get(0);
        assertEquals("2024-03-05 09:00", local(event.getLocalStartTime()));
        assertEquals("2024-03-05 10:30", local(event.getLocalEndTime()));
        assertEquals(TimeUnit.MINUTES.toMillis(90), event.getTotalTimeMillis());
        assertFalse(event.isDeleted());
    }

    @Test
    public void refusesStopWithStartAfterEnd() {
        int id = startTimer("Working");
        TimerSessionActivity screen = open(id);

        ((Switch) screen.findViewById(R.id.running_check_switch)).performClick();
        // The end is now; a start date in the future puts the start after it.
        pickDate(screen, R.id.start_date, 2099, Calendar.MARCH, 5);
        screen.findViewById(R.id.save_event).performClick();

        assertEquals("Set start before finish", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        TimerSession stored = data.getTimerSession(id);
        // After the refusal the stored session still has status 2 and a running event, and that
        // event's deleted flag is true.
        assertEquals(2, stored.getStatus());
        assertTrue(stored.getRunningEvent().isDeleted());
    }

    @Test
    public void deletesSessionWithItsIntervals() {
        int id = startTimer("Sleeping");
        // One finished interval, from three to two hours ago, joins the running event in the
        // session. The screen therefore lists exactly one interval, and the delete has two events
        // to flag.
        EventModel interval = event("Sleeping", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(3),
                System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2));
        interval.setTimerSessionId(id);
        int intervalId = data.insertEvent(interval);
        // The event created by play() is read back so its deletion can be checked too.
        int runningId = data.getTimerSession(id).getRunningEvent().getId();

        TimerSessionActivity screen = open(id);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.interval_text_view).getVisibility());
        assertEquals(1, ((ListView) screen.findViewById(R.id.intervals_list)).getAdapter().getCount());

        screen.findViewById(R.id.delete_event).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation text says the session's intervals go as well.
        assertEquals("Delete this event and all intervals in this session?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(data.getEvent(intervalId).isDeleted());
        assertTrue(data.getEvent(runningId).isDeleted());
        // The session row itself is removed, so getTimerSession returns null, while both events
        // remain stored and flagged deleted.
        assertNull(data.getTimerSession(id));
        assertTrue(data.getAllRunningTimerSessions().isEmpty());
    }
}
