/*
 * Feeds a filterable grid of tinted icons to the ActivitySettings screen. getView recycles rows
 * through ViewHolder and draws each ImageModel's image in its color. A tap goes to setSelectedIcon
 * and a long press to showColors on ActivitySettings.getInstance(). getFilter matches a query
 * against each icon's tags, ignoring case, always searching the list given to the constructor. It
 * then replaces iconList with the matches, so positions afterwards refer to the filtered list.
 */
package co.renvavex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import co.renvavex.R;
import co.renvavex.activities.ActivitySettings;
import co.renvavex.data.ImageModel;
import co.renvavex.util.Utils;

import io.sentry.Sentry;

import java.util.ArrayList;

public class IconChoiceAdapter extends BaseAdapter  implements Filterable  {

    /**
     * The list currently shown; the filter replaces it.
     */
    private ArrayList<ImageModel> iconList;
    /**
     * The same list object passed to the constructor. Every filter pass searches it, so clearing
     * the query brings back the full set.
     */
    private ArrayList<ImageModel> backupIconList;
    private static LayoutInflater inflater = null;

    private Context context;
	private ImageModel item;

    public IconChoiceAdapter(ActivitySettings context, ArrayList<ImageModel> iconList) {
    	this.iconList = iconList;
    	this.context = context;

        backupIconList = this.iconList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

	@Override
    public int getCount() {
	    if (iconList.size() == 0) return 0;
        return iconList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        final ViewHolder holderRowView;

        // Inflate a new row and create its holder only when there is no view to reuse
        if (convertView == null) {
            rowView=inflater.inflate(R.layout.icon_choice_item, null);
            holderRowView=new ViewHolder();

            // Object held in ViewHolder
            holderRowView.imageItem=(ImageView) rowView.findViewById(R.id.icon_choice);

            // Setting holderRowView as tag of the View
            rowView.setTag(holderRowView);

        } else {
            rowView=convertView;
            holderRowView=(ViewHolder)rowView.getTag();
        }

        // A null entry returns the row without setting an image or any listener.
        if (iconList.get(position) == null) return rowView;

        holderRowView.imageItem.setImageResource(Utils.getImgScr(iconList.get(position).getTitle(), context));
        holderRowView.imageItem.setColorFilter(Color.parseColor(iconList.get(position).getColorCode()));

        // The listener looks the icon up by position only when tapped, so it reads whichever list
        // iconList holds at that moment.
        rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySettings.getInstance().setSelectedIcon(iconList.get(position));
			}
		});


        rowView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ActivitySettings.getInstance().showColors(iconList.get(position));
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
        
        return rowView;
    }

    /**
     * Keeps the icon ImageView in the row's tag, so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        ImageView imageItem;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                //If there's nothing to filter on, return the original data for your list
                if(constraint == null || constraint.length() == 0)
                {
                    results.values = backupIconList;
                    results.count = backupIconList.size();
                }
                else
                {
                    ArrayList<ImageModel> filterResultsData = new ArrayList<ImageModel>();

                    for(int i=0;i<backupIconList.size();i++){

                        // Both the tags and the query are upper-cased, so the query "cof" matches
                        // the tags "Coffee, Drink".
                        if(backupIconList.get(i).getTags().toUpperCase().contains((constraint.toString().toUpperCase())))
                            filterResultsData.add(backupIconList.get(i));

                        // Results are set inside the loop. When backupIconList is empty they keep
                        // the FilterResults default count of 0, which publishResults handles as no
                        // match.
                        results.values = filterResultsData;
                        results.count = filterResultsData.size();
                    }
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {

                // When nothing matches, the grid is emptied and the view invalidated.
                if(results.count == 0){
                    iconList = new ArrayList<ImageModel>();
                    notifyDataSetInvalidated();
                }
                else
                {
                    try {
                        // For an empty query this is backupIconList itself, so iconList and the
                        // backup become the same object again.
                        iconList = (ArrayList<ImageModel>) results.values;
                        notifyDataSetChanged();
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        // A failed cast leaves iconList unchanged; the error goes to Sentry and to
                        // the log.
                        Sentry.capture(e);
                        e.printStackTrace();
                    }
                }

            }
        };

        return filter;
    }
}
