package co.renvavex.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;

import co.renvavex.AppTestBase;
import co.renvavex.MainActivity;
import co.renvavex.R;
import co.renvavex.activities.TimerEvent;
import co.renvavex.data.EventModel;
import co.renvavex.data.source.Data;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20: a history row shows an event's title, times and duration, and a tap opens the event in
 * TimerEvent through the calendar fragment.
 */
public class HistoryListAdapterTest extends AppTestBase {

    private static long at(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day, hour, minute, second);
        return cal.getTimeInMillis();
    }

    @Test
    public void rowShowsEventAndOpensIt() {
        // The row's tap goes through CalendarFragment.getInstance(), which MainActivity creates.
        MainActivity main = openMain();
        Data data = main.getData();

        // 26 h 5 min 30 s: hours are not wrapped at a day, and the seconds are dropped.
        int id = data.insertEvent(event("Sleeping", at(2024, Calendar.MARCH, 4, 22, 0, 0),
                at(2024, Calendar.MARCH, 6, 0, 5, 30)));
        ArrayList<EventModel> events = new ArrayList<>();
        events.add(data.getEvent(id));

        HistoryListAdapter adapter = new HistoryListAdapter(main, events);
        View row = adapter.getView(0, null, new FrameLayout(main));

        assertEquals("Sleeping", ((TextView) row.findViewById(R.id.history_title)).getText().toString());
        assertEquals("10:00 PM - 12:05 AM", ((TextView) row.findViewById(R.id.history_times)).getText().toString());
        assertEquals("26:05", ((TextView) row.findViewById(R.id.history_duration)).getText().toString());

        row.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TimerEvent.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra("event_id", -1));
    }
}
