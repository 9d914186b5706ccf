/*
 * Supplies a grid of activities for picking one. Each cell shows an ActivityModel's title and its
 * icon tinted with the activity's color. A tap hands that model to the hosting context through
 * CalendarActivityInterface, so the context given to the constructor must implement that
 * interface, or the cast in the click handler fails at tap time. Every getView call inflates a
 * fresh cell.
 */
package co.renvavex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.renvavex.R;
import co.renvavex.activities.TimerEvent;
import co.renvavex.data.ActivityModel;
import co.renvavex.data.source.Data;
import co.renvavex.util.Utils;

import java.util.ArrayList;

public class CalendarChooseActAdapter extends BaseAdapter {

	Context context;
	ArrayList<ActivityModel> activityList;
	/**
	 * Static, so each new adapter overwrites the one inflater that all instances share.
	 */
	private static LayoutInflater inflater = null;
	Data data;
    TimerEvent timerEvent;

    public CalendarChooseActAdapter(Context context, ArrayList<ActivityModel> activityList) {

		this.context = context;
		this.activityList = activityList;
		data = new Data(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * Callback the hosting context implements to receive the tapped activity.
	 */
	public interface CalendarActivityInterface {
		void setChosenItem(ActivityModel activity);
	}
	
	public int getCount() {
		return activityList.size();
	}
	
	/**
	 * Returns the index itself, not the ActivityModel at that index.
	 */
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final View vi = inflater.inflate(R.layout.cal_gridview_item, null);

        timerEvent = new TimerEvent();

		final ActivityModel actItem = activityList.get(position);
		
		((TextView) vi.findViewById(R.id.act_title)).setText(actItem.getTitle());
		((TextView) vi.findViewById(R.id.act_title)).setHorizontallyScrolling(true);
		((ImageView) vi.findViewById(R.id.act_icon)).setImageResource(Utils.getImgScr(actItem.getImageName(), context));
		((ImageView) vi.findViewById(R.id.act_icon)).setColorFilter(Color.parseColor(actItem.getColorCode()));

		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CalendarActivityInterface)context).setChosenItem(actItem);
			}
		});		

		return vi;
	}
}
