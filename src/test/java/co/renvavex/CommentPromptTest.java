/*
 * Sets an activity's comment type in the store, runs its timer from the clock grid, and then acts
 * as the comment screen by building CommentDialog from the intent the clock started. The intent
 * passes from the clock to the dialog, and for type 1 the dialog's own intent goes on to
 * TimerService, which is run by hand because Robolectric does not run started services itself.
 * Results are read back through Data by timer and event id.
 */
package co.renvavex;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import co.renvavex.activities.CommentDialog;
import co.renvavex.data.ActivityModel;
import co.renvavex.data.EventModel;
import co.renvavex.data.TimerSession;
import co.renvavex.data.source.Data;
import co.renvavex.service.TimerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 18: an activity's comment type asks for a comment when its timer starts (1) or stops (2),
 * and the saved comment lands on the timer's events.
 */
public class CommentPromptTest extends AppTestBase {

    private MainActivity activity;
    private Data data;

    @Before
    public void openClock() {
        activity = openMain();
        data = activity.getData();
    }

    private void setCommentType(String title, int commentType) {
        ActivityModel activityModel = data.getActivityByTitle(title);
        activityModel.setCommentType(commentType);
        // Written back so the new comment type is stored before the tap.
        data.updateActivity(activityModel);
    }

    private void tap(String title) {
        clockCell(activity, title).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the dialog the clock asked for, types the comment and saves it. */
    private Intent saveComment(String comment) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentDialog.class.getName(), intent.getComponent().getClassName());
        // setup() runs the dialog through its normal start with the clock's intent, so it reads
        // the same extras the real screen would.
        CommentDialog dialog = Robolectric.buildActivity(CommentDialog.class, intent).setup().get();
        ((EditText) dialog.findViewById(R.id.dialogCommentText)).setText(comment);
        dialog.findViewById(R.id.comment_save_btn).performClick();
        assertTrue(dialog.isFinishing());
        return intent;
    }

    @Test
    public void commentOnStartIsStoredOnTheRunningTimer() {
        setCommentType("Driving", 1);
        tap("Driving");
        // Service starts left from the tap are dropped, so getNextStartedService below returns the
        // one the dialog made.
        shadowOf(activity).clearStartedServices();
        saveComment("to the airport");

        // The dialog hands the comment to TimerService, which writes it on the timer's events.
        Intent serviceIntent = shadowOf(activity).getNextStartedService();
        assertEquals(TimerService.class.getName(), serviceIntent.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(TimerService.class, serviceIntent).create().startCommand(0, 1);

        TimerSession timer = data.getAllRunningTimerSessions().get(0);
        assertEquals("to the airport", timer.getComment());
        // The text is on both the timer and its running event, the latter read back by id.
        assertEquals("to the airport", data.getEvent(timer.getRunningEvent().getId()).getComment());
    }

    @Test
    public void commentOnFinishIsStoredOnTheClosedEvent() {
        setCommentType("Sleeping", 2);
        tap("Sleeping");
        int id = data.getAllRunningTimerSessions().get(0).getId();
        RecyclerView timers = activity.findViewById(R.id.main_timer_list);
        timers.getChildAt(0).findViewById(R.id.timer_stop_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's intent names an event under "actHistoryId"; the next assertions show it is
        // an interval of the stopped timer.
        int eventId = saveComment("slept well").getIntExtra("actHistoryId", 0);

        assertEquals(TimerSession.TIMER_IS_STOPPED, data.getTimerSession(id).getStatus());
        assertEquals(id, data.getEvent(eventId).getTimerSessionId());
        assertEquals("slept well", data.getEvent(eventId).getComment());
    }

    @Test
    public void commentOnFinishAfterAReloadLandsOnTheLatestInterval() {
        setCommentType("Sleeping", 2);
        tap("Sleeping");
        TimerSession timer = data.getAllRunningTimerSessions().get(0);
        // Pause, play, pause leaves two closed intervals; updateTimerSession stores the paused
        // state.
        timer.pause(data);
        timer.play(data);
        timer.pause(data);
        data.updateTimerSession(timer);
        // The two intervals get distinct times: 60 to 40 and 20 to 10 minutes ago.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 2; i++) {
            EventModel interval = timer.getEventModels().get(i);
            // The minutes before now are 60 − 40i for the start and 40 − 30i for the end, so
            // interval 1 is later by both start and end.
            interval.setLocalStartTime(now - (60 - 40 * i) * 60000L);
            interval.setLocalEndTime(now - (40 - 30 * i) * 60000L);
            data.updateEvent(interval);
        }

        // Coming back to the app, the clock reads its timers from the store again.
        activity = openMain();
        RecyclerView timers = activity.findViewById(R.id.main_timer_list);
        timers.getChildAt(0).findViewById(R.id.timer_stop_btn).performClick();
        ShadowLooper.idleMainLooper();
        int eventId = saveComment("woke up").getIntExtra("actHistoryId", 0);

        // The comment must go to interval 1, the one ending 10 minutes ago, not to the first
        // interval.
        assertEquals(timer.getEventModels().get(1).getId(), eventId);
        assertEquals("woke up", data.getEvent(eventId).getComment());
    }
}
