/*
 * Keeps one process-wide map from jid to online flag; getInstance creates it on the first call and
 * must run before any other method.
 */
package org.landerix;

import java.util.HashMap;

public class OnlineUserLoader implements OnlineUser{

    private static OnlineUserLoader instance=null;
    static private HashMap<String,Boolean> userMap;

    public static OnlineUserLoader getInstance(){
        if(instance==null){
            instance=new OnlineUserLoader();
            userMap=new HashMap<>();
        }
        return instance;
    }

    @Override
    public void storeOnlineUsers(String jid, boolean isOnline) {
        // A later call for the same jid replaces the earlier flag.
        userMap.put(jid,isOnline);
    }

    @Override
    public HashMap<String, Boolean> getOnlineUsers() {
        // Returns the live map.
        return userMap;
    }

    @Override
    public boolean getUserIsOnline(String jid) {
        return userMap.get(jid);
    }

    @Override
    public void clearOnlineUsers() {
        userMap.clear();
    }
}
