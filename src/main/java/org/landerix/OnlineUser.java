/*
 * Declares a store of per-jid online flags that can be queried and cleared.
 */
package org.landerix;

import java.util.HashMap;

public interface OnlineUser {
    void storeOnlineUsers(String jid,boolean isOnline);
    HashMap<String,Boolean> getOnlineUsers();
    boolean getUserIsOnline(String jid);
    void clearOnlineUsers();
}
