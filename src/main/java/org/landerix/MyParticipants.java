/*
 * Picks a participant cache by type name, ignoring case: USER or GROUP; any other name yields
 * null.
 */
package org.landerix;

public class MyParticipants {
    public static ParticipantLoader getParticipants(String type) {
        if (type.equalsIgnoreCase("USER")) {
            return Users.getInstance();
        } else if (type.equalsIgnoreCase("GROUP")) {
            return Groups.getInstance();
        }
        return null;
    }
}
