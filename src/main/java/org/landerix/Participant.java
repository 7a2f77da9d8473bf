/*
 * Holds one user or group as strings: identity, contact, profile, credential, client and timestamp
 * fields. id, name, username, jid, photoPath and password can only be read. type, phoneNo,
 * client_id and calendar_sync can be read and written. seqno, description, designation, location,
 * oriPhotoPath, roles and the two dates have no accessor.
 */
package org.landerix;

/**
 * A user or group of the school; one row of participant_tb. calendar_sync (F all, H only new rows)
 * is only set on the participant sent with request 106 and is never stored.
 */
public class Participant {
    private String seqno;
    private String id;
    private String name;
    private String username;
    private String jid;
    private String type;
    private String phoneNo;
    private String description;
    private String designation;
    private String location;
    private String photoPath;
    private String oriPhotoPath;
    private String password;
    private String client_id;
    private String roles;
    private String createdDate;
    private String updatedDate;
    private String calendar_sync;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getJid() {
        return jid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getPassword() {
        return password;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    /**
     * Returns null unless setCalendar_sync was called, since nothing else here assigns the field.
     */
    public String getCalendar_sync() {
        return calendar_sync;
    }

    public void setCalendar_sync(String calendar_sync) {
        this.calendar_sync = calendar_sync;
    }
}
