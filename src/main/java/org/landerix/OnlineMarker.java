/*
 * Records a listener per jid and immediately reports an online or offline change to it. Both
 * methods overwrite the shared jid, status and online fields before calling notifier, which reads
 * them back.
 */
package org.landerix;

import java.util.Hashtable;

public class OnlineMarker implements OnlineNotifier {
    private Hashtable<String, OnlineListener> statusListener = new Hashtable<String, OnlineListener>();
    private String jid;
    private String status;
    private boolean online;

    @Override
    public void online(OnlineListener listener, String jid,String status) {
        statusListener.put(jid, listener);
        this.jid = jid;
        this.status=status;
        online=true;
        notifier(jid);
    }

    @Override
    public void offline(OnlineListener listener, String jid,String status) {
        statusListener.put(jid, listener);
        this.jid = jid;
        this.status=status;
        online=false;
        notifier(jid);
    }

    @Override
    public void notifier(String jid) {
        // Uses the last stored flag and status, not values kept per jid.
        statusListener.get(jid).updateStatus(jid,online,status);
    }

}
