/*
 * Checks the duration texts from Utils and the local/UTC shifts that event times go through. The
 * zone test changes the JVM's default TimeZone on each loop pass, so the @After method sets back
 * the zone captured when the test instance was built.
 */
package co.renvavex.util;

import android.content.Context;

import org.junit.After;
import org.junit.Test;

import co.renvavex.AppTestBase;
import co.renvavex.TouchTimeApplication;
import co.renvavex.data.EventModel;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * The time words the screens show durations with, and the local / UTC conversion events are
 * stored through.
 */
public class UtilsTest extends AppTestBase {

    /**
     * Read when JUnit creates the test instance, which happens before any test body changes the
     * default zone.
     */
    private final TimeZone hostZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(hostZone);
    }

    private static long time(int days, int hours, int minutes, int seconds) {
        return TimeUnit.DAYS.toMillis(days) + TimeUnit.HOURS.toMillis(hours)
                + TimeUnit.MINUTES.toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds);
    }

    @Test
    public void timeInWordsNamesEachNonZeroUnitAndSecondsOnlyAlone() {
        Context context = TouchTimeApplication.getContext();
        // Under one second no unit is non-zero, so the text is empty; 999 ms gives the same as 0.
        assertEquals("", Utils.getTimeInWords(0, context));
        assertEquals("", Utils.getTimeInWords(999, context));
        assertEquals("45 sec ", Utils.getTimeInWords(time(0, 0, 0, 45), context));
        // 1 min 59 s shows only "1 min ": seconds appear only when no larger unit is present, and
        // they are cut off, not rounded.
        assertEquals("1 min ", Utils.getTimeInWords(time(0, 0, 1, 59), context));
        assertEquals("2 hr ", Utils.getTimeInWords(time(0, 2, 0, 30), context));
        // The zero hours are skipped between days and minutes, and the 4 seconds are dropped.
        assertEquals("1 days 3 min ", Utils.getTimeInWords(time(1, 0, 3, 4), context));
        assertEquals("2 days 23 hr 59 min ", Utils.getTimeInWords(time(2, 23, 59, 59), context));
    }

    @Test
    public void clockTimeIsZeroPaddedAndHoursPassADay() {
        assertEquals("00:00:00", Utils.getTimeInWords(999));
        assertEquals("01:02:03", Utils.getTimeInWords(time(0, 1, 2, 3)));
        // The extra 999 ms is cut off, so the clock stays at 10:59:59.
        assertEquals("10:59:59", Utils.getTimeInWords(time(0, 10, 59, 59) + 999));
        // Hours do not wrap into days: 1 day and 3 hours reads as 27 hours.
        assertEquals("27:00:00", Utils.getTimeInWords(time(1, 3, 0, 0)));
    }

    @Test
    public void sixFractionDigitsAreReadAsMicroseconds() {
        // ".123456" is read as 123456 microseconds, which is 123 ms once the part below a
        // millisecond is dropped.
        assertEquals(Utils.convertStrDateToMillsENG("2024-03-05T09:00:00", false) + 123,
                Utils.convertStrDate06ToMillsENG("2024-03-05T09:00:00.123456", false));
    }

    @Test
    public void localAndUtcShiftByTheZoneOffsetAndRoundTrip() {
        long instant = 1709629200123L; // 2024-03-05 09:00:00.123 UTC
        for (String zone : new String[]{"GMT+05:30", "GMT-08:00", "Europe/Berlin"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(zone));
            // For GMT+05:30 this is 19800000 ms. For Europe/Berlin in early March it is one hour,
            // and getOffset takes the offset in force at that instant.
            long offset = TimeZone.getDefault().getOffset(instant);
            assertEquals(zone, instant - offset, Utils.convertMillsFromLocalToUTC(instant));
            assertEquals(zone, instant + offset, Utils.convertMillsFromUTCToLocal(instant));

            // Events store UTC and show local: what is set is what is read, to the millisecond.
            EventModel event = EventModel.getInstance();
            event.setLocalStartTime(instant);
            assertEquals(zone, instant - offset, event.getStartTimeUTC());
            assertEquals(zone, instant, event.getLocalStartTime());
        }
    }
}
