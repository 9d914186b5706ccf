package co.renvavex.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import co.renvavex.AppTestBase;
import co.renvavex.MainActivity;
import co.renvavex.R;
import co.renvavex.TouchTimeApplication;
import co.renvavex.data.ActivityModel;
import co.renvavex.data.source.Data;
import co.renvavex.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: the clock grid's add cell opens ActivitySettings, which saves a new activity with its
 * icon, colour, rating, comment type and category, and refuses a blank title.
 */
public class ActivitySettingsTest extends AppTestBase {

    private Data data;

    @Before
    public void setUp() {
        // The icon list loads in an AsyncTask: run its background part at once, on the caller.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        data = new Data(TouchTimeApplication.getContext());
    }

    @Test
    public void savesNewActivityFromTheClockGrid() {
        MainActivity main = openMain();
        GridLayout clockGrid = main.findViewById(R.id.grid_view);
        // Three seeded activities and the add cell last.
        assertEquals(4, clockGrid.getChildCount());
        clockGrid.getChildAt(3).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySettings.class.getName(), intent.getComponent().getClassName());

        ActivitySettings screen = Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
        idle();

        // Icon: open the grid and tap the fourth icon (bed_man_sleeping_icon in json_images).
        screen.findViewById(R.id.image_choose_header).performClick();
        GridView icons = screen.findViewById(R.id.grid_icon_chooser);
        assertEquals(View.VISIBLE, icons.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_bar).getVisibility());
        icons.getAdapter().getView(3, null, icons).performClick();
        assertEquals(View.GONE, icons.getVisibility());

        // Colour: a tap on the chosen icon opens its colours; take the eleventh.
        screen.findViewById(R.id.selected_icon).performClick();
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.color_choice_cont).getVisibility());
        GridView colours = screen.findViewById(R.id.colorGridView);
        colours.getAdapter().getView(10, null, colours).performClick();
        idle();

        // Rating 4 of 5.
        screen.findViewById(R.id.prod_star_4).performClick();
        assertEquals("Productive", ((TextView) screen.findViewById(R.id.rating_level_text)).getText().toString());

        // Comment prompt "On Finish".
        Spinner commentOptions = screen.findViewById(R.id.comment_options);
        commentOptions.setSelection(2);
        idle();

        // Category, confirmed with its OK button.
        screen.findViewById(R.id.add_category_link).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.category_input_holder).getVisibility());
        ((EditText) screen.findViewById(R.id.category_text_input)).setText("Books");
        screen.findViewById(R.id.save_category).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.display_category_holder).getVisibility());
        assertEquals("Books", ((TextView) screen.findViewById(R.id.selected_category_text)).getText().toString());

        ((EditText) screen.findViewById(R.id.selected_title)).setText("  Reading ");
        screen.findViewById(R.id.save_btn).performClick();
        idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ActivityModel saved = data.getActivityByTitle("Reading");
        assertEquals("bed_man_sleeping_icon", saved.getImageName());
        assertEquals(Utils.IMAGE_COLOR_CODES[10], saved.getColorCode());
        assertEquals(4, saved.getProductivityRating());
        assertEquals(2, saved.getCommentType());
        assertEquals("Books", saved.getCategory());
        // The clock grid shows it after the seeded three, before the add cell.
        assertEquals(5, clockGrid.getChildCount());
        assertEquals("Reading", ((TextView) clockGrid.getChildAt(3).findViewById(R.id.act_title)).getText().toString());
    }

    @Test
    public void refusesBlankTitle() {
        ActivitySettings screen = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        idle();

        ((EditText) screen.findViewById(R.id.selected_title)).setText("   ");
        screen.findViewById(R.id.save_btn).performClick();
        idle();

        assertEquals("Enter title", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(data.getAllActivitiesDeletedNActive().isEmpty());
    }
}
