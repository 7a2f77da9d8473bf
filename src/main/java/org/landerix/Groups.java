/*
 * Keeps a process-wide cache of participants and the subset whose type is G. Callers get the
 * single instance through getInstance, which must run before any other method because it creates
 * both static lists. LoadParticipants then replaces the full list and appends its G entries to the
 * group list. Lookups by id scan only the group list, while lookups by type scan the full list.
 */
package org.landerix;

import java.util.ArrayList;

public class Groups implements ParticipantLoader {

    private static Groups instance = null;
    static ArrayList<Participant> participants;
    static ArrayList<Participant> groupParticipants;

    /**
     * Lazy creation with no synchronization; the static lists are set only on the first call.
     */
    public static Groups getInstance() {
        if (instance == null) {
            instance = new Groups();
            participants = new ArrayList<>();
            groupParticipants = new ArrayList<>();
        }
        return instance;
    }

    private Groups() {

    }

    @Override
    public Participant getParticipant(String id) {
        // Matches ids ignoring case and returns the first hit, or null when none matches.
        for (Participant p : groupParticipants) {
            if (p.getJid().equalsIgnoreCase(id)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public ArrayList<Participant> getParticipantsById(String id) {
        ArrayList<Participant> p = new ArrayList<>();
        for (Participant pt : groupParticipants) {
            if (pt.getJid().equalsIgnoreCase(id)) {
                p.add(pt);
            }
        }
        return p;
    }

    @Override
    public ArrayList<Participant> getParticipantsByType(String Type) {
        ArrayList<Participant> p = new ArrayList<>();
        for (Participant pt : participants) {
            if (pt.getType().equalsIgnoreCase(Type)) {
                p.add(pt);
            }
        }
        return p;
    }

    @Override
    public void LoadParticipants(ArrayList<Participant> participant) {
        // Takes the caller's list itself as the full list; group entries are appended to what
        // groupParticipants already holds, not substituted for it.
        this.participants = participant;
        for (Participant p : participants) {
            if (p.getType().equalsIgnoreCase("G")) {
                groupParticipants.add(p);
            }
        }
    }

    @Override
    public ArrayList<Participant> getGroupParticipants() {

        return groupParticipants;
    }

    @Override
    public ArrayList<Participant> getUserParticipants() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ArrayList<Participant> getParticipants() {
        return participants;
    }

    /**
     * Adds to both lists whatever the participant's type.
     */
    @Override
    public void addUser(Participant participant) {
        participants.add(participant);
        groupParticipants.add(participant);
    }

    @Override
    public void delete(Participant participant) {
        int index = participants.indexOf(participant);
        participants.remove(index);

        int groupIndex = groupParticipants.indexOf(participant);
        groupParticipants.remove(groupIndex);
    }

}
