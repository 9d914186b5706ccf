/*
 * Lists recorded events, each row showing the title, the local start and end times, and the
 * duration in hours and minutes. Every getView inflates a new row and attaches an
 * EventEditClickListener, so a tap opens that event for editing in the calendar fragment.
 */
package co.renvavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.renvavex.R;
import co.renvavex.data.EventModel;
import co.renvavex.data.source.Data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter {

	Context context;
	ArrayList<EventModel> eventList;
	private static LayoutInflater inflater = null;
	Data data;

	public HistoryListAdapter(Context context, ArrayList<EventModel> eventList) {
		this.context = context;
		this.eventList = eventList;
		data = new Data(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	public int getCount() {
		return eventList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final View vi = inflater.inflate(R.layout.history_list_item, null);

		EventModel eventModel = eventList.get(position);
		// A null entry is drawn with getInstance defaults: an empty title and zero start and end
		// times.
		EventModel event = eventModel != null ? eventModel : EventModel.getInstance();

        // "hh:mm aa" gives a 12-hour clock with an AM/PM marker, in the default locale.
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
        String strStartTime = timeFormat.format(event.getLocalStartTime());
        String strEndTime = timeFormat.format(event.getLocalEndTime());

        // Duration comes from totalTimeMillis, not from end minus start. Example: 5,430,000 ms
        // gives 5430 s, then 90 min, then hours 1 and minutes 30, shown as "01:30". Hours are not
        // capped at 24.
        long duration_seconds = event.getTotalTimeMillis() / 1000;
        long minutes = duration_seconds / 60;
        long hours = minutes / 60;
        long minutes_zeroed = minutes % 60;
        String duration_string = String.format("%02d", hours) + ":" + String.format("%02d", minutes_zeroed);

		((TextView) vi.findViewById(R.id.history_title)).setText(event.getTitle());
		((TextView) vi.findViewById(R.id.history_times)).setText(strStartTime + " - " + strEndTime);
		((TextView) vi.findViewById(R.id.history_duration)).setText(duration_string);
		vi.setOnClickListener(new EventEditClickListener(this, event));

		return vi;
	}

}
