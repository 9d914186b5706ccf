/*
 * Tracks one timer as a series of stored events, with Data as the store. play inserts an open
 * event, and pause or stop closes it with the current time and keeps a copy in the finished list.
 * The totals and comment getters read across the finished events plus the open one. The
 * runningEvent field is the shared state: non-null means an event is open, and each closing step
 * sets it back to null. The bulk edits (comment, activity change, deletion) rewrite each affected
 * stored event through Data.
 */
package co.renvavex.data;

import co.renvavex.data.source.Data;

import java.util.ArrayList;

public class TimerSession {

    /**
     * Session kinds; getInstance starts every new session as an activity session.
     */
    public static final String KIND_CUSTOM = "custom";
    public static final String KIND_ACTIVITY = "activity";
    /**
     * Status values. stop checks only for running, because pause has already closed the open
     * event.
     */
    public static final int TIMER_IS_PAUSED = 1;
    public static final int TIMER_IS_RUNNING = 2;
    public static final int TIMER_IS_STOPPED = 0;
    private int id;
    private String kind;
    private int status;
    /**
     * Follows the selected activity's title whenever setSelectedActivity receives a non-null
     * activity.
     */
    private String title;
    /**
     * Supplies the title, image, category and rating that play copies into each new event.
     */
    private ActivityModel selectedActivity = ActivityModel.getInstance();
    /**
     * Finished events, each stored as a copy made by saveRunningEvent; getTotalTimer sums them.
     */
    private ArrayList<EventModel> oldEvents = new ArrayList<>();
    /**
     * The open event, or null. play only creates one when this is null, so calling play twice does
     * not insert a duplicate.
     */
    private EventModel runningEvent = null;


    /**
     * A paused session has no open event, so only a running one needs saving before the status
     * changes.
     */
    public void stop(Data data) {
        if (status == TIMER_IS_RUNNING){
            saveRunningEvent(data);
        }
        setStatus(TIMER_IS_STOPPED);
    }

    public void pause(Data data) {
        setStatus(TIMER_IS_PAUSED);
        saveRunningEvent(data);
        runningEvent = null;
    }

    public void play(Data data) {
        setStatus(TIMER_IS_RUNNING);
        // adding new event to db if none is running
        if(runningEvent == null) {
            runningEvent = EventModel.getInstance();
            runningEvent.setTitle(selectedActivity.getTitle());
            runningEvent.setLocalStartTime(System.currentTimeMillis());
            // End equals start, so the stored event has zero duration until it is closed.
            // setEventModels relies on this to recognise the open event when reloading.
            runningEvent.setLocalEndTime(runningEvent.getLocalStartTime());
            runningEvent.setImageName(selectedActivity.getImageName());
            // The open event is stored with the deleted and synced flags set to 1;
            // saveRunningEvent resets both to 0 when it closes the event.
            runningEvent.setDeletedInt(1);
            runningEvent.setSyncedInt(1);
            runningEvent.setTimerSessionId(id);
            runningEvent.setCategory(selectedActivity.getCategory());
            runningEvent.setProductivityRating(selectedActivity.getProductivityRating());
            // Keeps the row id from insertEvent so that later updateEvent calls address the same
            // row.
            runningEvent.setId(data.insertEvent(runningEvent));
        }
    }

    /**
     * Closes the open event at the current time and writes it. It then stores a separate copy in
     * oldEvents, so the listed event is not the object that was just released. Does nothing when
     * no event is open.
     */
    private void saveRunningEvent(Data data) {
        if(runningEvent == null)
            return;

        runningEvent.setLocalEndTime(System.currentTimeMillis());
        runningEvent.setDeletedInt(0);
        runningEvent.setSyncedInt(0);
        data.updateEvent(runningEvent);

        EventModel copyOfEvent = EventModel.getInstance();
        runningEvent.copyTo(copyOfEvent);
        this.oldEvents.add(copyOfEvent);
        runningEvent = null;
    }

    /**
     * New sessions start with status running and id 0, but no event exists until play is called.
     */
    public static TimerSession getInstance() {
        TimerSession timerSession = new TimerSession();
        timerSession.setId(0);
        timerSession.setKind(KIND_ACTIVITY);
        timerSession.setStatus(TIMER_IS_RUNNING);
        timerSession.setTitle("");
        timerSession.setSelectedActivity(ActivityModel.getInstance());
        return timerSession;
    }

    public ActivityModel getSelectedActivity() {
        return selectedActivity;
    }

    /**
     * A null argument keeps the current activity, and a default instance is created only if there
     * is none. A non-null activity also replaces the session title.
     */
    public void setSelectedActivity(ActivityModel selectedActivity) {
        if (selectedActivity == null){
            if (this.selectedActivity == null) {
                this.selectedActivity = ActivityModel.getInstance();
            }
        }
        else {
            this.selectedActivity = selectedActivity;
            this.title = this.selectedActivity.getTitle();
        }
    }

