package co.renvavex.profile;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.TimeZone;

import co.renvavex.AppTestBase;
import co.renvavex.R;
import co.renvavex.data.source.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: the settings screen stores both checkboxes through Data and exports the events as CSV
 * text through the share sheet.
 */
public class SettingsActivityTest extends AppTestBase {

    private final TimeZone hostZone = TimeZone.getDefault();

    /** A zone away from UTC, so local and UTC times differ. */
    @Before
    public void useZoneAwayFromUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(hostZone);
    }

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void checkboxesAreStoredAndShownAgain() {
        SettingsActivity settings = open();
        CheckBox multiple = settings.findViewById(R.id.multiple_timers);
        CheckBox alert = settings.findViewById(R.id.inactivity_alert);
        // Defaults: several timers allowed, no inactivity alert.
        assertTrue(multiple.isChecked());
        assertFalse(alert.isChecked());

        multiple.performClick();
        alert.performClick();

        Data data = new Data(settings.getApplicationContext());
        assertFalse(data.isMultipleTimersAllowed());
        assertTrue(data.isInactiveAlertEnables());

        SettingsActivity again = open();
        assertFalse(((CheckBox) again.findViewById(R.id.multiple_timers)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.inactivity_alert)).isChecked());
    }

    @Test
    public void exportSharesTheEventsAsCsvText() {
        SettingsActivity settings = open();
        Data data = new Data(settings.getApplicationContext());
        data.insertEvent(event("Sleeping", at(3, 23, 0), at(4, 6, 0)));
        data.insertEvent(event("Working, \"deep\"", at(4, 9, 0), at(4, 10, 30)));

        settings.findViewById(R.id.export_data).performClick();

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Newest first, one row per event, each field followed by a comma; a title with a comma
        // or a quote is quoted.
        assertEquals("Activity,Start,End,Total,\n"
                        + "\"Working, \"\"deep\"\"\",2020-03-04 09:00:00,2020-03-04 10:30:00,1 hr 30 min ,\n"
                        + "Sleeping,2020-03-03 23:00:00,2020-03-04 06:00:00,7 hr ,\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Local time on a March 2020 day, away from any daylight-saving change. */
    private static long at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2020, Calendar.MARCH, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }
}
