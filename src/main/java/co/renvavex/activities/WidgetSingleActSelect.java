package co.renvavex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.Toast;

import co.renvavex.R;
import co.renvavex.adapter.CalendarChooseActAdapter;
import co.renvavex.data.ActivityModel;
import co.renvavex.data.TimerSession;
import co.renvavex.data.source.Data;
import co.renvavex.fragment.CalendarFragment;
import co.renvavex.fragment.ClockFragment;
import co.renvavex.service.TimerService;

import java.util.ArrayList;

/**
 * Opened by WidgetSelectorHelper. Shows every activity in a grid; a chosen one gets a timer
 * started as a tap on the clock grid starts it, and the screen closes.
 */
public class WidgetSingleActSelect extends AppCompatActivity implements CalendarChooseActAdapter.CalendarActivityInterface {

    private Data data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_single_act_select);

        data = new Data(getApplicationContext());

        // Same grid as TimerEvent's: the adapter lists every activity, and a tap calls back into
        // setChosenItem.
        ArrayList<ActivityModel> actModels = data.getAllActivities();
        CalendarChooseActAdapter adapter = new CalendarChooseActAdapter(this, actModels);
        GridView grid = (GridView) findViewById(R.id.activity_grid_view);
        grid.setAdapter(adapter);
    }

    /**
     * ClockFragment keeps its grid tap to itself, so its steps are repeated here, with the running
     * timers read from the store instead of the fragment's list.
     */
    @Override
    public void setChosenItem(ActivityModel act) {
        ArrayList<TimerSession> timers = data.getAllRunningTimerSessions();
        // At most three timers run at once.
        if (timers.size() > 2) {
            Toast.makeText(getApplicationContext(), "3 timers is max", Toast.LENGTH_SHORT).show();
            return;
        }
        // When only one timer may run, every current timer is stopped and saved first.
        if (!data.isMultipleTimersAllowed()) {
            for (TimerSession t : timers) {
                t.stop(data);
                data.updateTimerSession(t);
            }
        }

        TimerSession newTimer = new TimerSession();
        newTimer.setSelectedActivity(data.getActivityByTitle(act.getTitle()));
        newTimer.setTitle(act.getTitle());
        newTimer.setKind(TimerSession.KIND_ACTIVITY);
        newTimer.setStatus(TimerSession.TIMER_IS_RUNNING);
        // Stored first, so the id is set on the object before play() is called on it.
        newTimer.setId(data.addTimerSession(newTimer));
        newTimer.play(data);
        startService(new Intent(this, TimerService.class));

        Intent updateIntent = new Intent();

        //Update clock fragment
        updateIntent.setAction(ClockFragment.CLOCK_UPDATE);
        sendBroadcast(updateIntent);

        //Send update info to server
        updateIntent.setAction(TimerService.SERVER_UPDATE);
        sendBroadcast(updateIntent);

        //Update calendar
        updateIntent.setAction(CalendarFragment.CALENDAR_UPDATE);
        sendBroadcast(updateIntent);

        finish();
    }
}
