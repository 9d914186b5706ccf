/*
 * Exercises the TimerEvent screen in three modes: creating an event from start_time and
 * finish_time extras, viewing a stored event by event_id to edit or delete it, and turning a new
 * event into a running timer. setUp builds a Data over the application context and calls
 * intiUserAccount, and the tests then pick the activities Working and Sleeping by title. Each test
 * drives the screen, saves, and reads the outcome back through the same Data. The helpers at,
 * newEvent, storeEvent and choose prepare times, intents and stored rows and work the activity
 * chooser, so each test sets only the fields it checks.
 */
package co.renvavex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: TimerEvent creates an event (refusing no activity, a start after the end and a running
 * start in the future), edits and deletes a stored one, and with the running switch on makes a
 * timer.
 */
public class TimerEventTest extends AppTestBase {

    /**
     * Replaced in setUp before each test; the assertions rely on data seeing what the screen
     * saved.
     */
    private Context context;
    private Data data;

    @Before
    public void setUp() {
        context = TouchTimeApplication.getContext();
        data = new Data(context);
        data.intiUserAccount(context);
    }

    /**
     * clear() drops the seconds and milliseconds of the current time, so at(2024, Calendar.MARCH,
     * 5, 9, 0) is exactly 09:00:00.000 local time. The difference between two calls is therefore a
     * whole number of minutes. The month is zero-based, as the Calendar constants are.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day, hour, minute);
        return cal.getTimeInMillis();
    }

    private TimerEvent open(Intent intent) {
        // setup() takes the activity through create, start and resume, and idle() follows before
        // any view is read.
        TimerEvent screen = Robolectric.buildActivity(TimerEvent.class, intent).setup().get();
        idle();
        return screen;
    }

    /** Opens the chooser and taps the grid cell showing the title. */
    private static void choose(Activity screen, String title) {
        // The grid must show after the header tap and hide again after a cell is chosen; both
        // visibilities are asserted.
        screen.findViewById(R.id.select_activity_holder).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.grid_container).getVisibility());
        GridView grid = screen.findViewById(R.id.activity_grid_view);
        // Cell order is not assumed: each cell is built through the adapter and matched by its
        // displayed title. If none matches, the loop ends in an AssertionError naming the title.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) cell.findViewById(R.id.act_title)).getText().toString())) {
                cell.performClick();
                assertEquals(View.GONE, screen.findViewById(R.id.grid_container).getVisibility());
                return;
            }
        }
        throw new AssertionError("no cell " + title);
    }

    private Intent newEvent(long start, long finish) {
        // Without an event_id extra the screen treats the range as a new event.
        return new Intent(context, TimerEvent.class).putExtra("start_time", start).putExtra("finish_time", finish);
    }

    private int storeEvent(String title, long start, long end, int timerSessionId) {
        EventModel event = event(title, start, end);
        // Linking the event to a timer session and marking it synced lets the tests show that an
        // edit or delete changes both.
        event.setTimerSessionId(timerSessionId);
        event.setSynced(true);
        return data.insertEvent(event);
    }

    @Test
    public void createsEvent() {
        TimerEvent screen = open(newEvent(at(2024, Calendar.MARCH, 5, 9, 0), at(2024, Calendar.MARCH, 5, 10, 0)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_event_layout).getVisibility());
        // A new event has nothing to delete, and it shows the placeholder title until an activity
        // is chosen.
        assertEquals(View.GONE, screen.findViewById(R.id.delete_event).getVisibility());
        assertEquals("Select Activity", text(screen, R.id.selected_title));
        assertEquals("09:00 AM", text(screen, R.id.start_time));

        choose(screen, "Working");
        assertEquals("Working", text(screen, R.id.selected_title));
        ((EditText) screen.findViewById(R.id.edit_comment_text)).setText("Report");
        screen.findViewById(R.id.save_event).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<EventModel> day = data.getEventsFromDb(at(2024, Calendar.MARCH, 5, 0, 0), 1);
        assertEquals(1, day.size());
        EventModel stored = data.getEvent(day.get(0).getId());
        assertEquals("Working", stored.getTitle());
        assertEquals("Report", stored.getComment());
        // Category and rating are not entered on the screen; the stored values come with the
        // chosen activity.
        assertEquals("Work", stored.getCategory());
        assertEquals(5, stored.getProductivityRating());
        assertEquals("2024-03-05 09:00", local(stored.getLocalStartTime()));
        // 09:00 to 10:00 from newEvent gives exactly one hour.
        assertEquals(TimeUnit.HOURS.toMillis(1), stored.getTotalTimeMillis());
    }

    @Test
    public void refusesNoActivityStartAfterEndAndFutureRunningStart() {
        // Start 10:00 is after finish 09:00, so once an activity is chosen the next save fails on
        // order.
        TimerEvent screen = open(newEvent(at(2024, Calendar.MARCH, 5, 10, 0), at(2024, Calendar.MARCH, 5, 9, 0)));

        // The checks come in order: activity first, then start before finish, then the
        // running-start rule. Each refused save shows a toast.
        screen.findViewById(R.id.save_event).performClick();
        assertEquals("Please select activity", ShadowToast.getTextOfLatestToast());

        choose(screen, "Working");
        screen.findViewById(R.id.save_event).performClick();
        assertEquals("Set start before finish", ShadowToast.getTextOfLatestToast());

        // In order again, but a running timer can't start later than now.
        pickDate(screen, R.id.end_date, 2099, Calendar.MARCH, 6);
        // The end date moves first so the range stays in order and only the future-start rule can
        // refuse.
        pickDate(screen, R.id.start_date, 2099, Calendar.MARCH, 5);
        ((Switch) screen.findViewById(R.id.running_check_switch)).setChecked(true);
        screen.findViewById(R.id.save_event).performClick();
        assertEquals("Set start time before the current time", ShadowToast.getTextOfLatestToast());

        assertFalse(screen.isFinishing());
        // None of the refused saves stored anything: there is no event that day and no running
        // timer.
        assertTrue(data.getEventsFromDb(at(2024, Calendar.MARCH, 5, 0, 0), 1).isEmpty());
        assertTrue(data.getAllRunningTimerSessions().isEmpty());
    }

    @Test
    public void editsStoredEvent() {
        // A timer's stop keeps its milliseconds: 01:00:00.000 to 02:00:00.250.
        long end = at(2024, Calendar.MARCH, 5, 2, 0) + 250;
        // Session id 5 ties the event to a timer, so the edit below can show the link reset to 0.
        int id = storeEvent("Sleeping", at(2024, Calendar.MARCH, 5, 1, 0), end, 5);
        TimerEvent screen = open(new Intent(context, TimerEvent.class).putExtra("event_id", id));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_event_layout).getVisibility());
        assertEquals("Sleeping", text(screen, R.id.view_event_title));
        // The view layout shows minutes and seconds only, so the extra 250 ms never appears and
        // the total reads 01:00:00.
        assertEquals("01:00 AM - 02:00 AM", text(screen, R.id.view_event_times));
        assertEquals("01:00:00", text(screen, R.id.event_view_total_time));

        screen.findViewById(R.id.edit_event).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_event_layout).getVisibility());
        choose(screen, "Working");
        // Only the end changes, to 02:30. The picker sets whole minutes, so the stored end no
        // longer carries the 250 ms.
        pickTime(screen, R.id.end_time, 2, 30);
        ((EditText) screen.findViewById(R.id.edit_comment_text)).setText("moved");
        screen.findViewById(R.id.save_event).performClick();

        assertTrue(screen.isFinishing());
        EventModel stored = data.getEvent(id);
        assertEquals("Working", stored.getTitle());
        assertEquals("moved", stored.getComment());
        assertEquals("2024-03-05 01:00", local(stored.getLocalStartTime()));
        assertEquals("2024-03-05 02:30", local(stored.getLocalEndTime()));
        // Times picked on whole minutes: exactly 90 minutes.
        assertEquals(TimeUnit.MINUTES.toMillis(90), stored.getTotalTimeMillis());
        // Another activity's title detaches it from its timer and marks the edit for upload.
        assertEquals(0, stored.getTimerSessionId());
        assertFalse(stored.isSynced());
    }

    @Test
    public void deletesStoredEvent() {
        // Session id 0 stores an event with no timer.
        int id = storeEvent("Sleeping", at(2024, Calendar.MARCH, 5, 1, 0), at(2024, Calendar.MARCH, 5, 2, 0), 0);
        TimerEvent screen = open(new Intent(context, TimerEvent.class).putExtra("event_id", id));

        screen.findViewById(R.id.delete_event).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deletion waits for confirmation in an AlertDialog, and its positive button performs it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        EventModel stored = data.getEvent(id);
        // The row stays stored with its deleted flag set and marked unsynced, but it drops out of
        // the day's event list.
        assertTrue(stored.isDeleted());
        assertFalse(stored.isSynced());
        assertTrue(data.getEventsFromDb(at(2024, Calendar.MARCH, 5, 0, 0), 1).isEmpty());
    }

    @Test
    public void runningSwitchMakesTimer() {
        // Starting half an hour ago satisfies the rule that a running timer cannot start later
        // than now.
        long start = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30);
        TimerEvent screen = open(newEvent(start, System.currentTimeMillis()));
        choose(screen, "Working");
        ((Switch) screen.findViewById(R.id.running_check_switch)).setChecked(true);
        // A running event has no end, so the end time field is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.end_time).getVisibility());
        screen.findViewById(R.id.save_event).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<TimerSession> running = data.getAllRunningTimerSessions();
        assertEquals(1, running.size());
        TimerSession timer = running.get(0);
        assertEquals("Working", timer.getTitle());
        assertEquals(TimerSession.TIMER_IS_RUNNING, timer.getStatus());
        // The running event keeps the exact start millisecond passed in the intent.
        assertEquals(start, timer.getRunningEvent().getLocalStartTime());
    }
}
