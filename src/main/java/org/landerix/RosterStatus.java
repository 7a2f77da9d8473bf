/*
 * Holds one roster entry's JID, status text and online flag, and leaves it to each subclass to
 * show that state in a TextView through setMyStatus, given a Context.
 */
package org.landerix;

import android.content.Context;
import android.widget.TextView;

/**
 * Online state of one roster entry. RosterCache hands out clones of the cached entries.
 */
public abstract class RosterStatus implements Cloneable {
    private String jid;
    private String status;
    private boolean online;

    public abstract void setMyStatus(Context c, TextView textView);

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Because the class implements Cloneable, Object.clone succeeds and returns a shallow
        // copy; with only String and boolean fields, later setter calls on the copy do not change
        // the original.
        return super.clone();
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

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
