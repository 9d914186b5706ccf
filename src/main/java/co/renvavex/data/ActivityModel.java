/*
 * Holds one activity's settings: title, icon name, color, category, rating, grid position, and the
 * hidden, synced and package fields. getInstance builds a model filled with defaults, and copyTo
 * writes every field into another instance through its setters. Paired int and boolean accessors
 * store the hidden and synced flags as 0/1 and read them as booleans. Some getters substitute
 * defaults for missing values.
 */
package co.renvavex.data;

import android.graphics.Color;

public class ActivityModel {
	
	private int id;
	private int serverId;
	private String title;
	private String imageName;
	private String colorCode;
	private int commentType;
	private String category;
	private int productivityRating;
	private int gridPosition;
	private int hidden;
	private int synced;
	private String packageName;
	private long lastUpdated;

    public ActivityModel() {
    }

    /**
     * Defaults: title "(No Title)", icon "tag_icon", color "#9C27B0", rating 3, every number 0,
     * and empty category and package. The plain constructor instead leaves strings null and
     * numbers 0.
     */
    public static ActivityModel getInstance()
	{
		ActivityModel model = new ActivityModel();
		
		model.id = 0;
		model.serverId = 0;
		model.title = "(No Title)";
		model.imageName = "tag_icon";
		model.colorCode = "#9C27B0";
		model.commentType = 0;
		model.category = "";
		model.productivityRating = 3;
		model.gridPosition = 0;
		model.hidden = 0;
		model.synced = 0;
		model.packageName = "";
		model.lastUpdated = 0;

		return model;
	}

	/**
	 * Copies raw field values, so a null imageName or colorCode stays null in the destination
	 * instead of taking a getter default.
	 */
	public void copyTo(ActivityModel destination)
	{	
		destination.setId(id);
		destination.setServerId(serverId);
		destination.setTitle(title);
		destination.setImageName(imageName);
		destination.setColorCode(colorCode);
		destination.setCommentType(commentType);
		destination.setCategory(category);
		destination.setProductivityRating(productivityRating);
		destination.setGridPosition(gridPosition);
		destination.setHiddenInt(hidden);
		destination.setPackageName(packageName);
		destination.setLastUpdated(lastUpdated);
		destination.setSyncedInt(synced);
	}	

	/*************** Synced flag **************/
	public int getSyncedInt() {
		return synced;
	}

	public void setSyncedInt(int synced) {
		this.synced = synced;
	}
	
	/**
	 * Only 1 counts as synced. setSyncedInt can store any int, and a stored 2 makes isSynced
	 * false.
	 */
	public void setSynced(boolean synced) {
		if (synced) {
			this.synced = 1;
		} else {
			this.synced = 0;
		}
	}
	
	public boolean isSynced() {
		return (synced == 1);
	}

	/*************** Properties **************/

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getServerId() {
		return serverId;
	}

	public void setServerId(int server_id) {
		this.serverId = server_id;
	}
	
	public String getImageName() {
		// This getter writes the fallback "empty_circle_icon" into the field. After the first call
		// the model holds that value, and copyTo passes it on.
		if(imageName == null || imageName.equals(""))
			imageName = "empty_circle_icon";
		return imageName;
	}

	public void setImageName(String image_name) {
		this.imageName = image_name;
	}
	
	public String getColorCode() {
		// Like getImageName, stores the default color in the field when it is missing.
		if(colorCode == null || colorCode.equals(""))
			colorCode = "#9C27B0";
		return colorCode;
	}

	public void setColorCode(String color_code) {
		this.colorCode = color_code;
	}
	
	/**
	 * Parses the field directly, so the getColorCode fallback does not apply here.
	 */
	public int getColorCodeInt() {
		return Color.parseColor(colorCode);
	}	
	
	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int comment_type) {
		this.commentType = comment_type;
	}
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getProductivityRating() {
		return productivityRating;
	}

	public void setProductivityRating(int productivity_rating) {
		this.productivityRating = productivity_rating;
	}
	
	public int getGridPosition() {
		return gridPosition;
	}
	
	public void setGridPosition(int grid_position) {
		this.gridPosition = grid_position;
	}
	
	public int getHiddenInt() {
		return hidden;
	}
	
	public void setHiddenInt(int hidden) {
		this.hidden = hidden;
	}
	
	public boolean getHidden() {
		return (hidden == 1);
	}

	public void setHidden(boolean hidden) {
		if (hidden) {
			this.hidden = 1;
		} else {
			this.hidden = 0;
		}
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(long last_updated) {
		this.lastUpdated = last_updated;
	}

	public String getPackageName() {
		if(packageName == null) return "";
		return packageName;
	}

	public void setPackageName(String package_name) {
		this.packageName = package_name;
	}	
}
