/*
 * Shows a grid of activity cells, with a trailing add cell, above a list of running timer
 * sessions, and keeps both in step with the store reached through the host's
 * OnFragmentInteractionListener. Tapping a cell creates, stores and starts a timer session.
 * Long-pressing a cell starts a drag that reorders the grid live, or ends on a delete zone or a
 * change zone. A Handler runnable rewrites the counter text of every bound row once a second,
 * using the parallel textViews and pos lists that the adapter fills while binding. Every change is
 * broadcast to the timer service, calendar and statistics, and a receiver registered in onAttach
 * reloads timers and grid when CLOCK_UPDATE arrives.
 */
package co.renvavex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.renvavex.R;
import co.renvavex.activities.ActivitySettings;
import co.renvavex.activities.CommentDialog;
import co.renvavex.activities.TimerSessionActivity;
import co.renvavex.data.ActivityModel;
import co.renvavex.data.TimerSession;
import co.renvavex.data.source.Data;
import co.renvavex.service.TimerService;
import co.renvavex.util.Logs;
import co.renvavex.util.Utils;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClockFragment extends Fragment implements View.OnClickListener{

    /**
     * Action that ClockFragmentReceiver is registered for in onAttach; a broadcast with it makes
     * this fragment reload its running timers and rebuild the grid.
     */
    public final static String CLOCK_UPDATE = "clock_update_filter";

    public static final String DEBUGGING = "ClockGragmentDebugging1582";
    private final static String PLUS_SIGN_TAG = "plusSign";

    private final static String DRAGGED_ACT_ID = "actDragged";
    /**
     * Assigned in onActivityCreated, so it holds the instance whose activity was created most
     * recently; getInstance() returns it.
     */
    public static ClockFragment clockFragment;

    /**
     * Backing list of TimerListAdapter, so row positions are indexes into it. initTimers and
     * onResume replace it from the store, while updateRunningTimers merges into it in place.
     */
    ArrayList<TimerSession> timers = new ArrayList<>();
    TimerListAdapter timersAdapter;

    public ClockFragmentReceiver receiver;
    public static final int TIMER_DELAY = 1000;

    Handler handler = new Handler();
    /**
     * Parallel to pos: entry i is a bound counter TextView and pos.get(i) is the timers index it
     * shows. The adapter adds entries on bind, and timerCounter reads both lists each tick.
     */
    ArrayList<TextView> textViews = new ArrayList<>();
    ArrayList<Integer> pos = new ArrayList<>();
    /**
     * Request code for TimerSessionActivity; onActivityResult handles it like any other request
     * code.
     */
    public static final int RESULT_CODE = 5234;


    private OnFragmentInteractionListener mListener;

    GridLayout gridLayout;
    /**
     * Set while the drag moves over the delete zone and read when the drag ends; the change-zone
     * check clears it, so it is never true together with isChanged.
     */
    boolean isDeleted = false;
    /**
     * Set while the drag is over the change zone near the top; drag end opens the settings screen
     * for the dragged activity and rebuilds the grid.
     */
    boolean isChanged = false;
    boolean iconIsDragged = false;
    int screenWidth;
    /**
     * Set to each cell that updateGrid inflates, so once the loop ends it holds the trailing add
     * cell; the drag-end handler re-adds it to the grid.
     */
    View itemView;
    /**
     * Number of activity cells; the grid holds activitiesNum + 1 children once the add cell is
     * counted.
     */
    int activitiesNum;
    Resources resources;
    View rootView;

    /**
     * Starts TimerService, reloads running sessions from the store, attaches a fresh adapter to
     * the list and restarts the one-second tick. It reads rootView, so it only works after init
     * has set it.
     */
    public void initTimers(){
        if(getActivity()!= null){
            getActivity().startService(new Intent(getActivity(), TimerService.class));
        }
        timers = mListener.getData().getAllRunningTimerSessions();
        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.main_timer_list);
        if(listView!= null){
            if(listView.getItemAnimator()!= null){
                // notifyDataSetChanged runs after every play, pause and stop, so a zero change
                // duration keeps RecyclerView from cross-fading rows at those moments.
                listView.getItemAnimator().setChangeDuration(0);
            }
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            timersAdapter = new TimerListAdapter();
            listView.setAdapter(timersAdapter);
        }
        startTime();
    }

    /**
     * Merges the store's running sessions into timers without rebuilding the list, so rows that
     * remain keep their positions. The first pass replaces matches by id and appends new sessions;
     * the second drops sessions that are no longer running. For example, with timers ids [4, 7]
     * and store ids [7, 9], the first pass gives [4, 7, 9] and the second gives [7, 9].
     */
    public void updateRunningTimers(){
        ArrayList<TimerSession> runningTimers = mListener.getData().getAllRunningTimerSessions();
        boolean isWasThere;
        for(int i = 0; i<runningTimers.size(); i++){
            isWasThere = false;
            for(int j = 0; j<timers.size(); j++){

                // The flag only records that a match exists, while the following check replaces
                // every entry with that id, duplicates included.
                if (!isWasThere && timers.get(j).getId() == runningTimers.get(i).getId()){
                    isWasThere = true;
                }

                if(timers.get(j).getId() == runningTimers.get(i).getId()){
                    timers.set(j, runningTimers.get(i));
                }
            }
            if (!isWasThere){
                timers.add(runningTimers.get(i));
            }
        }

        for (int j = 0; j<timers.size(); j++){
            isWasThere = false;
            for(int i = 0; i<runningTimers.size(); i++){
                if (runningTimers.get(i).getId() == timers.get(j).getId()){
                    isWasThere = true;
                    break;
                }
            }
            if (!isWasThere){
                // Decrementing j re-checks the entry that shifted into the removed slot; without
                // it, the item right after a removed one would be skipped.
                timers.remove(j);
                j--;
            }
        }
        // With no timers left, the tracked counter views are forgotten; otherwise stale pos
        // entries stay in the list and timerCounter skips them through its size check.
        if (timers.size() < 1){
            textViews.clear();
            pos.clear();
        }
        // Needs timersAdapter, which only exists after initTimers has run.
        timersAdapter.notifyDataSetChanged();

    }

    /**
     * getView() is non-null here because onCreateView has already returned, and init depends on
     * that.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clockFragment = this;
        init();
        checkRatingsIfWasShown();
    }


    /**
     * Both drag targets get their own DragListener. Each one looks up its zone views when it is
     * constructed, so rootView and resources must be set before these listeners are created.
     */
    public void init(){
        rootView = getView();
        resources = getResources();
        gridLayout = (GridLayout) rootView.findViewById(R.id.grid_view);
        gridLayout.setOnDragListener(new DragListener());
        rootView.findViewById(R.id.clock_container).setOnDragListener(new DragListener());
        // Resting colors of the two zones. Drag location swaps background and foreground while the
        // pointer is over a zone, and drag end restores these same values.
        rootView.findViewById(R.id.delete_zone).setBackgroundColor(Color.parseColor("#d50000"));
        ((ImageView) rootView.findViewById(R.id.act_delete_icon)).setColorFilter(Color.parseColor("#ffffff"));
        ((TextView) rootView.findViewById(R.id.act_delete_text_view)).setTextColor(Color.parseColor("#ffffff"));
        rootView.findViewById(R.id.change_zone).setBackgroundColor(Color.parseColor("#075e54"));
        ((ImageView) rootView.findViewById(R.id.act_change_icon)).setColorFilter(Color.parseColor("#ffffff"));
        ((TextView) rootView.findViewById(R.id.act_change_text_view)).setTextColor(Color.parseColor("#ffffff"));
        updateGrid();
        initTimers();
    }

    public static ClockFragment getInstance(){return clockFragment;}

    /**
     * Clears the grid and inflates one cell per stored activity in grid-position order, then one
     * add cell. It does nothing while the fragment has no activity.
     */
    public void updateGrid(){
        Activity activity = getActivity();
        if(activity == null){
            return;
        }
        gridLayout.removeAllViews();

        activitiesNum = mListener.getData().getGridViewCount();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // Cell height is 75dp in pixels; at a density of 3 this is 225 px.
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, resources.getDisplayMetrics());


        // The bound is activitiesNum + 1 so that the last pass, with i == activitiesNum, builds
        // the add cell.
        for(int i = 0; i < activitiesNum+1; i++){
            itemView = inflater.inflate(R.layout.clock_gridview_item, gridLayout, false);
            // Four cells fit across the screen; a 1080 px wide screen gives cells 270 px wide.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth/4, (int) pixels);
            LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.clockLinLayout);
            linearLayout.setLayoutParams(params);
            if(i < activitiesNum){
                // Maps the grid position to an activity id and then to the model. When the store
                // returns null, ActivityModel.getInstance() fills the cell so the binding below
                // still has values.
                ActivityModel item =  mListener.getData().getActivity(mListener.getData().getActivityIdByGridPosition(i));
                if (item == null){
                    item = ActivityModel.getInstance();
                }
                ((ImageView) itemView.findViewById(R.id.act_icon)).setImageResource(Utils.getImgScr(item.getImageName(), getActivity()));
                ((ImageView) itemView.findViewById(R.id.act_icon)).setColorFilter(Color.parseColor(item.getColorCode()));
                ((TextView) itemView.findViewById(R.id.act_title)).setText(item.getTitle());
                ((TextView) itemView.findViewById(R.id.act_title)).setHorizontallyScrolling(true);
                ((TextView) itemView.findViewById(R.id.actIdNum)).setText(String.valueOf(item.getId()));

                final ActivityModel finalItem = item;
                itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        // Three or more running timers block a new one, so at most three run at
                        // once.
                        if(timers.size()>2){
                            Toast.makeText(getContext(), "3 timers is max", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // In single-timer mode every running session is stopped and saved before
                        // the new one starts, and the list is emptied.
                        if(!mListener.getData().isMultipleTimersAllowed() && timers.size()>0){
                            for (TimerSession t : timers){
                                t.stop(mListener.getData());
                                mListener.getData().updateTimerSession(t);
                            }
                            timers.clear();
                            timersAdapter.notifyDataSetChanged();
                        }

                        final TimerSession newTimer = new TimerSession();
                        newTimer.setSelectedActivity(
                                mListener.getData().getActivityByTitle(finalItem.getTitle()));
                        newTimer.setTitle(finalItem.getTitle());
                        newTimer.setKind(TimerSession.KIND_ACTIVITY);
                        newTimer.setStatus(TimerSession.TIMER_IS_RUNNING);
                        // The id returned by addTimerSession is set on the object before play runs
                        // and before it joins the list.
                        newTimer.setId(mListener.getData().addTimerSession(newTimer));
                        newTimer.play(mListener.getData());
                        timers.add(newTimer);
                        // When this is the only timer, initTimers rebuilds the list and restarts
                        // the tick; initTimers also reloads timers from the store, replacing the
                        // local list. With more timers, a refresh of the existing adapter is
                        // enough.
                        if (timers.size()<2){
                            initTimers();
                        }else timersAdapter.notifyDataSetChanged();
                            if(getActivity()!= null){
                                getActivity().startService(new Intent(getActivity(), TimerService.class));
                                // Comment type 1 asks for a comment when the timer starts, passing
                                // the session id and the current time; type 2 is handled on stop
                                // in the adapter.
                                if (newTimer.getSelectedActivity().getCommentType() == 1) {
                                    Intent commentIntent = new Intent(getActivity(), CommentDialog.class);
                                    commentIntent.putExtra("commentType", 1);
                                    commentIntent.putExtra("itemId", newTimer.getId());
                                    commentIntent.putExtra("commentText", newTimer.getComment());
                                    commentIntent.putExtra("startTime", System.currentTimeMillis());
                                    startActivity(commentIntent);
                                }
                            }
                            notifyServerDataChanged();
                    }
                }
            );

                // A long press starts the drag that reorders, deletes or edits this activity.
                itemView.setOnLongClickListener(new LongPressListener());

                gridLayout.addView(itemView);

            }
            else{
                ((ImageView) itemView.findViewById(R.id.act_icon)).setImageResource(R.drawable.add_act);
                ((TextView) itemView.findViewById(R.id.act_title)).setText("");
                itemView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addNew();
                            }
                        }
                );
                // The tag lets LongPressListener find this cell and take it out of the grid for
                // the length of a drag.
                itemView.setTag(PLUS_SIGN_TAG);
                gridLayout.addView(itemView);
            }
        }

    }

    /**
     * Opens ActivitySettings filled with the activity's id, title and image. It uses the same
     * request code as addNew, and onActivityResult does not tell the two apart.
     */
    public void selectActToChange(int actId){
        Intent intent = new Intent(getContext(), ActivitySettings.class);
        ActivityModel item = mListener.getData().getActivity(actId);
        intent.putExtra("actId", item.getId());
        intent.putExtra("actTitle", item.getTitle());
        intent.putExtra("actImg", item.getImageName());
        startActivityForResult(intent, 1234);

    }

    public void addNew(){
            Intent intent = new Intent(getContext(), ActivitySettings.class);
            startActivityForResult(intent, 1234);
    }

    /**
     * Hides the activity from the grid through the store instead of deleting it, then rebuilds the
     * grid so the cell disappears.
     */
    public void remove(int actId){
        mListener.getData().actHideFromGrid(actId);
        updateGrid();
    }

    private final AtomicBoolean mIsScrolling = new AtomicBoolean(false);
    ValueAnimator mAnimator;
    /**
     * Animates the scroll view from start to end with an overshoot. Duration in milliseconds
     * equals the distance in pixels, so going from 200 to 1400 takes 1200 ms. While mAnimator is
     * set, further calls are ignored, so repeated drag-location events do not stack animations.
     */
    private void startScrolling(int start, int end){
        if (start != end && mAnimator == null) {
            mIsScrolling.set(true);
            mAnimator = new ValueAnimator();
            mAnimator.setInterpolator(new OvershootInterpolator());
            mAnimator.setDuration(Math.abs(end - start));
            mAnimator.setIntValues(start, end);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ((ScrollView) rootView.findViewById(R.id.scroll_view)).smoothScrollTo(0, (int)
                            animation.getAnimatedValue());
                }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing mAnimator here is what lets the next startScrolling call begin;
                    // Animator.cancel also delivers onAnimationEnd, so stopScrolling resets the
                    // state through this listener.
                    mIsScrolling.set(false);
                    mAnimator = null;
                }
            });
            mAnimator.start();
        }
    }

    private void stopScrolling(){
        if (mAnimator != null){
            mAnimator.cancel();
        }
    }

    public void showTimerLayout(){
        rootView.findViewById(R.id.main_timer_list).setVisibility(View.VISIBLE);
    }

    public void hideTimerLayout(){
        rootView.findViewById(R.id.main_timer_list).setVisibility(View.GONE);
    }

    private int calculateNewIndex(float x, float y){
        //calculation of the columns number
        int column = (int) (x/(gridLayout.getWidth()/gridLayout.getColumnCount()));
        // The cell size is an integer division. With a grid 1080 wide and 4 columns, a cell is 270
        // wide, so x=600 lands in column 2.
        int row = (int) Math.floor(y/(gridLayout.getHeight()/gridLayout.getRowCount()));
        // Rows are also found by integer-divided cell height. With 4 columns, row 1 and column 2
        // give index 6; if the grid holds only 5 children, the clamp below turns that into 4.
        int index = row * gridLayout.getColumnCount() + column;
        // Clamping to the last child keeps the index valid for addView when the pointer is below
        // the last row.
        if(index >= gridLayout.getChildCount()) index = gridLayout.getChildCount() - 1;
        return index;
    }

    /**
     * Saves the grid order by reading the hidden id text of the first activitiesNum children and
     * storing each one's position. It relies on the add cell being last, which the drag-end
     * handler ensures before calling it.
     */
    public void updateActPositions(){
        for(int i = 0; i < activitiesNum; i++){
            View view = gridLayout.getChildAt(i);
            int actId = Integer.parseInt(((TextView) view.findViewById(R.id.actIdNum)).getText().toString());
            mListener.getData().updateTheActPositions(i, actId);
        }
    }

    /**
     * Starts a drag with the pressed cell as local state, which DragListener reads back through
     * getLocalState. It hides the cell, shows the delete and change zones, and hides the host's
     * tab.
     */
    class LongPressListener implements View.OnLongClickListener{

        @Override
        public boolean onLongClick(View v) {
            ((TextView) v.findViewById(R.id.act_title)).setVisibility(View.INVISIBLE);
            ClipData data = ClipData.newPlainText("","");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            v.startDrag(data, shadowBuilder, v, 0);
            v.setVisibility(View.INVISIBLE);
            // The add cell leaves the grid during the drag; the drag's end adds it back last.
            View view = gridLayout.findViewWithTag(PLUS_SIGN_TAG);
            gridLayout.removeView(view);
            rootView.findViewById(R.id.delete_zone).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.change_zone).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.act_change_text_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.act_delete_text_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.act_change_icon).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.act_delete_icon).setVisibility(View.VISIBLE);

            // The drag-end handler calls showTab() again once the drag is over.
            mListener.hideTab();

            return false;
        }
    }

    /**
     * The prompt shows on every activity creation until the store records that the user rated the
     * app.
     */
    public void checkRatingsIfWasShown(){

        if(!mListener.getData().getUserRatedApp()) {
            //show rating dialog here
            askForRating();
        }
    }
    public void askForRating(){

        Activity activity = getActivity();
        if(activity ==  null){
            return;
        }
        rootView.findViewById(R.id.ask_for_rating_container).setVisibility(View.VISIBLE);
        AskForRatingFragment askForRatingFragment = new AskForRatingFragment();
        // commitAllowingStateLoss lets the transaction go through even after the host's state has
        // been saved, at the cost of not restoring it.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.ask_for_rating_container, askForRatingFragment).commitAllowingStateLoss();
    }

    public void closeRatingFrag(){
        Activity activity = getActivity();
        if(activity ==  null){
            return;
        }
        rootView.findViewById(R.id.ask_for_rating_container).setVisibility(View.GONE);
        // This removes the prompt added in askForRating(). Closing it records that the user rated
        // the app.
        getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.ask_for_rating_container)).commitAllowingStateLoss();
        // The flag stops checkRatingsIfWasShown from showing the prompt again.
        mListener.getData().setUserRatedApp(true);
    }

    /**
     * Adapter over timers; each row shows icon, title, running total and the play, pause and stop
     * controls that fit its status.
     */
    public class TimerListAdapter extends RecyclerView.Adapter<TimerListAdapter.ViewHolder> implements View.OnClickListener {
        private LayoutInflater inflater;

        TimerListAdapter() {
            inflater = LayoutInflater.from(ClockFragment.this.getActivity());
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            LinearLayout rootHolder;
            ImageView timerIcon;
            TextView timerTitle;
            TextView timerCount;
            FrameLayout pauseBtn;
            FrameLayout stopBtn;
            FrameLayout playBtn;
            ImageView pauseBtnImage;
            ImageView stopBtnImage;
            ImageView playBtnImage;

            ViewHolder(View itemView){
                super(itemView);
                rootHolder = (LinearLayout) itemView.findViewById(R.id.root_holder);
                timerIcon = (ImageView) itemView.findViewById(R.id.timer_image);
                timerTitle = (TextView) itemView.findViewById(R.id.timer_title);
                timerCount = (TextView) itemView.findViewById(R.id.timer_count_text);
                pauseBtn = (FrameLayout) itemView.findViewById(R.id.timer_pause_btn);
                stopBtn = (FrameLayout) itemView.findViewById(R.id.timer_stop_btn);
                playBtn = (FrameLayout) itemView.findViewById(R.id.timer_play_btn);
                pauseBtnImage = (ImageView) itemView.findViewById(R.id.timer_pause_btn_image);
                stopBtnImage = (ImageView) itemView.findViewById(R.id.timer_stop_btn_image);
                playBtnImage = (ImageView) itemView.findViewById(R.id.timer_play_btn_image);

            }
        }

        @NonNull
        @Override
        public ClockFragment.TimerListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = inflater.inflate(R.layout.clock_timer_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final TimerListAdapter.ViewHolder holder, final int position) {

            holder.timerIcon.setImageResource(Utils.getImgScr(timers.get(position).getImageName(), getContext()));
            holder.timerIcon.setColorFilter(Color.parseColor(timers.get(position).getColorCode()));

            holder.timerTitle.setText(timers.get(position).getTitle());
            holder.timerCount.setText(Utils.getTimeInWords(timers.get(position).getTotalTimer()));
            holder.playBtnImage.setColorFilter(Color.parseColor("#4CAF50"));
            holder.pauseBtnImage.setColorFilter(Color.parseColor("#795548"));
            holder.stopBtnImage.setColorFilter(Color.parseColor("#f44336"));

            // remember each counter view once so the ticking runnable can refresh it; a view
            // bound again takes its new position
            if (textViews.size() > 0) {
                boolean alreadyTracked = false;
                for (int i = 0; i < textViews.size(); i++) {
                    if (textViews.get(i) == holder.timerCount) {
                        alreadyTracked = true;
                        pos.set(i, position);
                    }
                }
                if(!alreadyTracked){
                    textViews.add(holder.timerCount);
                    pos.add(position);
                }

            } else {
                textViews.add(holder.timerCount);
                pos.add(position);
            }
            // A status other than these three leaves the buttons as a recycled row had them.
            switch (timers.get(position).getStatus()){
                case TimerSession.TIMER_IS_STOPPED:{
                    holder.pauseBtn.setVisibility(View.VISIBLE);
                    holder.playBtn.setVisibility(View.VISIBLE);
                    holder.stopBtn.setVisibility(View.GONE);
                    break;
                }
                case TimerSession.TIMER_IS_PAUSED:{
                    holder.pauseBtn.setVisibility(View.GONE);
                    holder.playBtn.setVisibility(View.VISIBLE);
                    holder.stopBtn.setVisibility(View.VISIBLE);
                    break;
                }
                case TimerSession.TIMER_IS_RUNNING:{
                    holder.playBtn.setVisibility(View.GONE);
                    holder.pauseBtn.setVisibility(View.VISIBLE);
                    holder.stopBtn.setVisibility(View.VISIBLE);
                    break;
                }
            }

            holder.playBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getAdapterPosition returns -1 for a holder no longer in the list, so
                            // the range check keeps a stale click from indexing timers.
                            int pos = holder.getAdapterPosition();
                            if(pos > -1 && pos < timers.size()){
                                timers.get(holder.getAdapterPosition()).play(mListener.getData());
                                mListener.getData().updateTimerSession(timers.get(holder.getAdapterPosition()));
                                holder.stopBtn.setVisibility(View.VISIBLE);
                                holder.pauseBtn.setVisibility(View.VISIBLE);
                                // Rebinding the whole list brings every row's buttons in line with
                                // the new status.
                                timersAdapter.notifyDataSetChanged();
                                notifyServerDataChanged();
                            }

                        }
                    }
            );

            holder.pauseBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = holder.getAdapterPosition();
                            if(pos > -1 && pos < timers.size()){
                                timers.get(holder.getAdapterPosition()).pause(mListener.getData());
                                mListener.getData().updateTimerSession(timers.get(holder.getAdapterPosition()));
                                holder.stopBtn.setVisibility(View.VISIBLE);
                                holder.playBtn.setVisibility(View.VISIBLE);
                                timersAdapter.notifyDataSetChanged();
                                notifyServerDataChanged();
                            }
                        }
                    }
            );
            holder.stopBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = holder.getAdapterPosition();
                            if(pos > -1 && pos < timers.size()){
                                TimerSession stopped = timers.get(holder.getAdapterPosition());
                                stopped.stop(mListener.getData());
                                mListener.getData().updateTimerSession(stopped);
                                // Comment type 2 asks for a comment after the timer stops, using
                                // the id of the first entry the store returns for this session.
                                if (stopped.getSelectedActivity().getCommentType() == 2) {
                                    Intent commentIntent = new Intent(getActivity(), CommentDialog.class);
                                    commentIntent.putExtra("commentType", 2);
                                    // The store lists the timer's events newest first.
                                    commentIntent.putExtra("actHistoryId", mListener.getData().getTimerSessionById(stopped.getId()).get(0).getId());
                                    startActivity(commentIntent);
                                }
                                // Drops the stopped session from the list if the store no longer
                                // reports it as running.
                                updateRunningTimers();
                                notifyServerDataChanged();
                            }
                        }
                    }
            );

            holder.rootHolder.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logs.d("fdsfi32352", "rootHolder clicked() (:");
                            int pos = holder.getAdapterPosition();
                            if(pos > -1 && pos < timers.size()){
                                if(getActivity() != null) {
                                    Intent timerSessionIntent = new Intent(getActivity().getApplicationContext(), TimerSessionActivity.class);
                                    timerSessionIntent.putExtra("timer_session_id", timers.get(holder.getAdapterPosition()).getId());
                                    // The result comes back to onActivityResult, which refreshes
                                    // timers on RESULT_OK.
                                    startActivityForResult(timerSessionIntent, RESULT_CODE);
                                }
                            }
                        }
                    }
            );

        }

        @Override
        public int getItemCount() {
            return timers.size();
        }

        @Override
        public void onClick(View v) {

        }
    }


    class DragListener implements View.OnDragListener{

        /**
         * 30dp in pixels, used to shrink the change zone's trigger band; at a density of 3 this is
         * 90 px.
         */
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, resources.getDisplayMetrics());
        /**
         * These view lookups run when the listener is constructed, so rootView must already be
         * set.
         */
        LinearLayout deleteZone = (LinearLayout) rootView.findViewById(R.id.delete_zone);
        LinearLayout changeZone = (LinearLayout) rootView.findViewById(R.id.change_zone);
        ScrollView mScrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        ImageView actDeleteIcon = (ImageView) rootView.findViewById(R.id.act_delete_icon);
        ImageView actChangeIcon = (ImageView) rootView.findViewById(R.id.act_change_icon);
        TextView actDeleteTextView = (TextView) rootView.findViewById(R.id.act_delete_text_view);
        TextView actChangeTextView = (TextView) rootView.findViewById(R.id.act_change_text_view);

        @Override
        public boolean onDrag(View targetView, DragEvent event) {

            // Every drag event, whatever its action, refreshes the screen width, hides the timer
            // list and the rating prompt, and marks an icon as dragged.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            hideTimerLayout();
            iconIsDragged = true;
            // The local state is the long-pressed cell passed to startDrag.
            final View draggedView = (View) event.getLocalState();
            final TextView title = (TextView) draggedView.findViewById(R.id.act_title);
            rootView.findViewById(R.id.ask_for_rating_container).setVisibility(View.GONE);
            switch (event.getAction()){
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:

                    // Posting defers the visibility change to the view's message queue. A deleted
                    // cell keeps its icon and title hidden until the grid is rebuilt at drag end.
                    draggedView.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    draggedView.setVisibility(View.VISIBLE);
                                    if (isDeleted) {
                                        ImageView icon = (ImageView) draggedView.findViewById(R.id.act_icon);
                                        title.setVisibility(View.INVISIBLE);
                                        icon.setVisibility(View.INVISIBLE);
                                    } else {title.setVisibility(View.VISIBLE);
                                
                            }}});
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:

                    if(draggedView == targetView) return true;

                    // The target index is computed before the cell moves, so it counts the cell at
                    // its old place.
                    int newIndex = calculateNewIndex(event.getX(), event.getY());

                    int scrollY = mScrollView.getScrollY();

                    // Positions are in the grid's coordinates. A pointer within 250 px of the
                    // scroll view's bottom scrolls toward the grid's height, one within 250 px of
                    // its top scrolls to 0, and anywhere else cancels scrolling. For example, with
                    // bottom 1500, scrollY 300 and y 1600, 1300 is more than 1250, so the view
                    // scrolls down.
                    if(event.getY() - scrollY > (mScrollView.getBottom() - 250)){
                        startScrolling(scrollY, gridLayout.getHeight());
                    }else{
                        if(event.getY() - scrollY < mScrollView.getTop() + 250){
                            startScrolling(scrollY, 0);
                        }else {
                            stopScrolling();
                        }
                    }
                    // Over the delete zone when y plus both zone heights passes the container's
                    // bottom. With bottom 1800 and zones 150 px each, y 1550 gives 1850, which is
                    // greater than 1800, so the zone is active.
                    if (rootView.findViewById(R.id.clock_container).getBottom() < event.getY() + changeZone.getHeight()+ deleteZone.getHeight()){
                        deleteZone.setBackgroundColor(Color.parseColor("#ffffff"));
                        actDeleteIcon.setColorFilter(Color.parseColor("#d50000"));
                        actDeleteTextView.setTextColor(Color.parseColor("#d50000"));
                        isDeleted = true;
                        isChanged = false;
                    }else{
                        deleteZone.setBackgroundColor(Color.parseColor("#d50000"));
                        actDeleteIcon.setColorFilter(Color.parseColor("#ffffff"));
                        actDeleteTextView.setTextColor(Color.parseColor("#ffffff"));
                        isDeleted = false;
                    }

                    // Over the change zone when y is below its height minus the 30dp margin; with
                    // height 150 and margin 90, y must be less than 60. This check runs last, so
                    // it wins if both zones match.
                    if (0 > event.getY() - (changeZone.getHeight() - px)){
                        changeZone.setBackgroundColor(Color.parseColor("#ffffff"));
                        actChangeIcon.setColorFilter(Color.parseColor("#075e54"));
                        actChangeTextView.setTextColor(Color.parseColor("#075e54"));
                        isChanged = true;
                        isDeleted = false;
                    }else{
                        changeZone.setBackgroundColor(Color.parseColor("#075e54"));
                        actChangeIcon.setColorFilter(Color.parseColor("#ffffff"));
                        actChangeTextView.setTextColor(Color.parseColor("#ffffff"));
                        isChanged = false;
                    }

                    // The cell moves live on each location event; the order is stored only when
                    // the drag ends.
                    gridLayout.removeView(draggedView);
                    gridLayout.addView(draggedView, newIndex);



                    break;
                // Restores the grid once the drag is over. The add cell goes back at the end, and
                // then the order is saved, the activity is hidden, or its settings are opened.
                case DragEvent.ACTION_DRAG_ENDED:

                    draggedView.post(
                            new Runnable() {
                                @Override
                                public void run() {

                                    // getResult is false when no listener accepted the drop, so
                                    // the hidden cell and title are shown again.
                                    if (!event.getResult()) {
                                        draggedView.setVisibility(View.VISIBLE);
                                        title.setVisibility(View.VISIBLE);
                                         }

                                    iconIsDragged = false;
                                    ((ImageView) itemView.findViewById(R.id.act_icon)).setImageResource(R.drawable.add_act);
                                    itemView.setOnClickListener(
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    addNew();
                                                }
                                            }
                                    );
                                    itemView.setTag(PLUS_SIGN_TAG);
                                    // A view with a parent cannot be added again, so it is
                                    // detached first.
                                    if (itemView.getParent() != null) {
                                        ((ViewGroup) itemView.getParent()).removeView(itemView);
                                    }
                                    gridLayout.addView(itemView);

                                    // The order is saved unless the drag ends on the change zone,
                                    // where the grid is rebuilt from the store instead. On delete,
                                    // the order is saved first and then remove hides the cell and
                                    // rebuilds the grid.
                                    if (!isChanged) {
                                        updateActPositions();
                                    } else updateGrid();

                                    TextView actIdNum = (TextView) draggedView.findViewById(R.id.actIdNum);
                                    if (isDeleted) {
                                        try {
                                            // A failure to parse the stored id is sent to Sentry
                                            // instead of ending the drag handling early.
                                            remove(Integer.parseInt(actIdNum.getText().toString()));
                                        } catch (Exception e) {
                                            Sentry.capture(e);
                                        }
                                        isDeleted = false;
                                    }

                                    if (isChanged){
                                        try {
                                            selectActToChange(Integer.parseInt(actIdNum.getText().toString()));
                                        }catch (Exception e){
                                            Sentry.capture(e);
                                        }
                                        isChanged = false;
                                    }

                                    // Hides the zones and restores their resting colors, the same
                                    // values init sets, then shows the tab and the timer list
                                    // again.
                                    deleteZone.setVisibility(View.GONE);
                                    changeZone.setVisibility(View.GONE);
                                    actChangeTextView.setVisibility(View.GONE);
                                    actDeleteTextView.setVisibility(View.GONE);
                                    actChangeIcon.setVisibility(View.GONE);
                                    actDeleteIcon.setVisibility(View.GONE);
                                    mListener.showTab();
                                    title.setVisibility(View.VISIBLE);
                                    deleteZone.setBackgroundColor(Color.parseColor("#d50000"));
                                    actDeleteIcon.setColorFilter(Color.parseColor("#ffffff"));
                                    actDeleteTextView.setTextColor(Color.parseColor("#ffffff"));
                                    changeZone.setBackgroundColor(Color.parseColor("#075e54"));
                                    actChangeIcon.setColorFilter(Color.parseColor("#ffffff"));
                                    actChangeTextView.setTextColor(Color.parseColor("#ffffff"));
                                    showTimerLayout();
                                }
                            });

                    break;
            }

            return true;
        }
    }


    public ClockFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(
                R.layout.fragment_clock, container, false);
    }

    /**
     * Registers the receiver and takes the host as the listener. Hosts that do not implement
     * OnFragmentInteractionListener fail here with a RuntimeException.
     */
    @Override
    public void  onAttach(Context context) {
        super.onAttach(context);
        receiver = new ClockFragmentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ClockFragment.CLOCK_UPDATE);
        if(getContext() != null)
            getContext().registerReceiver(receiver, filter);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // The receiver registered in onAttach is unregistered here, so broadcasts stop reaching
        // the fragment once it is detached.
        super.onDetach();
        mListener = null;
        if(getContext() != null)
            getContext().unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    /**
     * Pending ticks are removed first, so repeated calls leave one chain, whose first tick runs
     * one second later.
     */
    public void startTime(){
        handler.removeCallbacks(timerCounter);
        handler.postDelayed(timerCounter, TIMER_DELAY);
    }

    /**
     * Each tick rewrites every tracked counter whose position is still inside timers, then posts
     * itself again. This repeats every TIMER_DELAY ms until stopTimer removes it.
     */
    Runnable timerCounter = new Runnable() {
        @Override
        public void run() {
            Logs.d("fdjsfdsilsdf", "tick tac, tick tac..." + Utils.convertMillsTo06DateTimeStrENG(System.currentTimeMillis()));
               for(int i = 0; i<textViews.size(); i++){
                   // Entries with a position past the end of timers are left as they are; they
                   // appear when the list shrinks.
                   if(pos.get(i)<timers.size()){
                       textViews.get(i).setText(Utils.getTimeInWords(timers.get(pos.get(i)).getTotalTimer()));
                   }
            }
            handler.postDelayed(this, TIMER_DELAY);
        }
    };


    public void stopTimer(){
        handler.removeCallbacks(timerCounter);
    }

    /**
     * One Intent is sent three times with its action changed in between: first to the timer
     * service, then to the calendar, then to statistics.
     */
    public void notifyServerDataChanged(){
        Intent intent = new Intent();
        intent.setAction(TimerService.SERVER_UPDATE);
        if(getActivity()!= null)
            getActivity().sendBroadcast(intent);
            intent.setAction(CalendarFragment.CALENDAR_UPDATE);
        if(getActivity()!= null)
            getActivity().sendBroadcast(intent);
            intent.setAction(StatisticsFragment.STATISTICS_UPDATE);
        if(getActivity()!= null)
            getActivity().sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logs.d("fdjsfdsilsdf", "onResume");
        // Runs after onActivityCreated, so the adapter already exists; the list is reloaded from
        // the store and the tick restarts after onPause stopped it.
        timers = mListener.getData().getAllRunningTimerSessions();
        timersAdapter.notifyDataSetChanged();
        startTime();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            // Every request code is handled the same way. A RESULT_OK refreshes the timers and
            // broadcasts the change, and any exception is only printed.
            if(resultCode == Activity.RESULT_OK){
                updateRunningTimers();
                notifyServerDataChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the per-second refresh while the fragment is not resumed; onResume starts it
        // again.
        stopTimer();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The store behind every read and write of activities and timer sessions in this fragment.
         */
        Data getData();
        void showTab();
        /**
         * Called when a long press starts a drag; showTab() is called when the drag ends.
         */
        void hideTab();
    }

    public class ClockFragmentReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Logs.d(DEBUGGING,"received a broadcast from clock fragment. ");
            // After refreshing timers and grid, it forwards the change to statistics and the
            // calendar only, not to the timer service.
            updateRunningTimers();
            updateGrid();
            Intent intentUpdate = new Intent();
            intentUpdate.setAction(StatisticsFragment.STATISTICS_UPDATE);
            if(getActivity()!= null)
                getActivity().sendBroadcast(intentUpdate);
            intentUpdate.setAction(CalendarFragment.CALENDAR_UPDATE);
            if(getActivity()!= null)
                getActivity().sendBroadcast(intentUpdate);

        }
    }

    @Override
    public void onClick(View v) {

    }
}
