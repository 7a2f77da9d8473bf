/*
 * Declares lookups between users and groups, fed by a list of Linker pairs.
 */
package org.landerix;

import java.util.ArrayList;

public interface LinkedParticipants {
    ArrayList<Participant> getUsersByGroup(String Groupid);

    ArrayList<Participant> getGroupsByUser(String Userid);

    void LinkedParticipants(ArrayList<Linker> lparticipants);
}
