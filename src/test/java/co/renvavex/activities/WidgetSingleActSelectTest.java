/*
 * Covers the path from the widget's selector helper to WidgetSingleActSelect, where tapping an
 * activity cell stores a running timer and starts TimerService. choose opens a fresh selector for
 * every pick and idles the main looper after setup and after the click. Each call therefore acts
 * like a separate launch, and its saved sessions are visible through data. titles reduces the
 * running sessions to their titles, so the one-timer rule can be checked with a single string
 * comparison.
 */
package co.renvavex.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import co.renvavex.AppTestBase;
import co.renvavex.R;
import co.renvavex.TouchTimeApplication;
import co.renvavex.data.EventModel;
import co.renvavex.data.TimerSession;
import co.renvavex.data.source.Data;
import co.renvavex.service.TimerService;
import co.renvavex.util.WidgetSelectorHelper;

import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19: the widget's selector opens WidgetSingleActSelect, whose grid starts a timer for the
 * chosen activity; the limit of three timers and the one-timer setting hold there too.
 */
public class WidgetSingleActSelectTest extends AppTestBase {

    private Context context;
    private Data data;

    @Before
    public void setUp() {
        // Replaced in setUp before each test; the running-timer settings changed by
        // keepsTimerLimits live in this Data.
        context = TouchTimeApplication.getContext();
        data = new Data(context);
        data.intiUserAccount(context);
    }

    /** Opens the selector and taps the cell showing the title; returns the screen. */
    private WidgetSingleActSelect choose(String title) {
        WidgetSingleActSelect screen = Robolectric.buildActivity(WidgetSingleActSelect.class).setup().get();
        // The main looper is idled so the grid's adapter holds its cells before they are searched.
        shadowOf(getMainLooper()).idle();
        GridView grid = screen.findViewById(R.id.activity_grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) cell.findViewById(R.id.act_title)).getText().toString())) {
                cell.performClick();
                // A second idle lets the work posted by the click finish before the caller checks
                // the stored sessions or toasts.
                shadowOf(getMainLooper()).idle();
                return screen;
            }
        }
        // Reached only when no cell shows the title.
        throw new AssertionError("no cell " + title);
    }

    private static ArrayList<String> titles(ArrayList<TimerSession> timers) {
        ArrayList<String> titles = new ArrayList<>();
        for (TimerSession t : timers) {
            titles.add(t.getTitle());
        }
        return titles;
    }

    @Test
    public void startsTimerForChosenActivity() {
        // The helper only forwards: it starts WidgetSingleActSelect and finishes itself.
        WidgetSelectorHelper helper = Robolectric.buildActivity(WidgetSelectorHelper.class).setup().get();
        Intent opened = shadowOf(helper).getNextStartedActivity();
        assertEquals(WidgetSingleActSelect.class.getName(), opened.getComponent().getClassName());
        assertTrue(helper.isFinishing());

        WidgetSingleActSelect screen = choose("Working");

        assertTrue(screen.isFinishing());
        // The chosen cell both stores the session and starts TimerService.
        assertEquals(TimerService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        ArrayList<TimerSession> running = data.getAllRunningTimerSessions();
        assertEquals(1, running.size());
        TimerSession timer = running.get(0);
        assertEquals("Working", timer.getTitle());
        assertEquals(TimerSession.TIMER_IS_RUNNING, timer.getStatus());
        EventModel event = timer.getRunningEvent();
        assertEquals("Working", event.getTitle());
        assertEquals("Work", event.getCategory());
        // The running event carries the activity's title and category and points back to its
        // session by id.
        assertEquals(timer.getId(), event.getTimerSessionId());
    }

    @Test
    public void keepsTimerLimits() {
        // One timer at a time: the running one is stopped and its event closed.
        data.setAllowMultipleTimers(false);
        choose("Driving");
        // The id is kept so the test can show the Driving event still exists, undeleted, after
        // Sleeping replaces its timer.
        int drivingEvent = data.getAllRunningTimerSessions().get(0).getRunningEvent().getId();
        choose("Sleeping");
        assertEquals("[Sleeping]", titles(data.getAllRunningTimerSessions()).toString());
        assertFalse(data.getEvent(drivingEvent).isDeleted());

        // Several allowed: three run, a fourth is refused.
        data.setAllowMultipleTimers(true);
        choose("Working");
        choose("Driving");
        // Sleeping is still running, so Working and Driving bring the count to three. This fourth
        // pick is refused with a toast, and the screen stays open with no fourth session stored.
        WidgetSingleActSelect fourth = choose("Working");
        assertEquals("3 timers is max", ShadowToast.getTextOfLatestToast());
        assertFalse(fourth.isFinishing());
        assertEquals(3, data.getAllRunningTimerSessions().size());
    }
}
