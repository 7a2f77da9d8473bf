/*
 * Carries the display data for one list row, filled in one of two shapes. The long constructor
 * fills participant fields such as name, status, last-seen text, message, photo path, type, count
 * and a hash string. The five-argument constructor fills only the calendar-style fields: title,
 * subtitle, date text, duration and calendar type. Fields the chosen constructor does not set stay
 * null, or false for isShown, until a setter fills them.
 */
package org.landerix;

public class NavDrawerItem {
	private String participant_name;
	private String status;
	private String lastseen;
	private String message;
	private String photoPath;
	private String cal_title;
	private String subTitle;
	private String dateText1;
	private String duration;
	private String id;
	private String participant_jid;
	private String participant_type;
	private String desc;
	private String md5;
	/**
	 * msgCount is kept as text, not a number, so any formatting is left to the caller.
	 */
	private String msgCount;
	private boolean isShown;
	private String calType;

	public NavDrawerItem() {
	}

	/**
	 * Argument order differs from field order: the first argument is the photo path, and
	 * participant_id is stored as participant_jid. Each value is stored as given, with no checks.
	 */
	public NavDrawerItem(String filePath, String participant_name, String status, String lastseen, String message, String desc, String participant_id, String participant_type, String msgCount, boolean isShown, String id,String md5) {
		this.photoPath = filePath;
		this.participant_name = participant_name;
		this.status = status;
		this.lastseen = lastseen;
		this.message = message;
		this.desc = desc;
		this.participant_jid = participant_id;
		this.participant_type = participant_type;
		this.msgCount = msgCount;
		this.isShown = isShown;
		this.id = id;
		this.md5 = md5;
	}

	/**
	 * Used for calendar-style rows; none of the participant getters return data for an item built
	 * this way.
	 */
	public NavDrawerItem(String cal_title, String subTitle, String dateText1, String duration, String calType) {
		this.cal_title = cal_title;
		this.subTitle = subTitle;
		this.calType=calType;

		this.dateText1 = dateText1;
		this.duration = duration;


		this.calType = calType;
	}

	public String getCal_title() {
		return cal_title;
	}

	public void setCal_title(String cal_title) {
		this.cal_title = cal_title;
	}
	public String getCalType() {
		return calType;
	}

	public void setCalType(String calType) {
		this.calType = calType;
	}


	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getDateText1() {
		return dateText1;
	}

	public void setDateText1(String dateText) {
		this.dateText1 = dateText;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}


	public String getPhotoPath() {
		return photoPath;
	}

	/**
	 * The parameter is named filePath; it is stored as the photo path.
	 */
	public void setPhotoPath(String filePath) {
		this.photoPath = filePath;
	}

	public String getParticipant_name() {
		return participant_name;
	}

	public void setParticipant_name(String participant_name) {
		this.participant_name = participant_name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLastseen() {
		return lastseen;
	}

	public void setLastseen(String lastseen) {
		this.lastseen = lastseen;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Holds what the long constructor received as participant_id.
	 */
	public String getParticipant_jid() {
		return participant_jid;
	}

	public void setParticipant_jid(String participant_jid) {
		this.participant_jid = participant_jid;
	}

	public String getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(String msgCount) {
		this.msgCount = msgCount;
	}

	/**
	 * The boolean getter and setter follow the isShown/setShown naming, not getIsShown.
	 */
	public boolean isShown() {
		return isShown;
	}

	public void setShown(boolean isShown) {
		this.isShown = isShown;
	}

	public String getParticipant_type() {
		return participant_type;
	}

	public void setParticipant_type(String participant_type) {
		this.participant_type = participant_type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
