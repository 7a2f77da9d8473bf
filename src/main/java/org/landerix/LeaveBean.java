/*
 * Holds one leave request in mutable fields filled by setters: applicant, client, start and end
 * dates, type, reason and status code.
 */
package org.landerix;

/**
 * One leave request; one row of leave_tb. leaveType is H (half day) or F (full day), leaveStatus
 * 0 applied, 1 approved, 2 rejected.
 */
public class LeaveBean {
    /**
     * leaveId has no accessor and clientId has only a setter, so neither can be read back through
     * this class.
     */
    private String leaveId;
    private String userId;
    private String userName;
    private String clientId;
    /**
     * The dates are stored as text, and nothing checks that the start comes before the end.
     */
    private String leaveStartDate;
    private String leaveEndDate;
    private String leaveType;
    private String leaveReason;
    /**
     * A primitive int, so an unset status reads as 0, which is the same value as applied.
     */
    private int leaveStatus;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getLeaveStartDate() {
        return leaveStartDate;
    }

    public void setLeaveStartDate(String leaveStartDate) {
        this.leaveStartDate = leaveStartDate;
    }

    public String getLeaveEndDate() {
        return leaveEndDate;
    }

    public void setLeaveEndDate(String leaveEndDate) {
        this.leaveEndDate = leaveEndDate;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getLeaveReason() {
        return leaveReason;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }

    public int getLeaveStatus() {
        return leaveStatus;
    }

    public void setLeaveStatus(int leaveStatus) {
        this.leaveStatus = leaveStatus;
    }
}
