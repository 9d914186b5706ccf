package co.renvavex.data;

import android.graphics.Color;

/**
 * Icon choice: the drawable name as title, its search tags and the colour it is shown in.
 */
public class ImageModel {

	private int id;
	private String title;
	private String tags;
	private String colorCode;

	public ImageModel() {
	}

	/**
	 * New empty image: no title or tags, purple like ActivityModel's default.
	 */
	public static ImageModel getInstance()
	{
		ImageModel model = new ImageModel();

		model.id = 0;
		model.title = "";
		model.tags = "";
		model.colorCode = "#9C27B0";

		return model;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public int getColorCodeInt() {
		return Color.parseColor(colorCode);
	}
}
