/*
 * Shows the events of one selected day in a list and lets the user move between days, pick a date,
 * open events for editing, delete them with a long press, and create a new one. selectedDate is
 * kept at midnight and updateList reloads the shared events list for it from the host's data
 * source. The adapter renders that list directly. onAttach must run first, since it captures the
 * host listener and registers a receiver for CALENDAR_UPDATE broadcasts that trigger a reload.
 * onActivityCreated then publishes the instance through getInstance and calls init. When an edit
 * screen returns RESULT_OK, the list is refreshed and a statistics update is broadcast.
 */
package co.renvavex.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.renvavex.R;
import co.renvavex.activities.TimerEvent;
import co.renvavex.data.EventModel;
import co.renvavex.data.source.Data;
import co.renvavex.util.Logs;
import co.renvavex.util.Utils;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarFragment extends Fragment implements View.OnClickListener {

    private Calendar selectedDate;
    private View view;

    public static final String CALENDAR_UPDATE = "calendar_update";
    public static final String DEBUGGING = "CalendarDebuggning1242";

    public void init() {
        // Clearing the time fields puts selectedDate at midnight, so all day navigation works on
        // whole days.
        selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.MILLISECOND, 0);
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MINUTE, 0);
        selectedDate.set(Calendar.HOUR_OF_DAY, 0);

        view = getView();

        // Without a view, nothing is wired, and updateList must not be called, because it reads
        // from the view.
        if (view == null) {
            return;
        }

        //buttons
        view.findViewById(R.id.cal_fab).setOnClickListener(this);
        view.findViewById(R.id.navigate_to_today).setOnClickListener(this);
        view.findViewById(R.id.prev_day_move).setOnClickListener(this);
        view.findViewById(R.id.next_day_move).setOnClickListener(this);
        view.findViewById(R.id.selected_day).setOnClickListener(this);

        //event list
        recyclerView = (RecyclerView) view.findViewById(R.id.events_list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                recyclerView.getContext(), manager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(manager);
        adapter = new CalendarListAdapter();
        recyclerView.setAdapter(adapter);

        updateList();
    }

    /**
     * Shows the selected day in the toolbar, replaces events with the rows the data source returns
     * for that midnight timestamp, and toggles the "no events" text. The adapter reads the events
     * field on every call, so replacing the list is enough before notifyDataSetChanged.
     */
    public void updateList(){
        ((TextView)view.findViewById(R.id.selected_day)).setText(
                Utils.convertMillisToDayToolbarStr(selectedDate.getTimeInMillis()));

        events.clear();
        events = mListener.getData().getEventsFromDb(selectedDate.getTimeInMillis(), 1);

        if (events.size() < 1){
            view.findViewById(R.id.no_events_text).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.no_events_text).setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cal_fab:
                Intent intent = new Intent(getContext(), TimerEvent.class);
                intent.putExtra("setAsNew", "YES");
                long startTime;
                long finishTime;
                // A new event is prefilled as a 30-minute block (1,800,000 ms). It starts where
                // the first listed event ends, or, on an empty day, it ends at the current clock
                // time on the selected date. For example, at 14:25 it runs from 13:55 to 14:25.
                if (events.size() != 0) {
                    startTime = events.get(0).getLocalEndTime();
                    finishTime = events.get(0).getLocalEndTime() + (30 * 60 * 1000);
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(selectedDate.getTimeInMillis());
                    cal.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE));
                    startTime = cal.getTimeInMillis() - (30 * 60 * 1000);
                    finishTime = cal.getTimeInMillis();
                }
                Logs.d("fdsjif325", "startTime: " + startTime);
                Logs.d("fdsjif325", "finishTime: " + finishTime);
                intent.putExtra("start_time", startTime);
                intent.putExtra("finish_time", finishTime);
                // Request code 123 is shared with the row click, and onActivityResult only checks
                // the result code.
                CalendarFragment.this.startActivityForResult(intent, 123);
                break;

            case R.id.navigate_to_today:
                // Rebuilt from now and truncated to midnight, in the same way as init.
                selectedDate = Calendar.getInstance();
                selectedDate.set(Calendar.MILLISECOND, 0);
                selectedDate.set(Calendar.SECOND, 0);
                selectedDate.set(Calendar.MINUTE, 0);
                selectedDate.set(Calendar.HOUR_OF_DAY, 0);
                updateList();
                break;

            case R.id.next_day_move:
                // Calendar.add rolls over month and year boundaries, so stepping past the last day
                // of a month moves into the next month.
                selectedDate.add(Calendar.DATE, 1);
                updateList();
                break;

            case R.id.prev_day_move:
                selectedDate.add(Calendar.DATE, -1);
                updateList();
                break;
            case R.id.selected_day:
                if (getActivity() != null){
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                            new mDateSetListener(), selectedDate.get(Calendar.YEAR),
                            selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the year, month (zero-based, as Calendar uses) and day are set, so selectedDate stays
     * at midnight.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {

            selectedDate.set(year, month, day);

            updateList();
        }
    }

    ArrayList<EventModel> events = new ArrayList<>();

    private RecyclerView recyclerView;
    CalendarListAdapter adapter;

    /**
     * Rows are bound straight from the fragment's events list, so every change to that list must
     * be followed by a notify call.
     */
    public class CalendarListAdapter extends RecyclerView.Adapter<CalendarListAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView eventImage;
            TextView eventTitle;
            TextView eventTime;
            TextView eventTotal;
            TextView eventComment;
            View selectedItem;

            ViewHolder(View itemView) {
                super(itemView);
                selectedItem = itemView;
                eventImage = itemView.findViewById(R.id.event_image);
                eventTitle = itemView.findViewById(R.id.event_title);
                eventTime = itemView.findViewById(R.id.event_time);
                eventTotal = itemView.findViewById(R.id.event_total_time);
                eventComment = itemView.findViewById(R.id.event_comment);
            }
        }

        private LayoutInflater mInflater;

        CalendarListAdapter() {
            this.mInflater = LayoutInflater.from(getActivity());
        }

        // inflates the row layout from xml when needed
        @Override
        @NonNull
        public CalendarListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.calendar_list_item, parent, false);
            return new CalendarListAdapter.ViewHolder(view);
        }

        // binds the data to the view of each row
        @Override
        public void onBindViewHolder(@NonNull CalendarListAdapter.ViewHolder holder, int position) {

            holder.eventImage.setImageResource(Utils.getImgScr(events.get(position).getImageName(), getContext()));
            holder.eventImage.setColorFilter(Color.parseColor(events.get(position).getColorCode()));
            holder.eventTitle.setText(events.get(position).getTitle());
            holder.eventTime.setText(events.get(position).getLocalStartEndTime());
            holder.eventTotal.setText(Utils.getTimeInWords(events.get(position).getTotalTimeMillis(), getContext()));
            holder.eventComment.setText(events.get(position).getComment());
            // An empty comment hides its view, so rows without comments don't leave a blank line.
            if (events.get(position).getComment().equals("")) {
                holder.eventComment.setVisibility(View.GONE);
            } else {
                holder.eventComment.setVisibility(View.VISIBLE);
            }

            holder.selectedItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (getActivity() == null)
                        return;

                    // Listeners are set at bind time but fire later, so the live adapter position
                    // is re-read and checked against the list. It is -1 when the row is no longer
                    // bound, and the list may have shrunk since binding.
                    if (holder.getAdapterPosition() > -1 && holder.getAdapterPosition() < events.size()) {

                        Logs.d("gdsjfdsif235", "item clicked! " + events.get(holder.getAdapterPosition()).getTitle());

                        Intent intent = new Intent(getActivity(), TimerEvent.class);
                        intent.putExtra("event_id", events.get(holder.getAdapterPosition()).getId());
                        CalendarFragment.this.startActivityForResult(intent, 123);
                    }
                }
            });

            holder.selectedItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if (getActivity() == null)
                        return true;

                    if (holder.getAdapterPosition() > -1 && holder.getAdapterPosition() < events.size()) {

                        // The event is removed from storage and from the in-memory list at once,
                        // with no reload from the data source.
                        mListener.getData().deleteEvent(events.get(holder.getAdapterPosition()).getId());
                        Toast.makeText(getContext(), "event deleted", Toast.LENGTH_SHORT).show();
                        events.remove(holder.getAdapterPosition());
                        notifyDataSetChanged();
                    }

                    // Returning true consumes the long press, so a normal click doesn't also fire.
                    return true;
                }
            });
        }

        // total number of rows
        @Override
        public int getItemCount() {
            return events.size();
        }
    }

    private OnFragmentInteractionListener mListener;
    /**
     * Set in onActivityCreated, so it points at the most recently created instance and stays null
     * until one exists.
     */
    private static CalendarFragment calendarFragment;

    public CalendarFragment() {
        //nothing to do here
    }

    /**
     * Returns the latest fragment whose activity was created.
     */
    public static CalendarFragment getInstance(){
        return calendarFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    CalendarListReceiver receiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The receiver is registered on the host context and lives from attach until detach. A
        // broadcast that arrives before init has run would reach updateList with no view.
        receiver = new CalendarListReceiver();

        // Setting the filter
        IntentFilter filter = new IntentFilter();
        filter.addAction(CALENDAR_UPDATE);
        // Register the receiver using the activity context
        if (getContext() != null) {
            getContext().registerReceiver(receiver, filter);
        }

        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mListener = null;
        // Unregistered only when a context is still available, then dropped.
        if (getContext() != null) {
            getContext().unregisterReceiver(receiver);
        }
        receiver = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Published before init, so callers of getInstance can reach the fragment as soon as its
        // views are being set up.
        calendarFragment = this;

        init();
    }

    /**
     * Reloads the whole day from the data source, so the given event is not read.
     */
    public void removeActHistory(EventModel activity){

        updateList();
    }

    public void updateActHistory(EventModel activity){

        // Writes the change to the data source first, so the reload that follows picks it up.
        mListener.getData().updateEvent(activity);
        updateList();

    }

    public void editActivityEvent(EventModel activity){

        Intent intent = new Intent(getContext(), TimerEvent.class);
        intent.putExtra("event_id", activity.getId());
        intent.putExtra("setAsNew", "NO");
        // Started without a request code, so its result never reaches onActivityResult and the
        // list is not refreshed from here.
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            super.onActivityResult(requestCode, resultCode, data);

            // Any successful result from either launch path reloads the day and tells the
            // statistics screen to update.
            if (resultCode == Activity.RESULT_OK) {

                updateList();

                Intent intent = new Intent();
                intent.setAction(StatisticsFragment.STATISTICS_UPDATE);
                if (getActivity() != null){
                    getActivity().sendBroadcast(intent);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            // Errors during refresh are printed and reported to Sentry instead of being thrown to
            // the caller.
            Sentry.capture(e);
        }
    }

    public class CalendarListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context  context, Intent intent){
            // Reloads the list whenever a CALENDAR_UPDATE broadcast is received.
            Logs.d(DEBUGGING, "received a broadcast from clock fragment. ");
            updateList();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        Data getData();
    }
}
