/*
 * Every test class here inherits one starting point: before each test the store's singleton is
 * dropped and media playback gets a stub description. The static helpers then drive screens as a
 * user would, reaching grid cells, picker dialogs and lists by view id, and running idle after
 * each action so posted work finishes before anything is asserted. The factory helpers build
 * ActivityModel and EventModel objects that are not yet stored, leaving the saving to the caller.
 */
package co.renvavex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.github.mikephil.charting.data.PieData;

import co.renvavex.data.ActivityModel;
import co.renvavex.data.EventModel;
import co.renvavex.data.source.local.LocalDataSource;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host set-up for every test: a fresh store (LocalDataSource's static instance would keep the
 * previous test's database) and media info, so TimerService's MediaPlayer for R.raw.alarm exists.
 * Also the small fixtures several tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetHost() {
        ReflectionHelpers.setStaticField(LocalDataSource.class, "INSTANCE", null);
        // The provider ignores the data source it is given and answers every source with the same
        // empty MediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Opens MainActivity (the clock tab) and lets its posted work run. */
    protected static MainActivity openMain() {
        // setup() takes the activity through create, start, resume and becoming visible, so
        // onCreate's seeding and its fragment transaction are done before idle runs the posted
        // work.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The clock grid's cell showing the title. */
    protected static View clockCell(MainActivity activity, String title) {
        GridLayout grid = activity.findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (title.equals(((TextView) cell.findViewById(R.id.act_title)).getText().toString())) {
                return cell;
            }
        }
        // Failing here, instead of returning null, puts the missing title in the failure message.
        throw new AssertionError("no cell " + title);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void pickDate(Activity screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        // The click on the field is expected to open a date picker, and the newest dialog is taken
        // as that picker; any other dialog shown last would fail the cast.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in Calendar, so 0 is January.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the screen's date listener update its fields
        // before the caller reads them.
        idle();
    }

    protected static void pickTime(Activity screen, int field, int hour, int minute) {
        screen.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A statistics list's rows, once laid out, as "title percent". */
    protected static List<String> rows(Activity screen, int listId, int titleId, int percentId) {
        RecyclerView list = screen.findViewById(listId);
        // The list is measured and laid out by hand at 1080 by 4000 pixels so the RecyclerView
        // binds its rows; only rows that fit in those 4000 pixels become children and are listed.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each entry is the title text, one space, then the percent text exactly as the row
            // shows it.
            rows.add(((TextView) row.findViewById(titleId)).getText() + " "
                    + ((TextView) row.findViewById(percentId)).getText());
        }
        return rows;
    }

    /** Today's local midnight. */
    protected static long localMidnight() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Uses the default time zone, like local below, so both agree on which day is today.
        return midnight.getTimeInMillis();
    }

    protected static String local(long millis) {
        // The pattern stops at minutes, so two times that differ only in seconds print the same.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(millis);
    }

    /** A new activity, not yet stored, in one colour. */
    protected static ActivityModel activity(String title, String category, int rating) {
        ActivityModel activity = ActivityModel.getInstance();
        activity.setTitle(title);
        activity.setCategory(category);
        activity.setProductivityRating(rating);
        activity.setColorCode("#3F51B5");
        return activity;
    }

    /** The names a pie chart gives its slices, in slice order. */
    protected static List<String> sliceLabels(View chart) {
        // The chart's PieData is read from its field named data by reflection; getXVals gives the
        // labels in slice order.
        return ((PieData) ReflectionHelpers.getField(chart, "data")).getXVals();
    }

    /** A new event of the given local times, not yet stored. */
    protected static EventModel event(String title, long localStart, long localEnd) {
        EventModel event = EventModel.getInstance();
        event.setTitle(title);
        event.setLocalStartTime(localStart);
        event.setLocalEndTime(localEnd);
        return event;
    }
}
