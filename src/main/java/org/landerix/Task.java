package org.landerix;

/**
 * State of a task or an event message; one row of task_tb or event_tb. status is N (new), P (in
 * progress) or C (completed/confirmed); sync Y once the server knows it.
 */
public class Task {
    private String msgid;
    private String jid;
    private String status;
    private String date;
    private String sync;

    public Task() {
    }

    public Task(String msgid, String jid, String status, String date, String sync) {
        this.msgid = msgid;
        this.jid = jid;
        this.status = status;
        this.date = date;
        this.sync = sync;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }
}
