/*
 * Holds one recorded event: title, comment, kind, category, rating, icon and color, the sync and
 * delete flags, and its start, end, create and update times in UTC milliseconds. The local-time
 * accessors and the string formatters convert between UTC and local time through Utils. Stored
 * fields therefore stay in UTC while display code reads local values. getInstance builds a default
 * event, copyTo writes every field into another instance, and 0/1 ints back the synced and deleted
 * flags.
 */
package co.renvavex.data;

import co.renvavex.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventModel {
	private int id;
	private String serverId;
	private String kind;
	private String title;
	private String comment;
	private long startTimeUTC;
	private long endTimeUTC;
	private long createTimeUTC;
	private long updateTimeUTC;
	private String category;
	private int productivityRating;
	private long totalTimeMillis;
	private int colorId;
	/**
	 * These initializers make a plainly constructed event synced and not deleted, whereas
	 * getInstance sets isSynced to 0.
	 */
	private int isSynced = 1;
	private int isDeleted = 0;
	private String imageName;
	private String colorCode;
	private String packageName;
	private int timerSessionId;

	/**
	 * Defaults: kind "timer"; empty server id, title, comment, category and package; rating 3;
	 * colorId 2; icon "empty_circle_icon"; color "#9C27B0"; all times 0; not synced.
	 * totalTimeMillis keeps its zero default.
	 */
	public static EventModel getInstance() {
		EventModel model = new EventModel();
		

		model.id = 0;
		model.serverId = "";
		model.kind = "timer";
		model.title = "";
		model.comment = "";
		model.startTimeUTC = 0;
		model.endTimeUTC = 0;
		model.createTimeUTC = 0;
		model.updateTimeUTC = 0;
		model.category = "";
		model.productivityRating = 3;
		model.colorId = 2;		
		model.isSynced = 0;
		model.isDeleted = 0;
		model.timerSessionId = 0;
		model.imageName = "empty_circle_icon";
		model.colorCode = "#9C27B0";
		model.packageName = "";
		
		return model;
		
	}

	/**
	 * Copies raw field values through the setters, so null strings stay null instead of taking
	 * getter defaults.
	 */
	public void copyTo(EventModel destination) {	
		destination.setId(id);
		destination.setServerId(serverId);
		destination.setKind(kind);
		destination.setTitle(title);
		destination.setComment(comment);
		destination.setStartTimeUTC(startTimeUTC);
		destination.setEndTimeUTC(endTimeUTC);
		destination.setCreateTimeUTC(createTimeUTC);
		destination.setUpdateTimeUTC(updateTimeUTC);
		destination.setCategory(category);
		destination.setProductivityRating(productivityRating);
		destination.setTotalTimeMillis(totalTimeMillis);
		destination.setColorId(colorId);
		destination.setColorCode(colorCode);
		destination.setImageName(imageName);
		destination.setDeletedInt(isDeleted);
		destination.setSyncedInt(isSynced);
		destination.setPackageName(packageName);
		destination.setTimerSessionId(timerSessionId);
	}
	
	public int getTimerSessionId() {
		return timerSessionId;
	}

	public void setTimerSessionId(int timerSessionId) {
		this.timerSessionId = timerSessionId;
	}
	
	public String getPackageName() {
		if(packageName == null) return "";
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}	
	
	/**
	 * Unlike ActivityModel, this fallback is returned without being stored. It is "tag_icon"
	 * rather than the "empty_circle_icon" that getInstance assigns.
	 */
	public String getImageName() {
		if(imageName == null || imageName.equals(""))
			return "tag_icon";
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	
	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}	
	
	/**
	 * A method, not a constructor, since it declares a return type. It ignores this instance and
	 * returns a new default event from getInstance.
	 */
	public EventModel EventModel() {
		return EventModel.getInstance();
	}
	
	/*************** Synced flag **************/	
	public boolean isSynced() {
		return (isSynced == 1);
	}
	
	public int isSyncedInt() {
		return isSynced;
	}	
	
	public void setSynced(boolean isSynced) {
		if (isSynced) {
			this.isSynced = 1;
		} else {
			this.isSynced = 0;
		}
	}				
	
	/**
	 * True when serverId is null, empty or only whitespace, as with getInstance's empty server id.
	 */
	public boolean isNew() {
		return (getServerId() == null || getServerId().trim().equals(""));
	}
	
	public long getTotalTimeMillis() {
		return totalTimeMillis;
	}
	
	public void setTotalTimeMillis(long totalTimeMillis) {
		this.totalTimeMillis = totalTimeMillis;
	}
	
	/**
	 * Computed from the UTC fields alone, independent of totalTimeMillis; negative when the end
	 * precedes the start.
	 */
	public long getTimeDifference() {
		return this.endTimeUTC - this.startTimeUTC;
	}

	public void setSyncedInt(int isSynced) {
		this.isSynced = isSynced;
	}

	public void setDeletedInt(int isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	public boolean isDeleted() {
		return (isDeleted == 1);
	}

	public int isDeletedInt() {
		return isDeleted;
	}
	
	/**
	 * Stores 1 or 0. isDeleted() counts only 1, so a value such as 2 set through setDeletedInt
	 * reads as not deleted.
	 */
	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted ? 1 : 0;
	}
	
	public int getColorId() {
		return colorId;
	}

	public void setColorId(int colorId) {
		this.colorId = colorId;
	}	
	
	public String getColorCode() {
		if(colorCode == null || colorCode.equals(""))
			return "#9C27B0";
		return colorCode;
	}		


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getComment() {
		if(comment == null) return "";
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getStartTimeUTC() {
		return startTimeUTC;
	}

	public void setStartTimeUTC(long startTimeUTC) {
		this.startTimeUTC = startTimeUTC;
	}

	public long getEndTimeUTC() {
		return endTimeUTC;
	}

	public void setEndTimeUTC(long endTimeUTC) {
		this.endTimeUTC = endTimeUTC;
	}	
	
	/**
	 * The caller passes local milliseconds, but only the UTC value is stored; getLocalStartTime
	 * converts it back.
	 */
	public void setLocalStartTime(long startTimeMillis) {
		this.startTimeUTC = Utils.convertMillsFromLocalToUTC(startTimeMillis);
	}

	public long getLocalStartTime() {
		return Utils.convertMillsFromUTCToLocal(this.startTimeUTC);
	}

	public void setLocalEndTime(long endTimeMillis) {
		this.endTimeUTC = Utils.convertMillsFromLocalToUTC(endTimeMillis);
	}

	public long getLocalEndTime() {
		return Utils.convertMillsFromUTCToLocal(this.endTimeUTC);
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

	public void setProductivityRating(int productivityRating) {
		this.productivityRating = productivityRating;
	}	
	
	public String getLocalStartDateString() {
		// "EEE, dd MMM yyyy" gives the abbreviated weekday, a two-digit day, the abbreviated month
		// and a four-digit year, in the default locale.
		SimpleDateFormat date_format = new SimpleDateFormat("EEE, dd MMM yyyy");
		long local_start_time_millis = Utils.convertMillsFromUTCToLocal(startTimeUTC);
		return date_format.format(new Date(local_start_time_millis));
	}

	public String getLocalStartTimeString() {
		// "hh:mm aa" gives a 12-hour clock with an AM/PM marker.
		SimpleDateFormat date_format = new SimpleDateFormat("hh:mm aa");
		long local_start_time_millis = Utils.convertMillsFromUTCToLocal(startTimeUTC);
		return date_format.format(new Date(local_start_time_millis));
	}

	public String getLocalEndTimeString() {
		SimpleDateFormat date_format = new SimpleDateFormat("hh:mm aa");
		long local_end_time_millis = Utils.convertMillsFromUTCToLocal(endTimeUTC);
		return date_format.format(new Date(local_end_time_millis));
	}

	public String getLocalEndDateString() {
		SimpleDateFormat date_format = new SimpleDateFormat("EEE, dd MMM yyyy");
		long local_end_time_millis = Utils.convertMillsFromUTCToLocal(endTimeUTC);
		return date_format.format(new Date(local_end_time_millis));
	}

	/**
	 * The local dates decide, so an event within one local day gets one date, also near midnight.
	 */
	public String getLocalStartEndDates() {

		if (getLocalStartDateString().equals(getLocalEndDateString())) {
			return getLocalStartDateString();
		}

		// Reached only when the two local dates differ, giving "start date - end date".
		String local_start_end_dates = getLocalStartDateString() + " - " + getLocalEndDateString();
		return local_start_end_dates;
	}

	public String getLocalStartEndTime() {
		// Clock times only, so an event spanning several days shows just its start and end times
		// here.
		String local_start_end_time = getLocalStartTimeString() + " - " + getLocalEndTimeString();
		return local_start_end_time;
	}	

	public long getCreateTimeUTC() {
		return createTimeUTC;
	}

	public void setCreateTimeUTC(long createTimeUTC) {
		this.createTimeUTC = createTimeUTC;
	}

	public long getUpdateTimeUTC() {
		return updateTimeUTC;
	}

	public void setUpdateTimeUTC(long updateTimeUTC) {
		this.updateTimeUTC = updateTimeUTC;
	}
}
