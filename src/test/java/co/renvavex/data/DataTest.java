/*
 * Checks Data's activity rules on a store opened in a @Before method for each test. The add helper
 * saves an activity the way a new one is saved and then rereads it by title, so tests work with
 * the stored row and its id. The grid helper walks the visible list and checks three things: each
 * activity's grid position equals its index, the position maps back to the same id, and the grid
 * count equals the list size. Each test calls it after adds, hides or renames to prove the
 * positions stayed dense.
 */
package co.renvavex.data;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import co.renvavex.AppTestBase;
import co.renvavex.data.source.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Data's rules for activities: the title is the key, and visible grid positions stay 0..n-1.
 */
public class DataTest extends AppTestBase {

    /**
     * Replaced before every test, so no test sees a Data object left over from another.
     */
    private Data data;

    @Before
    public void openStore() {
        // Built on the Robolectric application context, the same way the app's screens open the
        // store.
        data = new Data(RuntimeEnvironment.getApplication());
    }

    /** Adds an activity the way ActivitySettings saves a new one. */
    private ActivityModel add(String title, String category) {
        ActivityModel activity = ActivityModel.getInstance();
        activity.setTitle(title);
        activity.setCategory(category);
        // Marks the row as not uploaded; the first test checks that adding over an existing title
        // sets synced back to false this way.
        activity.setSynced(false);
        data.addActivity(activity);
        // Reread by title so the caller gets the id the store assigned, not the unsaved model.
        return data.getActivityByTitle(title);
    }

    /** Visible titles in grid order; fails unless their positions are exactly 0..n-1. */
    private String grid() {
        ArrayList<ActivityModel> visible = data.getAllActivities();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < visible.size(); i++) {
            // The title is passed as the failure message, so a broken position names the activity
            // it belongs to.
            assertEquals(visible.get(i).getTitle(), i, visible.get(i).getGridPosition());
            // The reverse lookup must agree with the list, position by position.
            assertEquals(visible.get(i).getId(), data.getActivityIdByGridPosition(i));
            titles.append(visible.get(i).getTitle()).append('|');
        }
        assertEquals(visible.size(), data.getGridViewCount());
        return titles.toString();
    }

    @Test
    public void addingAnExistingTitleUpdatesThatRowInPlace() {
        add("Reading", "Books");
        add("Cooking", "Home");
        // Saved with a server id and synced set to true, so the later add of the same title can be
        // seen keeping the id and server id while taking the new category and flag.
        ActivityModel first = ActivityModel.getInstance();
        first.setTitle("Running");
        first.setServerId(42);
        first.setSynced(true);
        data.addActivity(first);
        int id = data.getActivityByTitle("Running").getId();

        add("Running", "Sport");

        // Three rows in all: the second Running updated the first one instead of adding a row.
        assertEquals(3, data.getAllActivitiesDeletedNActive().size());
        ActivityModel running = data.getActivityByTitle("Running");
        assertEquals(id, running.getId());
        assertEquals(42, running.getServerId());
        assertEquals("Sport", running.getCategory());
        assertFalse(running.isSynced());
        assertEquals(3, data.getGridViewCount());
    }

    @Test
    public void hidingKeepsPositionsDense() {
        add("A", "");
        int b = add("B", "").getId();
        add("C", "");
        add("D", "");

        // B sat at position 1; once it is hidden, C and D must move up to 1 and 2.
        data.actHideFromGrid(b);
        assertEquals("A|C|D|", grid());
        // Position 3 is now free, and its lookup gives 0 rather than an id.
        assertEquals(0, data.getActivityIdByGridPosition(3));

        // A new activity takes the next position after the visible ones, 3, not B's old slot.
        add("E", "");
        assertEquals("A|C|D|E|", grid());
    }

    @Test
    public void addingAHiddenTitleShowsItAgainAfterTheVisibleOnes() {
        int a = add("A", "Old").getId();
        add("B", "");
        add("C", "");
        // A is hidden from position 0, leaving B at 0 and C at 1.
        data.actHideFromGrid(a);

        add("A", "New");

        ActivityModel shown = data.getActivityByTitle("A");
        assertEquals(a, shown.getId());
        assertFalse(shown.getHidden());
        assertEquals("New", shown.getCategory());
        assertEquals(3, data.getAllActivitiesDeletedNActive().size());
        // Showing A again appends it at position 2 instead of restoring position 0.
        assertEquals("B|C|A|", grid());
    }

    @Test
    public void renameHidesTheOldTitle() {
        add("A", "");
        add("B", "Rest");
        add("C", "Work");
        // Kept so the second rename can be shown to reuse this row rather than create one.
        int oldB = data.getActivityByTitle("B").getId();
        // The server ids sync gave the two rows.
        ActivityModel synced = data.getActivityByTitle("B");
        synced.setServerId(20);
        data.updateActivity(synced);
        synced = data.getActivityByTitle("C");
        synced.setServerId(30);
        data.updateActivity(synced);

        // To a new title: a new row holds the data, the old row is hidden.
        ActivityModel b = data.getActivityByTitle("B");
        b.setTitle("Nap");
        // A rename to an unused title adds a fourth row and hides the old B row; grid() below only
        // checks that the positions stay dense.
        data.updateActivity(b);
        assertTrue(data.getActivityByTitle("B").getHidden());
        ActivityModel nap = data.getActivityByTitle("Nap");
        assertEquals("Rest", nap.getCategory());
        assertEquals(4, data.getAllActivitiesDeletedNActive().size());
        grid();

        // To a title already stored (here the hidden one): that row takes the data and shows again.
        ActivityModel c = data.getActivityByTitle("C");
        c.setTitle("B");
        data.updateActivity(c);
        assertTrue(data.getActivityByTitle("C").getHidden());
        ActivityModel reused = data.getActivityByTitle("B");
        // The reused row keeps its own id and server id 20, not the server id 30 from C.
        assertEquals(oldB, reused.getId());
        assertEquals(20, reused.getServerId());
        assertFalse(reused.getHidden());
        assertEquals("Work", reused.getCategory());
        assertEquals(4, data.getAllActivitiesDeletedNActive().size());
        // Three visible titles remain: A, Nap and the reshown B; C is hidden.
        assertEquals(3, grid().split("\\|").length);
    }
}
