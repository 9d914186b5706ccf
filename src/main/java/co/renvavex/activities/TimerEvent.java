/*
 * Shows, edits or creates one timed event on a single screen. onCreate uses the "event_id" extra
 * to choose between a new event, whose times come from the "start_time" and "finish_time" extras,
 * and an existing event loaded through Data. It then fills the activity grid and both the view and
 * edit layouts. Every click goes through one onClick switch, and the date and time pickers write
 * back into two shared Calendar fields, with startClicked recording which field a picker targets.
 * Saving stores a normal event, or, when the running switch is on, stores the event marked deleted
 * and synced together with a new TimerSession, sends update broadcasts and finishes with
 * RESULT_OK.
 */
package co.renvavex.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import co.renvavex.util.Logs;
import co.renvavex.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The class is its own click listener and also the grid adapter's callback, so a chosen activity
 * arrives through setChosenItem.
 */
public class TimerEvent extends AppCompatActivity implements View.OnClickListener, CalendarChooseActAdapter.CalendarActivityInterface {

    /**
     * Created in onCreate from the application context, and used for every read and write of
     * events, activities and timer sessions.
     */
    private Data data;
    /**
     * selectedAct is the activity the event is saved under, and previousAct is the one chosen just
     * before it. Save compares the event title with previousAct's title to decide whether to clear
     * the timer session id.
     */
    private ActivityModel selectedAct, previousAct;
    private EventModel selectedEvent;
    /**
     * The start and end date/time clicks set this just before opening a picker, and the picker
     * listeners read it to choose which calendar to change.
     */
    private boolean startClicked;
    /**
     * Both calendars are edited in place by the pickers, and their millis are copied into
     * selectedEvent only on save.
     */
    private Calendar startTimeLocal,endTimeLocal;
    /**
     * Decided once in onCreate. It selects insertEvent over updateEvent on save and edit mode over
     * view mode when the screen opens.
     */
    private boolean eventIsNew = true; //true if new event is being created, false if existing event is being edited

    /**
     * Assigned before onCreate runs, so initViews can read selectedAct and selectedEvent for a new
     * event; onCreate replaces them for an existing one.
     */
    public TimerEvent(){
        eventIsNew = true;
        selectedEvent = EventModel.getInstance();
        selectedAct = ActivityModel.getInstance();
        previousAct = ActivityModel.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_event);

        // -1 is both the default when no id extra is given and the marker for a new event.
        int eventID = getIntent().getIntExtra("event_id",-1);
        if (eventID != -1) {
            eventIsNew = false; //if eventId is not -1, then selected event is not a new event
        }

        // Created before the branch because both paths only set their millis.
        startTimeLocal = Calendar.getInstance();
        endTimeLocal = Calendar.getInstance();

        //Init data
        data = new Data(getApplicationContext());

        if (eventIsNew) {
            //Use old instance of activitymodel. Used for new events
            startTimeLocal.setTimeInMillis(getIntent().getLongExtra("start_time",System.currentTimeMillis()));
            // Each extra falls back to the current time when absent, so a new event with no extras
            // starts and ends at the moment the screen opened.
            endTimeLocal.setTimeInMillis(getIntent().getLongExtra("finish_time",System.currentTimeMillis()));
            Logs.d("fdsjif325", "startTimerInside: " + getIntent().getLongExtra("start_time",System.currentTimeMillis()));
            // Id -1 marks "no activity chosen yet", and the save handler rejects it with "Please
            // select activity".
            selectedAct.setTitle("Select Activity");
            selectedAct.setId(-1);
        }
        else {
            //Get event data. Used for existing events
            selectedEvent = data.getEvent(eventID);

            //Get act data
            selectedAct= data.getActivityByTitle(selectedEvent.getTitle());

            // An event whose title no longer matches any activity still opens, using the model
            // from getInstance as its activity.
            if (selectedAct == null) { //Old activity not found
                selectedAct = ActivityModel.getInstance(); //Default
            }

            // When the activity was found by title, previousAct's title equals the event's title,
            // so saving without a new grid choice keeps the timer session id.
            previousAct=selectedAct;

            //Set calendars to local time
            startTimeLocal.setTimeInMillis(selectedEvent.getLocalStartTime());
            endTimeLocal.setTimeInMillis(selectedEvent.getLocalEndTime());
        }

