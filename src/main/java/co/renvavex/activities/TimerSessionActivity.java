/*
 * Screen for editing one timer session, loaded by the id in the launching intent. It shows the
 * session's activity, comment, running switch, editable start and end times, and its recorded
 * intervals. The running switch and the date and time pickers change only the in-memory session
 * and the two local calendars; nothing is written until save or delete. On save, the status the
 * session had when the screen opened is compared with its current status to decide whether to
 * close the running event, insert a new one or move the running event's start. It then persists
 * the session, sends update broadcasts and finishes with RESULT_OK, while interval rows open
 * TimerEvent and its return reloads the list.
 */
package co.renvavex.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import co.renvavex.R;
import co.renvavex.adapter.CalendarChooseActAdapter;
import co.renvavex.data.ActivityModel;
import co.renvavex.data.EventModel;
import co.renvavex.data.TimerSession;
import co.renvavex.data.source.Data;
import co.renvavex.fragment.CalendarFragment;
import co.renvavex.fragment.ClockFragment;
import co.renvavex.service.TimerService;
import co.renvavex.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also receives the activity picked in the grid through setChosenItem, the adapter's callback.
 */
public class TimerSessionActivity extends AppCompatActivity implements View.OnClickListener, CalendarChooseActAdapter.CalendarActivityInterface {


