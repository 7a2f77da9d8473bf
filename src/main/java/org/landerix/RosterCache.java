/*
 * Keeps a static jid-to-status table. loadCahce stores a fresh ParticipantRoster per jid,
 * replacing any earlier one, while getStatus returns a clone of the stored entry rather than the
 * entry itself.
 */
package org.landerix;

import java.util.Hashtable;

public class RosterCache {
    private static Hashtable<String, RosterStatus> onlineMap = new Hashtable<String, RosterStatus>();
    private static String TAG = "RosterCache";

    public static RosterStatus getStatus(String jid) {

        RosterStatus mStatus = onlineMap.get(jid);
        try {
            return (RosterStatus) mStatus.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Reached only when cloning is refused; the stack trace is printed and null is returned.
        return null;
    }

    public static void loadCahce(String jid, String status, boolean isOnline) {
        ParticipantRoster roster = new ParticipantRoster();
        roster.setJid(jid);
        roster.setStatus(status);
        roster.setOnline(isOnline);
        onlineMap.put(jid, roster);
    }

}