    public ArrayList<EventModel> getEventModels() {
        return oldEvents;
    }

    /**
     * Splits loaded events by duration: zero goes to runningEvent (the last one wins if there are
     * several), anything else goes to oldEvents. If no event has zero duration, runningEvent keeps
     * its previous value.
     */
    public void setEventModels(ArrayList<EventModel> newEvents) {
        oldEvents.clear();
        for (EventModel model: newEvents){
            // an event without duration is the one still running
            if (model.getTotalTimeMillis() == 0) {
                runningEvent = model;
            } else {
                oldEvents.add(model);
            }
        }

    }

    public EventModel getRunningEvent() {
        return runningEvent;
    }

    public void setRunningEvent(EventModel runningEvent) {
        this.runningEvent = runningEvent;
    }

    public String getActTitle(){
        return selectedActivity.getTitle();
    }

    public String getImageName(){
        return selectedActivity.getImageName();
    }

    public String getColorCode() {
        return selectedActivity.getColorCode();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Counts the open event only while the status is running. Example: finished events of 60000
     * and 30000 ms plus an open event started 10000 ms ago give 100000 ms.
     */
    public long getTotalTimer(){
        long totalTime = 0;
        for (EventModel event: oldEvents){
            totalTime += event.getTimeDifference();
        }
        if (getStatus() == TIMER_IS_RUNNING && runningEvent != null)
            totalTime += System.currentTimeMillis() - runningEvent.getLocalStartTime();
        return totalTime;
    }

    /**
     * Returns the first non-empty comment among finished events, in list order. Otherwise it
     * returns the open event's comment, which may be empty, or "" when neither exists.
     */
    public String getComment() {
        String currentComment = "";
        for (int i = 0; i < oldEvents.size(); i++) {
            if (oldEvents.get(i).getComment() != null &&
                    !oldEvents.get(i).getComment().equals("")) {
                currentComment = oldEvents.get(i).getComment();
                return currentComment;
            }
        }
        if (runningEvent != null && runningEvent.getComment() != null)
            currentComment = runningEvent.getComment();
        return currentComment;
    }

    /**
     * Only events whose comment differs are rewritten.
     */
    public void setComment(Data data,String comment) {
        // Calls equals on each event's comment, so every comment is expected to be non-null here.
        for (int i = 0; i < oldEvents.size(); i++) {
            if (!oldEvents.get(i).getComment().equals(comment)) {
                oldEvents.get(i).setComment(comment);
                oldEvents.get(i).setSynced(false);
                data.updateEvent(oldEvents.get(i));
            }
        }
        if (runningEvent != null && !runningEvent.getComment().equals(comment)) {
            runningEvent.setComment(comment);
            runningEvent.setSynced(false);
            data.updateEvent(runningEvent);
        }
    }

    /**
     * The open event is written only if it has a nonzero id, meaning it was inserted. Every event
     * is marked deleted and unsynced and has its session id set to 0.
     */
    public void deleteTheTimeSessionEvents(Data data) {
        if (runningEvent != null && runningEvent.getId() != 0) {
            runningEvent.setDeleted(true);
            runningEvent.setTimerSessionId(0);
            runningEvent.setSynced(false);
            data.updateEvent(runningEvent);
        }
        for (int i = 0; i < oldEvents.size(); i++) {
            oldEvents.get(i).setDeleted(true);
            oldEvents.get(i).setTimerSessionId(0);
            oldEvents.get(i).setSynced(false);
            data.updateEvent(oldEvents.get(i));
        }
    }

    /**
     * Rewrites title, category and rating only on events whose title differs from the selected
     * activity's. Finished events are also marked unsynced.
     */
    public void updateEventsToSelectedActivity(Data data) {
        if (selectedActivity == null || data == null)
            return;
        if (runningEvent != null && !runningEvent.getTitle().equals(selectedActivity.getTitle())){
            runningEvent.setTitle(selectedActivity.getTitle());
            runningEvent.setCategory(selectedActivity.getCategory());
            runningEvent.setProductivityRating(selectedActivity.getProductivityRating());
            data.updateEvent(runningEvent);
        }
        for (int i = 0; i < oldEvents.size(); i++) {
            if (!oldEvents.get(i).getTitle().equals(selectedActivity.getTitle())){
                oldEvents.get(i).setTitle(selectedActivity.getTitle());
                oldEvents.get(i).setCategory(selectedActivity.getCategory());
                oldEvents.get(i).setProductivityRating(selectedActivity.getProductivityRating());
                oldEvents.get(i).setSynced(false);
                data.updateEvent(oldEvents.get(i));
            }
        }
    }
}
