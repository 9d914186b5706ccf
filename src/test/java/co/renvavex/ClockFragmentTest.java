/*
 * Drives the clock tab of a freshly opened MainActivity and checks both the screen and the store
 * after each action. Taps go through clockCell, the timer list's row buttons through clickInRow,
 * and drags through drag, which calls the registered drag listeners directly with built
 * DragEvents. Each action is followed by idling the main looper so posted updates reach the
 * fragment before the assertions. Results are read back through Data, as running timers or as the
 * stored activity order, and compared with the grid's titles.
 */
package co.renvavex;

import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import co.renvavex.activities.ActivitySettings;
import co.renvavex.data.ActivityModel;
import co.renvavex.data.EventModel;
import co.renvavex.data.TimerSession;
import co.renvavex.data.source.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2, 3 and 5: taps on the clock grid start timers, the timer list's buttons change them, and
 * a drag on the grid reorders, hides or opens the editor.
 */
public class ClockFragmentTest extends AppTestBase {

    private MainActivity activity;
    private Data data;

    @Before
    public void openClock() {
        // Starts from the seeded defaults Driving, Sleeping and Working, since AppTestBase resets
        // the store before this runs.
        activity = openMain();
        data = activity.getData();
    }

    private String gridTitles() {
        GridLayout grid = activity.findViewById(R.id.grid_view);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each title is followed by '|', so the add cell with its empty title shows as a
            // trailing pair, e.g. "Driving|Sleeping|Working||".
            titles.append(((TextView) grid.getChildAt(i).findViewById(R.id.act_title)).getText()).append('|');
        }
        return titles.toString();
    }

    private void tap(String title) {
        clockCell(activity, title).performClick();
        ShadowLooper.idleMainLooper();
    }

    private ArrayList<String> runningTitles() {
        ArrayList<String> titles = new ArrayList<>();
        for (TimerSession timer : data.getAllRunningTimerSessions()) {
            titles.add(timer.getTitle());
        }
        return titles;
    }

    private RecyclerView timerList() {
        return activity.findViewById(R.id.main_timer_list);
    }

    private void clickInRow(int buttonId) {
        // Always the first row, so it is used only while a single timer is listed.
        timerList().getChildAt(0).findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tapStartsTimerAndFourthIsRefused() {
        tap("Driving");
        ArrayList<TimerSession> running = data.getAllRunningTimerSessions();
        assertEquals(1, running.size());
        assertEquals(TimerSession.TIMER_IS_RUNNING, running.get(0).getStatus());
        assertEquals("Driving", running.get(0).getRunningEvent().getTitle());
        assertEquals(1, timerList().getChildCount());
        assertEquals("Driving", ((TextView) timerList().getChildAt(0).findViewById(R.id.timer_title)).getText().toString());

        // Sleeping and Working bring the count to three; the fourth tap, on Driving again, is
        // refused with a toast and changes neither the store nor the list.
        tap("Sleeping");
        tap("Working");
        tap("Driving");
        assertEquals("3 timers is max", ShadowToast.getTextOfLatestToast());
        // The running timers come back in the order the taps made them.
        assertEquals("[Driving, Sleeping, Working]", runningTitles().toString());
        assertEquals(3, timerList().getChildCount());
    }

    @Test
    public void withSingleTimerTapStopsTheRunningOne() {
        // With multiple timers off, the second tap must stop and save the first timer before
        // starting its own.
        data.setAllowMultipleTimers(false);
        tap("Driving");
        int drivingId = data.getAllRunningTimerSessions().get(0).getId();
        tap("Sleeping");

        assertEquals("[Sleeping]", runningTitles().toString());
        // The stopped timer is still stored, so it can be read by its id with status stopped.
        assertEquals(TimerSession.TIMER_IS_STOPPED, data.getTimerSession(drivingId).getStatus());
        // Its event is closed: no longer stored as deleted.
        assertEquals(0, data.getTimerSessionById(drivingId).get(0).isDeletedInt());
        assertEquals(1, timerList().getChildCount());
    }

    @Test
    public void pausePlayStopButtonsChangeStoredTimer() {
        tap("Driving");
        int id = data.getAllRunningTimerSessions().get(0).getId();

        clickInRow(R.id.timer_pause_btn);
        // Pausing closes the one interval without opening another, and the row swaps its pause
        // button for a play button.
        assertEquals(TimerSession.TIMER_IS_PAUSED, data.getTimerSession(id).getStatus());
        ArrayList<EventModel> events = data.getTimerSessionById(id);
        assertEquals(1, events.size());
        assertEquals(0, events.get(0).isDeletedInt());
        View row = timerList().getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.timer_play_btn).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.timer_pause_btn).getVisibility());

        clickInRow(R.id.timer_play_btn);
        assertEquals(TimerSession.TIMER_IS_RUNNING, data.getTimerSession(id).getStatus());
        events = data.getTimerSessionById(id);
        // Playing again opens a second interval instead of reopening the first.
        assertEquals(2, events.size());
        // The new open event is stored deleted until it ends.
        assertEquals(1, events.get(0).isDeletedInt() + events.get(1).isDeletedInt());

        clickInRow(R.id.timer_stop_btn);
        assertTrue(data.getAllRunningTimerSessions().isEmpty());
        assertEquals(TimerSession.TIMER_IS_STOPPED, data.getTimerSession(id).getStatus());
        // After stop every interval of the timer is stored as not deleted, and with no timer
        // running the list has no rows.
        for (EventModel event : data.getTimerSessionById(id)) {
            assertEquals(0, event.isDeletedInt());
        }
        assertEquals(0, timerList().getChildCount());
    }

    private static View.OnDragListener dragListener(View view) {
        // View keeps its listeners in a hidden ListenerInfo object with no public getter for the
        // drag listener, so both are reached by reflection to get the listener the fragment
        // registered.
        Object info = ReflectionHelpers.callInstanceMethod(view, "getListenerInfo");
        return ReflectionHelpers.getField(info, "mOnDragListener");
    }

    private static DragEvent event(int action, float x, float y, View dragged) {
        // The local state is the dragged cell, and setResult(true) marks the drop as accepted in
        // the DRAG_ENDED events.
        return DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y)
                .setLocalState(dragged).setResult(true).build();
    }

    /**
     * Long-presses the cell, then sends the drag's events as the system does: start and end to
     * both listening views, the moves and the drop to the view under the pointer, in its own
     * coordinates.
     */
    private void drag(String title, View under, float x, float y) {
        View dragged = clockCell(activity, title);
        // The long press starts the drag on the fragment's side; the next two assertions check it
        // hid the tab bar and showed the delete zone before any drag event is sent.
        dragged.performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.tab_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete_zone).getVisibility());

        View[] listening = {activity.findViewById(R.id.grid_view), activity.findViewById(R.id.clock_container)};
        for (View view : listening) {
            dragListener(view).onDrag(view, event(DragEvent.ACTION_DRAG_STARTED, x, y, dragged));
        }
        // Location and drop both carry the same point, so the drop lands where the last move
        // reported the pointer.
        dragListener(under).onDrag(under, event(DragEvent.ACTION_DRAG_LOCATION, x, y, dragged));
        dragListener(under).onDrag(under, event(DragEvent.ACTION_DROP, x, y, dragged));
        for (View view : listening) {
            dragListener(view).onDrag(view, event(DragEvent.ACTION_DRAG_ENDED, x, y, dragged));
        }
        // Idling after ENDED lets the bar return and the zones close, which the last assertions
        // check.
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.delete_zone).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.change_zone).getVisibility());
    }

    private String storedOrder() {
        StringBuilder titles = new StringBuilder();
        // getAllActivities gives the stored order, so comparing it with the grid shows a reorder
        // was saved and not only drawn.
        for (ActivityModel activityModel : data.getAllActivities()) {
            titles.append(activityModel.getTitle()).append('|');
        }
        return titles.toString();
    }

    @Test
    public void dragInGridReorders() {
        View grid = activity.findViewById(R.id.grid_view);
        // Third column of the first row, below the change zone's reach.
        drag("Driving", grid, grid.getWidth() * 5 / 8f, grid.getHeight() * 0.8f);

        // Driving, dropped on the third slot, moves there and Sleeping and Working shift up by
        // one; the add cell stays last.
        assertEquals("Sleeping|Working|Driving||", gridTitles());
        assertEquals("Sleeping|Working|Driving|", storedOrder());
    }

    @Test
    public void dragToDeleteZoneHidesActivity() {
        View container = activity.findViewById(R.id.clock_container);
        // The drop point is 10 pixels in from the container's left and bottom edges.
        drag("Sleeping", container, 10, container.getHeight() - 10);

        assertEquals("Driving|Working||", gridTitles());
        assertEquals("Driving|Working|", storedOrder());
        // Hiding keeps the activity stored with its hidden flag set, and Working's grid position
        // falls from 2 to 1 so the visible positions keep no gap.
        assertTrue(data.getActivityByTitle("Sleeping").getHidden());
        assertEquals(1, data.getActivityByTitle("Working").getGridPosition());
    }

    @Test
    public void dragToChangeZoneOpensEditor() {
        View container = activity.findViewById(R.id.clock_container);
        // A drop 10 pixels in from the container's top-left corner opens the editor instead.
        drag("Working", container, 10, 10);

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySettings.class.getName(), editor.getComponent().getClassName());
        // The editor gets the title under "actTitle" and the stored id under "actId".
        assertEquals("Working", editor.getStringExtra("actTitle"));
        assertEquals(data.getActivityByTitle("Working").getId(), editor.getIntExtra("actId", 0));
        // Opening the editor leaves both the grid and the stored order unchanged.
        assertEquals("Driving|Sleeping|Working||", gridTitles());
        assertEquals("Driving|Sleeping|Working|", storedOrder());
    }
}
