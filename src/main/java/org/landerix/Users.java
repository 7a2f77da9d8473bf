/*
 * Singleton in-memory registry of participants. LoadParticipants and addUser fill a list of all
 * participants and a sublist of those with type U. Lookups scan these lists case-insensitively.
 * LinkedParticipants turns group-user links into group-to-users and user-to-groups maps plus
 * member counts. All collections are static and created by the first getInstance call, so that
 * call must precede any other member.
 */
package org.landerix;

import java.util.ArrayList;
import java.util.HashMap;

public class Users implements ParticipantLoader,LinkedParticipants {

	static HashMap<String,ArrayList<Participant>> usersByGroup;
	static HashMap<String,ArrayList<Participant>> groupByUsers;
	static ArrayList<Participant> userParticipants;
	/**
	 * One map for both group ids and user ids, so a group and a user with the same id share an
	 * entry.
	 */
	static HashMap<String,Integer> partipantsCount;
	static ArrayList<Participant> participants;
	private static Users instance;
	
	
	private Users(){
		
	}
	
	public static Users getInstance() {
		if(instance == null){
			instance = new Users();
			usersByGroup = new HashMap<String,ArrayList<Participant>>();
			groupByUsers = new HashMap<String,ArrayList<Participant>>();
			userParticipants = new ArrayList<Participant>();
			participants = new ArrayList<Participant>();
			partipantsCount = new HashMap<String,Integer>();
		}
		return instance;
	}
	
	@Override
	public Participant getParticipant(String jid) {
		for(Participant participant : participants){
			if(participant.getJid().equalsIgnoreCase(jid)){
				return participant;
			}
		}
		return new Participant();
	}
	
	@Override
	public ArrayList<Participant> getParticipantsById(String uId){
		ArrayList<Participant> plist = new ArrayList<Participant>();
		for(Participant participant : userParticipants){
			if(participant.getJid().equalsIgnoreCase(uId)){
				plist.add(participant);
			}
		}
		return plist;
	}
	
	@Override
	public ArrayList<Participant> getParticipantsByType(String uType){
		ArrayList<Participant> plist = new ArrayList<Participant>();
		for(Participant participant : participants){
			if(participant.getType().equalsIgnoreCase(uType)){
				plist.add(participant);
			}
		}
		return plist;
	}

	@Override
	public ArrayList<Participant> getGroupsByUser(String userId) {
		// Returns null for a user that has no links.
		return groupByUsers.get(userId);
	}

	@Override
	public ArrayList<Participant> getUsersByGroup(String groupID) {
		return usersByGroup.get(groupID);
	}

	@Override
	public void LoadParticipants(ArrayList<Participant> participantList) {
		// Appends instead of replacing, so loading the same list twice duplicates every entry.
		participants.addAll(participantList);
		for(Participant participant : participantList){
			if(participant.getType().equalsIgnoreCase("U")){
				userParticipants.add(participant);
			}
		}
		
	}

	@Override
	public ArrayList<Participant> getGroupParticipants() {
		throw new UnsupportedOperationException("Get the detils from Groups");
	}

	@Override
	public ArrayList<Participant> getUserParticipants() {
		return userParticipants;
	}

	@Override
	public ArrayList<Participant> getParticipants() {
		return participants;
	}

	public int getCountById(String id) {
		// Unboxes the stored count for the id.
		return partipantsCount.get(id);
	}
	
	@Override
	public void addUser(Participant participant){
		participants.add(participant);
		userParticipants.add(participant);
	}
	
	@Override
	public void delete(Participant participant){
		int index = participants.indexOf(participant);
		participants.remove(index);
		index = userParticipants.indexOf(participant);
		userParticipants.remove(index);
	}
	
	/**
	 * Only the full list is emptied; the user sublist and the maps keep their entries.
	 */
	public void clear(){
		participants.clear();
	}

	@Override
	public void LinkedParticipants(ArrayList<Linker> links) {
		ArrayList<Participant> plist = new ArrayList<Participant>();
		ArrayList<Participant> glist = new ArrayList<Participant>();
		String priGroupId = null,currGroupid;
		String priUserId = null,currUserId;
		for(Linker link : links){
			currGroupid = link.groupJid;
			// store the collected users once the group changes
			if((currGroupid == null ? priGroupId != null : !currGroupid.equals(priGroupId)) && !plist.isEmpty()){
				usersByGroup.put(priGroupId, plist);
				partipantsCount.put(priGroupId,plist.size());
				plist = new ArrayList<Participant>();
			}
			priGroupId = currGroupid;
			// Users and groups are both resolved through the full participants list, which must
			// therefore be loaded first.
			plist.add(getParticipant(link.UserJid));
			currUserId = link.UserJid;
			// store the collected groups once the user changes
			if((currUserId == null ? priUserId != null : !currUserId.equals(priUserId)) && !glist.isEmpty()){
				groupByUsers.put(priUserId, glist);
				partipantsCount.put(priUserId,glist.size());
				glist = new ArrayList<Participant>();
			}
			priUserId = currUserId;
			glist.add(getParticipant(link.groupJid));
		}
		// store the last group's users and the last user's groups
		if(!plist.isEmpty()){
			usersByGroup.put(priGroupId, plist);
			partipantsCount.put(priGroupId,plist.size());
		}
		if(!glist.isEmpty()){
			groupByUsers.put(priUserId, glist);
			partipantsCount.put(priUserId,glist.size());
		}
	}
}