        // The grid is built first, then the views; initViews reads selectedAct, selectedEvent and
        // both calendars, so all must be set by this point.
        initActivityGrid();
        initViews();
    }

    //Initialize icon grid
    public void initActivityGrid(){

        // The adapter lists every activity, and tapping one calls back into setChosenItem.
        ArrayList<ActivityModel> actModels = data.getAllActivities();
        CalendarChooseActAdapter adapter = new CalendarChooseActAdapter (this, actModels);
        GridView grid = (GridView) findViewById(R.id.activity_grid_view);
        grid.setAdapter(adapter);
    }
    //Set up viewing mode
    public void initViews(){


        //View mode
        showEditMode(eventIsNew);

        //Buttons
        findViewById(R.id.close_event).setOnClickListener(this);
        // Which of these header buttons is actually visible is decided by showEditMode.
        findViewById(R.id.delete_event).setOnClickListener(this);
        findViewById(R.id.edit_event).setOnClickListener(this);
        findViewById(R.id.save_event).setOnClickListener(this);

        ((ImageView)findViewById(R.id.view_logo)).setImageResource(Utils.getImgScr(selectedAct.getImageName(),getApplicationContext()));
        ((ImageView)findViewById(R.id.view_logo)).setColorFilter(Color.parseColor(selectedAct.getColorCode()));
        ((TextView)findViewById(R.id.view_event_title)).setText(selectedAct.getTitle());
        ((TextView)findViewById(R.id.view_event_dates)).setText(selectedEvent.getLocalStartEndDates());
        ((TextView)findViewById(R.id.view_event_times)).setText(selectedEvent.getLocalStartEndTime());
        ((TextView) findViewById(R.id.event_view_total_time)).setText(Utils.getTimeInWords(selectedEvent.getTotalTimeMillis()));

        //Comment
        ((TextView)findViewById(R.id.view_event_note_text)).setText(selectedEvent.getComment());
        // The null check comes first so equals is never called on a null comment; an empty note
        // hides the whole holder in view mode.
        if (selectedEvent.getComment()==null || selectedEvent.getComment().equals("")) {
            findViewById(R.id.view_event_note_holder).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.view_event_note_holder).setVisibility(View.VISIBLE);
        }


        //Select act container
        ((ImageView)findViewById(R.id.selected_icon)).setImageResource(Utils.getImgScr(selectedAct.getImageName(),getApplicationContext()));
        ((ImageView)findViewById(R.id.selected_icon)).setColorFilter(Color.parseColor(selectedAct.getColorCode()));
        ((TextView)findViewById(R.id.selected_title)).setText(selectedAct.getTitle());

        //Comment
        ((EditText)findViewById(R.id.edit_comment_text) ).setText(selectedEvent.getComment());

        //Controls
        displayDate();
        // Each date or time field sets startClicked and opens a picker, and the selector holder
        // toggles the activity grid open and closed.
        findViewById(R.id.start_date).setOnClickListener(this);
        findViewById(R.id.start_time).setOnClickListener(this);
        findViewById(R.id.end_date).setOnClickListener(this);
        findViewById(R.id.end_time).setOnClickListener(this);
        findViewById(R.id.select_activity_holder).setOnClickListener(this);

        //Running timer checkbox
        ((Switch)findViewById(R.id.running_check_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When on, only the start fields stay visible, since a running timer saves with
                // its end equal to its start; when off, both sets are shown.
                if (isChecked) {
                    hideEndTimeDate(true);
                    hideStartTimeDate(false);
                }
                else {
                    hideStartTimeDate(false);
                    hideEndTimeDate(false);
                }
            }
        });

    }

    /**
     * Hiding uses GONE, so the fields take no layout space; false restores VISIBLE.
     */
    public void hideStartTimeDate(boolean hide ) {
        if (hide) {
            findViewById(R.id.start_date).setVisibility(View.GONE);
            findViewById(R.id.start_time).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.start_date).setVisibility(View.VISIBLE);
            findViewById(R.id.start_time).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as the start fields; only the running-timer switch calls it.
     */
    public void hideEndTimeDate(boolean hide) {
        if (hide) {
            findViewById(R.id.end_date).setVisibility(View.GONE);
            findViewById(R.id.end_time).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.end_date).setVisibility(View.VISIBLE);
            findViewById(R.id.end_time).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Rebuilds all four field texts from the two calendars, and runs once at setup and again after
     * every picker change. A time of 14:05 shows as "02:05 PM" under the "hh:mm aa" pattern.
     */
    public void displayDate() {
        //Dates
        final SimpleDateFormat dateFor = new SimpleDateFormat("EEE, dd MMM yyyy");
        ((TextView)findViewById(R.id.start_date)).setText(dateFor.format(startTimeLocal.getTime()));
        ((TextView)findViewById(R.id.end_date)).setText(dateFor.format(endTimeLocal.getTime()));

        //Times
        final SimpleDateFormat timeFor = new SimpleDateFormat("hh:mm aa");
        ((TextView)findViewById(R.id.start_time)).setText(timeFor.format(startTimeLocal.getTime()));
        ((TextView)findViewById(R.id.end_time)).setText(timeFor.format(endTimeLocal.getTime()));
    }


    //VIEW and EDIT modes
    public void showEditMode(boolean edit) {
        // The keyboard is hidden on every mode switch, so leaving the comment box for view mode
        // does not leave it open.
        Utils.hideKeyboard(this);
        // The two branches are exact opposites: edit shows only Save plus the edit layout, and
        // view shows Delete and Edit plus the view layout.
        if (edit) {
            findViewById(R.id.save_event).setVisibility(View.VISIBLE);
            findViewById(R.id.delete_event).setVisibility(View.GONE);
            findViewById(R.id.edit_event).setVisibility(View.GONE);
            findViewById(R.id.edit_event_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.view_event_layout).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.save_event).setVisibility(View.GONE);
            findViewById(R.id.delete_event).setVisibility(View.VISIBLE);
            findViewById(R.id.edit_event).setVisibility(View.VISIBLE);
            findViewById(R.id.edit_event_layout).setVisibility(View.GONE);
            findViewById(R.id.view_event_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // One dispatcher for every clickable view registered in initViews.
        switch (view.getId()) {
            case R.id.select_activity_holder:
                // Toggles the grid, and the arrow icon tracks its state: up while open, down while
                // closed.
                if (findViewById(R.id.grid_container).getVisibility()==View.VISIBLE) {
                    ((ImageView)findViewById(R.id.selector_pointer)).setImageResource(R.drawable.down_arrow);
                    findViewById(R.id.grid_container).setVisibility(View.GONE);
                }
                else {
                    ((ImageView)findViewById(R.id.selector_pointer)).setImageResource(R.drawable.up_arrow);
                    findViewById(R.id.grid_container).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.close_event:
                // A new event has no view mode to return to, so close always cancels.
                if (eventIsNew) {
                    setResult(RESULT_CANCELED,new Intent());
                    finish();
                    break;
                }
                // For an existing event, close in edit mode only returns to view mode without
                // writing anything, while the edited calendars and chosen activity stay in the
                // fields. Close from view mode finishes with RESULT_CANCELED.
                if (findViewById(R.id.view_event_layout).getVisibility()==View.GONE) {
                    showEditMode(false);
                }
                else {
                    setResult(RESULT_CANCELED,new Intent());
                    finish();
                }
                break;
            case R.id.delete_event:
                // Delete marks the event rather than removing it: it is stored with deleted true
                // and synced false.
                new AlertDialog.Builder(this)
                        .setTitle("Delete")
                        .setMessage("Delete this event?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                //Mark as deleted
                                selectedEvent.setDeleted(true);
                                selectedEvent.setSynced(false);
                                data.updateEvent(selectedEvent);

                                //Update local data
                                Intent updateIntent = new Intent();
                                // The same Intent is sent twice with its action changed in
                                // between, first "server_update_info" and then
                                // "clock_update_filter".
                                updateIntent.setAction(TimerService.SERVER_UPDATE);
                                sendBroadcast(updateIntent);
                                updateIntent.setAction(ClockFragment.CLOCK_UPDATE);
                                sendBroadcast(updateIntent);

                                //Update calendar
                                Intent activityResult = new Intent();
                                setResult(RESULT_OK,activityResult);

                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }) .show();
                break;

            case R.id.edit_event:
                showEditMode(true);
                break;

            case R.id.save_event:


                // Checks run in order: an activity must be chosen, then start must not be after
                // end. Either failure shows a toast and returns, leaving the screen open with
                // nothing written. Equal start and end passes.
                if (selectedAct.getId()==-1) {
                    Toast.makeText(getApplicationContext(),"Please select activity",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (startTimeLocal.getTimeInMillis() > endTimeLocal.getTimeInMillis()) {
                    Toast.makeText(getApplicationContext(),"Set start before finish",Toast.LENGTH_SHORT).show();
                    return;
                }

                // These fields are copied into selectedEvent before the branch so both save paths
                // store them. Category and productivity rating are taken from selectedAct.
                selectedEvent.setComment(((EditText)findViewById(R.id.edit_comment_text)).getText().toString());
                selectedEvent.setLocalStartTime(startTimeLocal.getTimeInMillis());
                selectedEvent.setLocalEndTime(endTimeLocal.getTimeInMillis());
                selectedEvent.setCategory(selectedAct.getCategory());
                selectedEvent.setProductivityRating(selectedAct.getProductivityRating());


                //If start timer is checked
                if (((Switch)findViewById(R.id.running_check_switch)).isChecked()) {
                    // Example: with the start at 10:00 and the clock at 09:30, this rejects. By
                    // this return the comment, times, category and rating have already been copied
                    // into selectedEvent in memory, but nothing is written.
                    if (startTimeLocal.getTimeInMillis() > System.currentTimeMillis()) {
                        Toast.makeText(getApplicationContext(),"Set start time before the current time",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //Mark this event as already synced and deleted
                    selectedEvent.setDeleted(true);
                    // In the running case the event is stored as deleted and synced, with its end
                    // set equal to its start, so it has zero length. It is linked to the new
                    // TimerSession with status 2.
                    selectedEvent.setSynced(true);
                    selectedEvent.setLocalStartTime(startTimeLocal.getTimeInMillis());
                    selectedEvent.setLocalEndTime(startTimeLocal.getTimeInMillis());

                    //Create new timer session
                    TimerSession timer = TimerSession.getInstance();
                    timer.setTitle(selectedAct.getTitle());
                    timer.setStatus(TimerSession.TIMER_IS_RUNNING);

                    // addTimerSession returns the id stored on the event, so it must run before
                    // the insert or update that persists it.
                    int tsid = data.addTimerSession(timer);
                    selectedEvent.setTimerSessionId(tsid);

                    // The title is not set in this branch; for a new event it comes only from
                    // setChosenItem.
                    if (eventIsNew) {
                        data.insertEvent(selectedEvent);
                    }
                    else {
                        data.updateEvent(selectedEvent);
                    }

                    // Three broadcasts are sent here, including "calendar_update", which the
                    // normal save path does not send.
                    Intent updateIntent = new Intent();


                    //Send update info to server
                    updateIntent.setAction(TimerService.SERVER_UPDATE);
                    sendBroadcast(updateIntent);

                    //Update clock fragment
                    updateIntent.setAction(ClockFragment.CLOCK_UPDATE);
                    sendBroadcast(updateIntent);

                    //Update calendar
                    updateIntent.setAction(CalendarFragment.CALENDAR_UPDATE);
                    sendBroadcast(updateIntent);

                    setResult(RESULT_OK,new Intent());
                }
                else {
                    // A new event is inserted with no broadcasts, and the break skips the shared
                    // finish below.
                    if (eventIsNew) {
                        selectedEvent.setTitle(selectedAct.getTitle());
                        data.insertEvent(selectedEvent);
                        setResult(RESULT_OK,new Intent());
                        finish();
                        break;
                    }

                    // A title that differs from previousAct's resets the timer session id to 0.
                    // For example, an event loaded as "Work" with "Gym" then picked has
                    // previousAct "Work" and title "Gym", so the id becomes 0; picking "Work"
                    // again keeps both titles equal and keeps the id.
                    if (!selectedEvent.getTitle().equals(previousAct.getTitle())) {
                        selectedEvent.setTimerSessionId(0);
                        selectedEvent.setTitle(selectedAct.getTitle());
                    }

                    // Synced false marks the edit as pending, followed by the same two broadcasts
                    // that delete sends.
                    selectedEvent.setSynced(false);
                    data.updateEvent(selectedEvent);

                    Intent updateIntent = new Intent();

                    //Send update info to server
                    updateIntent.setAction(TimerService.SERVER_UPDATE);
                    sendBroadcast(updateIntent);

                    //Update clock fragment
                    updateIntent.setAction(ClockFragment.CLOCK_UPDATE);
                    sendBroadcast(updateIntent);

                    setResult(RESULT_OK,new Intent());
                }

                // Shared exit for both the running-timer path and the existing-event path.
                finish();
                break;

            // startClicked must be set before the picker opens, because the listener reads it only
            // when the dialog reports a value.
            case R.id.start_date:
                startClicked=true;
                showDatePicker(startTimeLocal);
                break;
            case R.id.start_time:
                startClicked=true;
                showTimePicker(startTimeLocal);
                break;
            case R.id.end_date:
                startClicked=false;
                showDatePicker(endTimeLocal);
                break;
            case R.id.end_time:
                startClicked=false;
                showTimePicker(endTimeLocal);
                break;

        }
    }

    public void showDatePicker(Calendar calReceived) {
        // The picker opens on the calendar's current date; the month is zero-based in both
        // Calendar and DatePickerDialog, so it passes straight through.
        DatePickerDialog pickerDialog = new DatePickerDialog(this, new mDatePickerListener(), calReceived.get(Calendar.YEAR), calReceived.get(Calendar.MONTH), calReceived.get(Calendar.DAY_OF_MONTH));
        pickerDialog.show();
    }

    public void showTimePicker(Calendar calReceived) {
        // false requests a 12-hour picker, matching the "hh:mm aa" display, while the hour is
        // passed as HOUR_OF_DAY in the 0 to 23 range.
        TimePickerDialog pickerDialog = new TimePickerDialog(this, new mTimePickerListener(), calReceived.get(Calendar.HOUR_OF_DAY), calReceived.get(Calendar.MINUTE), false);
        pickerDialog.show();
    }

    //Called by the activity adapter when an activity is chosen
    @Override
    public void setChosenItem(ActivityModel act) {
        // previousAct becomes the immediately prior choice, not necessarily the activity the event
        // was loaded with.
        previousAct = selectedAct;
        selectedAct=act;
        // The event title changes at once, so the title comparison in save sees the new choice.
        selectedEvent.setTitle(act.getTitle());

        ((ImageView)findViewById(R.id.view_logo)).setImageResource(Utils.getImgScr(selectedAct.getImageName(), getApplicationContext()));
        ((ImageView) findViewById(R.id.view_logo)).setColorFilter(Color.parseColor(selectedAct.getColorCode()));
        ((TextView) findViewById(R.id.view_event_title)).setText(selectedAct.getTitle());

        //Activity name
        ((ImageView) findViewById(R.id.selected_icon)).setImageResource(Utils.getImgScr(selectedAct.getImageName(), getApplicationContext()));
        ((ImageView) findViewById(R.id.selected_icon)).setColorFilter(Color.parseColor(selectedAct.getColorCode()));
        ((TextView) findViewById(R.id.selected_title)).setText(selectedAct.getTitle());

        //Close grid
        if (findViewById(R.id.grid_container).getVisibility() == View.VISIBLE) {
            ((ImageView) findViewById(R.id.selector_pointer)).setImageResource(R.drawable.down_arrow);
            // The grid closes after a choice, and the arrow is reset to match.
            findViewById(R.id.grid_container).setVisibility(View.GONE);
        }
    }



    /**
     * Changes only the year, month and day of the target calendar, so its time of day is kept: a
     * start at 09:15 moved to another date is still 09:15.
     */
    class mDatePickerListener implements DatePickerDialog.OnDateSetListener {
            @Override
            public void onDateSet(DatePicker view, int selectedyear,
                                  int monthOfYear, int dayOfMonth) {
                // startClicked was set by the field that opened this picker.
                if (startClicked) {
                    startTimeLocal.set(selectedyear, monthOfYear, dayOfMonth);
                }
                else {
                    endTimeLocal.set(selectedyear, monthOfYear, dayOfMonth);
                }

                displayDate();

            }
    }

    class mTimePickerListener implements TimePickerDialog.OnTimeSetListener {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // Setting the start time also moves the end to the same minute one hour later, on
                // the end calendar's own date, with seconds zeroed. For example, picking 09:30
                // sets the end to 10:30. Picking 23:30 sets the end hour to 23, then adding one
                // hour rolls it to 00 on the following day, giving 00:30.
                if (startClicked) {
                    startTimeLocal.set(Calendar.HOUR_OF_DAY,hourOfDay);
                    startTimeLocal.set(Calendar.MINUTE,minute);
                    startTimeLocal.set(Calendar.SECOND,0);
                    startTimeLocal.set(Calendar.MILLISECOND,0);

                    //Set end time to one hour in future
                    endTimeLocal.set(Calendar.HOUR_OF_DAY,hourOfDay);
                    endTimeLocal.add(Calendar.HOUR_OF_DAY,1);
                    endTimeLocal.set(Calendar.MINUTE,minute);
                    endTimeLocal.set(Calendar.SECOND,0);
                    endTimeLocal.set(Calendar.MILLISECOND,0);

                }
                else {
                    // Setting the end time changes only the end calendar and leaves the start
                    // alone.
                    endTimeLocal.set(Calendar.HOUR_OF_DAY,hourOfDay);
                    endTimeLocal.set(Calendar.MINUTE,minute);
                    endTimeLocal.set(Calendar.SECOND,0);
                    endTimeLocal.set(Calendar.MILLISECOND,0);

                }

                // Refreshes the texts so the automatic end shift is visible right away.
                displayDate();
            }
    }


}
