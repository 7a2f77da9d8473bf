/*
 * Holds one calendar entry: title, description, client, start and end dates, owner id and type,
 * all as strings. client_id, start_time, end_time and group_id have no constructor argument and no
 * setter, so they stay null unless they are filled some other way.
 */
package org.landerix;

/**
 * One row of calendar_tb: a calendar entry from the server (request 106) or an event message
 * (type ENT, user_id holding its message id). Dates are text.
 */
public class CalendarBean {
    private String title;
    private String description;
    private String client_id;
    private String client_name;
    private String start_date;
    private String end_date;
    private String start_time;
    private String end_time;
    private String user_id;
    private String group_id;
    private String type;

    /**
     * The dates are kept exactly as given, with no parsing. Of the constructor fields, only
     * start_date and end_date can be changed later.
     */
    public CalendarBean(String title, String description, String client_name, String start_date, String end_date, String user_id, String type) {
        this.title = title;
        this.description = description;
        this.client_name = client_name;
        this.start_date = start_date;
        this.end_date = end_date;
        this.user_id = user_id;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getType() {
        return type;
    }
}
