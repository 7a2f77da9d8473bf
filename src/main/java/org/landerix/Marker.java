/*
 * Declares online and offline marking per jid, each reporting to a listener.
 */
package org.landerix;

public interface Marker {
    void online(String jid, OnlineListener onlineListener);

    void offline(String jid, OnlineListener onlineListener);

    void notifier();
}
