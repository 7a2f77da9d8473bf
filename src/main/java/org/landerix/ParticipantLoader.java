/*
 * Declares a participant cache: bulk loading, lookup by id or type, group and user subsets, and
 * adding or deleting entries. Groups implements it.
 */
package org.landerix;

import java.util.ArrayList;

public interface ParticipantLoader {

    Participant getParticipant(String id);
    ArrayList<Participant> getParticipantsById(String id);
    ArrayList<Participant> getParticipantsByType(String Type);
    void LoadParticipants(ArrayList<Participant> participant);

    ArrayList<Participant> getGroupParticipants();
    ArrayList<Participant> getUserParticipants();
    ArrayList<Participant> getParticipants();
    void addUser(Participant participant);
    void delete(Participant participant);
}