    /**
     * Session being edited; onCreate closes the screen if it cannot be loaded, so every later
     * method relies on it being set.
     */
    TimerSession timerSession;
    Data data;
    /**
     * Request code used when an interval row opens TimerEvent; onActivityResult does not check it
     * and refreshes on any return.
     */
    public static int TIMER_SESSION_ACTIVITY_ID = 41275;
    /**
     * Start and end shown on screen and changed by the pickers and the switch; they reach the
     * stored events only on save.
     */
    private Calendar startTimeLocal;
    private Calendar endTimeLocal;
    // Session status: 0 deleted, 1 finished, 2 running
    private int initTimerState = 2;
    /**
     * Set by onClick just before a picker opens, it tells the shared picker listeners whether to
     * write into startTimeLocal (true) or endTimeLocal (false).
     */
    private boolean startClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_session);

        startTimeLocal = Calendar.getInstance();
        endTimeLocal = Calendar.getInstance();

        // A missing extra comes back as 0, which is treated as no session, so the screen closes as
        // cancelled.
        int id = getIntent().getIntExtra("timer_session_id", 0);
        if (id == 0) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return;
        }

        data = new Data(getApplicationContext());

        timerSession = data.getTimerSession(id);

        // An id with no stored session closes the screen the same way.
        if (timerSession == null) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        // Kept unchanged while the screen is open, so save can compare the starting status with
        // whatever the switch has set since.
        initTimerState = timerSession.getStatus();

        // A finished session shows neither time row, because nothing can be edited until the
        // switch is turned on; otherwise only the start row stays, so a running event's start can
        // be moved.
        if (timerSession.getStatus() == 1) {
            startTimeLocal.setTimeInMillis(System.currentTimeMillis());
            endTimeLocal.setTimeInMillis(startTimeLocal.getTimeInMillis());
            hideStartTimeDate(true);
            hideEndTimeDate(true);
        } else {
            hideEndTimeDate(true);
            if (timerSession.getRunningEvent() != null) {
                startTimeLocal.setTimeInMillis(timerSession.getRunningEvent().getLocalStartTime());
            }
        }


        // These read timerSession and data, so they run only after both are loaded.
        initActivityGrid();
        initIntervalsList();
        initViews();
    }

    public void hideStartTimeDate(boolean hide) {
        if (hide) {
            findViewById(R.id.start_date).setVisibility(View.GONE);
            findViewById(R.id.start_time).setVisibility(View.GONE);
        } else {
            findViewById(R.id.start_date).setVisibility(View.VISIBLE);
            findViewById(R.id.start_time).setVisibility(View.VISIBLE);
        }
    }

    public void hideEndTimeDate(boolean hide) {
        if (hide) {
            findViewById(R.id.end_date).setVisibility(View.GONE);
            findViewById(R.id.end_time).setVisibility(View.GONE);
        } else {
            findViewById(R.id.end_date).setVisibility(View.VISIBLE);
            findViewById(R.id.end_time).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the chooser grid with every stored activity; a tap comes back through setChosenItem.
     */
    public void initActivityGrid() {

        ArrayList<ActivityModel> activityModels = data.getAllActivities();

        CalendarChooseActAdapter adapter = new CalendarChooseActAdapter(this, activityModels);

        GridView gridView = (GridView) findViewById(R.id.activity_grid_view);
        gridView.setAdapter(adapter);
    }


    /**
     * Builds a fresh adapter over the session's current event list; onActivityResult calls this
     * again after reloading events, which is how the list refreshes.
     */
    public void initIntervalsList() {

        ListView intervelList = (ListView) findViewById(R.id.intervals_list);
        IntervalListAdapter intervalListAdapter = new IntervalListAdapter();

        intervelList.setAdapter(intervalListAdapter);
    }

    public void initViews() {
        findViewById(R.id.close_event).setOnClickListener(this);
        findViewById(R.id.delete_event).setOnClickListener(this);
        findViewById(R.id.save_event).setOnClickListener(this);

        ((ImageView) findViewById(R.id.selected_icon)).setImageResource(
                Utils.getImgScr(timerSession.getImageName(), getApplicationContext()));
        ((ImageView) findViewById(R.id.selected_icon)).setColorFilter(
                Color.parseColor(timerSession.getColorCode()));
        ((TextView) findViewById(R.id.selected_title)).setText(timerSession.getTitle());
        ((EditText) findViewById(R.id.edit_comment_text)).setText(timerSession.getComment());

        // The switch is checked before its listener is attached below, so this initial state does
        // not trigger the listener's status changes.
        if (timerSession.getStatus() == 2) {
            ((Switch) findViewById(R.id.running_check_switch)).setChecked(true);
            // A running session starts from its running event's start and ends now; any other
            // status starts both times at now.
            startTimeLocal.setTimeInMillis(timerSession.getRunningEvent().getLocalStartTime());
            endTimeLocal.setTimeInMillis(System.currentTimeMillis());

        } else {
            startTimeLocal.setTimeInMillis(System.currentTimeMillis());
            endTimeLocal.setTimeInMillis(System.currentTimeMillis());
        }

        // The interval header is hidden when the session has no recorded events.
        if (timerSession.getEventModels().size() < 1) {
            findViewById(R.id.interval_text_view).setVisibility(View.GONE);
        } else {
            findViewById(R.id.interval_text_view).setVisibility(View.VISIBLE);
        }

        displayDate();
        findViewById(R.id.start_date).setOnClickListener(this);
        findViewById(R.id.start_time).setOnClickListener(this);
        findViewById(R.id.end_date).setOnClickListener(this);
        findViewById(R.id.end_time).setOnClickListener(this);
        findViewById(R.id.select_activity_holder).setOnClickListener(this);

        ((Switch) findViewById(R.id.running_check_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on marks the session running; the start is reset to now only if the
                // session was not running when the screen opened, so an existing running start is
                // kept.
                if (isChecked) {
                    hideEndTimeDate(true);
                    hideStartTimeDate(false);

                    timerSession.setStatus(2);

                    if (initTimerState != 2) {
                        startTimeLocal.setTimeInMillis(System.currentTimeMillis());
                        displayDate();
                    }
                } else {
                    // Turning off marks it finished: a session that was finished to begin with
                    // returns to its opening layout, while a running one shows both rows with the
                    // end set to now, ready to be saved as the stop time.
                    timerSession.setStatus(1);
                    if (initTimerState == 1) {
                        hideStartTimeDate(true);
                        hideEndTimeDate(true);
                    } else {
                        hideStartTimeDate(false);
                        hideEndTimeDate(false);
                        endTimeLocal.setTimeInMillis(System.currentTimeMillis());
                        displayDate();
                    }

                }
            }
        });
    }

    /**
     * Writes both calendars into the four date and time labels; called after every picker or
     * switch change that moves a time.
     */
    public void displayDate() {

        SimpleDateFormat formatOut = new SimpleDateFormat("EEE, dd MMM yyyy");
        ((TextView) findViewById(R.id.start_date)).setText(formatOut.format(startTimeLocal.getTime()));
        ((TextView) findViewById(R.id.end_date)).setText(formatOut.format(endTimeLocal.getTime()));


        // 12-hour clock with an AM/PM marker, so 14:05 shows as 02:05 PM.
        formatOut = new SimpleDateFormat("hh:mm aa");

        ((TextView) findViewById(R.id.start_time)).setText(formatOut.format(startTimeLocal.getTime()));
        ((TextView) findViewById(R.id.end_time)).setText(formatOut.format(endTimeLocal.getTime()));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_event:
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
                break;
            case R.id.end_date:
                // startClicked must be set before the dialog opens, because both picker listeners
                // read it only when the user confirms.
                startClicked = false;
                showDatePicker(endTimeLocal);
                break;
            case R.id.end_time:
                startClicked = false;
                showTimePicker(endTimeLocal);
                break;
            case R.id.start_date:
                startClicked = true;
                showDatePicker(startTimeLocal);
                break;
            case R.id.start_time:
                startClicked = true;
                showTimePicker(startTimeLocal);
                break;
            case R.id.select_activity_holder:

                // Toggles the activity grid and flips the arrow to match its new state.
                if (findViewById(R.id.grid_container).getVisibility() == View.VISIBLE) {
                    ((ImageView) findViewById(R.id.selector_pointer)).setImageResource(R.drawable.down_arrow);
                    findViewById(R.id.grid_container).setVisibility(View.GONE);
                } else {
                    ((ImageView) findViewById(R.id.selector_pointer)).setImageResource(R.drawable.up_arrow);
                    findViewById(R.id.grid_container).setVisibility(View.VISIBLE);
                }

                break;
            case R.id.delete_event:
                String message = "Delete this event?";
                // The prompt mentions intervals only when the session has recorded events.
                if (timerSession.getEventModels().size() > 0) {
                    message = "Delete this event and all intervals in this session?";
                }


                new AlertDialog.Builder(this)
                        .setTitle("Delete")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Events are removed first, then the session is marked deleted and
                                // saved, and the caller gets RESULT_OK.
                                timerSession.deleteTheTimeSessionEvents(data);
                                timerSession.setStatus(0);
                                data.updateTimerSession(timerSession);

                                Intent intent = new Intent();

                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        })

                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();

                break;
            case R.id.save_event:


                // Running at open and switched off: the running event is closed with the chosen
                // times. A start after the end shows a message and returns before anything is
                // written, leaving the screen open for correction.
                if (initTimerState == 2 && timerSession.getStatus() == 1) {
                    /*
                    Setting final time of the the event when we stop timing
                     */
                    if (startTimeLocal.getTimeInMillis() > endTimeLocal.getTimeInMillis()) {
                        Toast.makeText(getApplicationContext(), "Set start before finish", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (timerSession.getRunningEvent() != null) {

                        // Both times come from the local calendars, so a start edited in the same
                        // visit is saved along with the end.
                        timerSession.getRunningEvent().setLocalStartTime(startTimeLocal.getTimeInMillis());
                        timerSession.getRunningEvent().setLocalEndTime(endTimeLocal.getTimeInMillis());
                        timerSession.getRunningEvent().setDeletedInt(0);
                        timerSession.getRunningEvent().setSyncedInt(0);
                        data.updateEvent(timerSession.getRunningEvent());
                        timerSession.setStatus(1);
                    }
                } else if (initTimerState == 1 && timerSession.getStatus() == 2) {
                    /**
                     * Starting a new event when we activate the running switch
                     */
                    EventModel newEvent = EventModel.getInstance();
                    // Finished at open and switched on: a new event begins at the chosen start
                    // with its end equal to its start, is tied to this session by id, and takes
                    // its category and productivity rating from the selected activity.
                    newEvent.setTitle(timerSession.getTitle());
                    newEvent.setLocalStartTime(startTimeLocal.getTimeInMillis());
                    newEvent.setLocalEndTime(startTimeLocal.getTimeInMillis());
                    newEvent.setImageName(timerSession.getImageName());
                    newEvent.setDeletedInt(1);
                    newEvent.setSyncedInt(1);
                    newEvent.setTimerSessionId(timerSession.getId());
                    newEvent.setCategory(timerSession.getSelectedActivity().getCategory());
                    newEvent.setProductivityRating(timerSession.getSelectedActivity().getProductivityRating());

                    data.insertEvent(newEvent);
                }
                // Still running: the running event changes only when the chosen start differs from
                // the stored one. A start later than now shows a message and returns before any
                // write; otherwise start and end are both set to the new start.
                if (initTimerState == 2 && timerSession.getStatus() == 2) {
                    /*
                    Updating the Start time when this event is running
                    Changing the initial time
                     */
                    if (startTimeLocal.getTimeInMillis() == timerSession.getRunningEvent().getLocalStartTime()) {
                        // start time has not been changed
                    } else {
                        if (startTimeLocal.getTimeInMillis() > System.currentTimeMillis()) {
                            Toast.makeText(getApplicationContext(), "Set start time before the current time", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        timerSession.getRunningEvent().setLocalStartTime(startTimeLocal.getTimeInMillis());
                        timerSession.getRunningEvent().setLocalEndTime(startTimeLocal.getTimeInMillis());
                        timerSession.getRunningEvent().setDeleted(true);
                        timerSession.getRunningEvent().setSynced(true);
                        data.updateEvent(timerSession.getRunningEvent());
                    }
                }

                // Comment and activity changes are applied on every save path, after the event
                // changes above and before the session itself is written.
                timerSession.setComment(data, ((EditText) findViewById(R.id.edit_comment_text)).getText().toString());
                timerSession.updateEventsToSelectedActivity(data);

                /*
                Saving timer sesion changes
                 */
                data.updateTimerSession(timerSession);


                /**
                 * Sending the update broadcasts
                 */


                Intent intent = new Intent();
                // One intent is reused; each sendBroadcast goes out with the action set just
                // before it, so three different actions are announced in turn.
                intent.setAction(TimerService.SERVER_UPDATE); // The filter's action
                sendBroadcast(intent);

                intent.setAction(ClockFragment.CLOCK_UPDATE);
                sendBroadcast(intent);

                intent.setAction(CalendarFragment.CALENDAR_UPDATE);
                sendBroadcast(intent);
                /*
                Finishing the screen
                 */
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                break;
        }
    }

    class mTimePickerListener implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // Setting the start also moves the end to one hour later on the end's own
            // date: picking 23:30 sets the end hour to 23, adding an hour rolls it to 00 on the
            // following day, then the minute becomes 30. Seconds are zeroed in both.
            if (startClicked) {

                startTimeLocal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                startTimeLocal.set(Calendar.MINUTE, minute);
                startTimeLocal.set(Calendar.SECOND, 0);
                startTimeLocal.set(Calendar.MILLISECOND, 0);
                endTimeLocal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                endTimeLocal.add(Calendar.HOUR_OF_DAY, 1);
                endTimeLocal.set(Calendar.MINUTE, minute);
                endTimeLocal.set(Calendar.SECOND, 0);
                endTimeLocal.set(Calendar.MILLISECOND, 0);

            } else {


                // Setting the end changes only the end; its order against the start is checked
                // only when a running session is stopped on save.
                endTimeLocal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                endTimeLocal.set(Calendar.MINUTE, minute);
                endTimeLocal.set(Calendar.SECOND, 0);
                endTimeLocal.set(Calendar.MILLISECOND, 0);

            }
            displayDate();
        }
    }

    class mDatePickerListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {

            if (startClicked) {

                // set(year, month, day) keeps the hour and minute already chosen; the month is
                // 0-based in both the picker and Calendar. Unlike the time picker, a new start
                // date does not move the end.
                startTimeLocal.set(year, monthOfYear, dayOfMonth);

            } else {


                endTimeLocal.set(year, monthOfYear, dayOfMonth);

            }
            displayDate();
        }
    }

    /**
     * Opens on the day of the given calendar; the listener chooses which calendar to change from
     * startClicked, not from this argument.
     */
    public void showDatePicker(Calendar date) {
        new DatePickerDialog(this, new mDatePickerListener(), date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void showTimePicker(Calendar date) {
        // false shows a 12-hour picker, matching the hh:mm aa labels.
        new TimePickerDialog(this, new mTimePickerListener(), date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), false).show();
    }

    /**
     * Shows the session's events as interval rows, reading timerSession.getEventModels() on every
     * call so count, items and rows always follow the list currently set on the session.
     */
    class IntervalListAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public IntervalListAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return timerSession.getEventModels().size();
        }

        @Override
        public Object getItem(int i) {
            return timerSession.getEventModels().get(i);
        }

        @Override
        public long getItemId(int i) {
            return timerSession.getEventModels().get(i).getId();
        }


        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            View rowView;
            // Reuses the row view when the list passes one in and inflates a new row only when it
            // does not.
            if (view == null)
                rowView = inflater.inflate(R.layout.timer_intervals_item, null);
            else
                rowView = view;

            TextView timeStart = ((TextView) rowView.findViewById(R.id.interval_date));
            timeStart.setText(timerSession.getEventModels().get(position).getLocalStartEndDates());

            TextView time = ((TextView) rowView.findViewById(R.id.interval_time));
            time.setText(timerSession.getEventModels().get(position).getLocalStartEndTime());

            TextView timeTottal = ((TextView) rowView.findViewById(R.id.interval_totat));
            // Total duration of the interval in words, from its length in milliseconds.
            timeTottal.setText(Utils.getTimeInWords(timerSession.getEventModels().get(position).getTotalTimeMillis(), getApplicationContext()));

            // Tapping a row opens TimerEvent for that event's id; its return is handled in
            // onActivityResult.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), TimerEvent.class);
                    intent.putExtra("event_id", timerSession.getEventModels().get(position).getId());
                    startActivityForResult(intent, TIMER_SESSION_ACTIVITY_ID);
                }
            });

            return rowView;

        }
    }

    /**
     * Called by the grid adapter when an activity is tapped: stores it on the session, collapses
     * the grid and redraws the header from the session's icon, colour and title. Nothing is
     * written until save.
     */
    @Override
    public void setChosenItem(ActivityModel activityModel) {
        timerSession.setSelectedActivity(activityModel);
        ((ImageView) findViewById(R.id.selector_pointer)).setImageResource(R.drawable.down_arrow);
        findViewById(R.id.grid_container).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.selected_icon)).setImageResource(Utils.getImgScr(timerSession.getImageName(), getApplicationContext()));
        ((ImageView) findViewById(R.id.selected_icon)).setColorFilter(Color.parseColor(timerSession.getColorCode()));
        ((TextView) findViewById(R.id.selected_title)).setText(timerSession.getTitle());
    }

    /*
    It is called when the TimerEvent screen returns
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads the session's events from storage whatever result TimerEvent returned, then
        // rebuilds the list adapter over them.
        timerSession.setEventModels(this.data.getTimerSessionById(timerSession.getId()));
        initIntervalsList();

        if (timerSession.getEventModels().size() < 1) {
            findViewById(R.id.interval_text_view).setVisibility(View.GONE);
        } else {
            findViewById(R.id.interval_text_view).setVisibility(View.VISIBLE);
        }

        // If the edit left the session with no intervals and no running event, the screen closes
        // with RESULT_OK since there is nothing left to show.
        if (timerSession.getEventModels().size() < 1 && timerSession.getRunningEvent() == null) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }
}
