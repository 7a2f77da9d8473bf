/*
 * Declares online and offline reporting per jid, with a listener and status text.
 */
package org.landerix;

public interface OnlineNotifier {
    void online(OnlineListener listener, String jid,String status);

    void offline(OnlineListener listener, String jid,String status);

    public void notifier(String jid);
}
