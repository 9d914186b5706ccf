/*
 * Shows one image in every color of Utils.IMAGE_COLOR_CODES as a grid, for choosing a tint. The
 * constructor adds, for each color code, one ImageModel from ImageModel.getInstance() with the
 * same title. getView tints the image named by that title with the entry's color. Tapping a cell
 * passes its ImageModel to ActivitySettings.getInstance().setIconColor.
 */
package co.renvavex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import co.renvavex.R;
import co.renvavex.activities.ActivitySettings;
import co.renvavex.data.ImageModel;
import co.renvavex.util.Utils;

import java.util.ArrayList;

public class ColorGridAdapter extends BaseAdapter {


	/**
	 * Entries follow Utils.IMAGE_COLOR_CODES order, so one position indexes both.
	 */
	private ArrayList<ImageModel> coloredImgs = new ArrayList<ImageModel>();
	/**
	 * Static and shared, and reassigned by every constructor.
	 */
	private static LayoutInflater inflater = null;

	private String imageTitle;
	private Context context;

	public ColorGridAdapter(Context context, String image) {

		imageTitle = image;
		this.context = context;

		Log.d("TheThing","The di:!!!!!!!!!!!!!!");
		for (int color = 0;  color < Utils.IMAGE_COLOR_CODES.length; color++) {
			ImageModel img = ImageModel.getInstance();
			img.setTitle(image);
			img.setColorCode(Utils.IMAGE_COLOR_CODES[color]);
			coloredImgs.add(img);
		}
		
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    public int getCount() {

        return coloredImgs.size();

    }

    /**
     * Items are read from coloredImgs directly; this returns null, and getItemId returns 0 for
     * every position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=inflater.inflate(R.layout.icon_choice_item, null);
        // The icon_choice_item layout is also used for the icon grid; here its hint pointer stays
        // hidden.
        vi.findViewById(R.id.hintPointer).setVisibility(View.INVISIBLE);
            ((ImageView)vi.findViewById(R.id.icon_choice)).setImageResource(Utils.getImgScr(imageTitle, context));
            ((ImageView)vi.findViewById(R.id.icon_choice)).setColorFilter(Color.parseColor(coloredImgs.get(position).getColorCode()));

        vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySettings.getInstance().setIconColor(coloredImgs.get(position));
			}
		});
        return vi;
    }

    
}
