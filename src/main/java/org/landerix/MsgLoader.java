/*
 * Serves as the process-wide in-memory message cache. getInstance creates the single instance
 * together with the static message list, the contact-to-latest-message map and the conversation
 * map, so it must be called before any other use. The main list is re-sorted by MsgInfo.comparator
 * whenever messages are loaded or added. Query methods scan it linearly and return new lists,
 * while getMessages and getAllMessages hand out the live list itself. Conversation threads are
 * kept separately, one list per parent message id.
 */
package org.landerix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MsgLoader implements MsgFunctions {

    private static MsgLoader instance=null;
    static ArrayList<MsgInfo> messages;
    static ArrayList<MsgInfo> tempMsgs;
    static HashMap<String,MsgInfo> infoHashMap;
    static HashMap<String,ArrayList<MsgInfo>> conversationMap;

    ArrayList<MsgInfo> EventMessages;
    ArrayList<MsgInfo> TaskMessages;


    public static MsgLoader getInstance(){
        if(instance==null){
            instance=new MsgLoader();
            messages=new ArrayList<>();
            tempMsgs=new ArrayList<>();
            infoHashMap=new HashMap<>();
            conversationMap=new HashMap<>();
        }
        return instance;
    }
    private MsgLoader(){

    }

    @Override
    public ArrayList<MsgInfo> getMessageByType(String Type) {
        ArrayList<MsgInfo> msgs=new ArrayList<>();
        for(MsgInfo info:messages){
            if(info.getType().equalsIgnoreCase(Type)){
                msgs.add(info);
            }
        }
        return msgs;
    }

    @Override
    public ArrayList<MsgInfo> getMessagesByJid(String jid) {
        ArrayList<MsgInfo> msgs=new ArrayList<>();
        for(MsgInfo info: messages){
            // A message matches when the jid is either its sender or its receiver, ignoring case.
            if(info.getSender().equalsIgnoreCase(jid)||info.getReceiver().equalsIgnoreCase(jid)){
                msgs.add(info);
            }
        }
        return msgs;
    }

    @Override
    public MsgInfo getMessagesByMsgId(String msgId) {
        for(MsgInfo info: messages){
            // Returns the first match ignoring case, or null when no message has that id.
            if(info.getMsgid().equalsIgnoreCase(msgId)){
                return info;
            }
        }
        return null;
    }

    @Override
    public ArrayList<MsgInfo> getMessageBySource(String source) {
        ArrayList<MsgInfo> msgs=new ArrayList<>();
        for(MsgInfo info:messages){
            if(info.getSource().equalsIgnoreCase(source)){
                msgs.add(info);
            }
        }
        return msgs;
    }

    @Override
    public ArrayList<MsgInfo> getMessages() {
        return messages;
    }

    @Override
    public ArrayList<MsgInfo> getTaskMessages() {
        ArrayList<MsgInfo> msgs=new ArrayList<>();
        for(MsgInfo info:messages){
            // Tasks are selected by source TASK, not by type.
            if(info.getSource().equalsIgnoreCase("TASK")){
                msgs.add(info);
            }
        }
        return msgs;
    }

    @Override
    public ArrayList<MsgInfo> getEventMessage() {
        ArrayList<MsgInfo> msgs=new ArrayList<>();
        for(MsgInfo info:messages){
            if(info.getSource().equalsIgnoreCase("EVENT")){
                msgs.add(info);
            }
        }
        return msgs;
    }

    @Override
    public void LoadMessages(ArrayList<MsgInfo> msgs) {
        // Items are appended, then the whole cache is sorted as addMessages expects; the caller's
        // list keeps its order.
        messages.addAll(msgs);
        Collections.sort(messages,MsgInfo.comparator);
    }

    @Override
    public void addMessages(MsgInfo msg) {
        messages.add(msg);
        // Re-sorts the whole list after each single add, so the new message lands at its ordered
        // position.
        Collections.sort(messages,MsgInfo.comparator);
    }

    @Override
    public void clearMessages() {
        messages.clear();
    }

    @Override
    public void updateMessageStatus(String msgId, String status) {
        try {
            // Matching here is case-sensitive, unlike getMessagesByMsgId. The status is set first,
            // then the matched message is moved to the end of the list, and any exception from the
            // loop is discarded.
            for (MsgInfo msg : messages) {
                if (msg.getMsgid().equals(msgId)) {
                    msg.setMsgStatus(status);
                    messages.remove(msg);
                    messages.add(msg);
                }
            }
        }catch (Exception e){

        }
    }
    @Override
    public void removeMessage(MsgInfo info){
        messages.remove(info);
    }

    @Override
    public ArrayList<MsgInfo> getAllMessages() {
        return messages;
    }

    public void clear(){
        messages.clear();
    }

    @Override
    public void storeRecentMsgFromHashmap(String contact,MsgInfo info){
        // Overwrites any earlier entry for the contact, so the map holds one latest message per
        // contact.
        infoHashMap.put(contact, info);
    }
    @Override
    public void loadConversationMessages(String msgId,ArrayList<MsgInfo> msgs){
        // Stores the caller's list as given, replacing any thread already held for that id.
        conversationMap.put(msgId,msgs);
    }

    @Override
    public ArrayList<MsgInfo> getConversationMessages(String msgId) {
        return conversationMap.get(msgId);
    }

    @Override
    public void updateConversationMessageStatus(String msgId,String submsgid,String status){
        try {
            ArrayList<MsgInfo> msg = conversationMap.get(msgId);
            for (MsgInfo m : msg) {
                // Sub-messages match by exact id; a match gets the new status and is moved to the
                // end of its thread.
                if (m.getMsgid().equals(submsgid)) {
                    m.setMsgStatus(status);
                    msg.remove(m);
                    msg.add(m);
                }
                conversationMap.remove(msgId);
                conversationMap.put(msgId, msg);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void addConversationMessages(String msgId, MsgInfo info) {
        // Copies the existing thread into a fresh list before appending, so a list returned
        // earlier by getConversationMessages is not modified; tempMsgs just points at the newest
        // copy.
        if(conversationMap.containsKey(msgId)){
            tempMsgs=new ArrayList<>();
            tempMsgs.addAll(conversationMap.get(msgId));
            tempMsgs.add(info);
            conversationMap.put(msgId,tempMsgs);
        }else{
            tempMsgs=new ArrayList<>();
            tempMsgs.add(info);
            conversationMap.put(msgId,tempMsgs);
        }
    }

    /**
     * Returns the live map, so edits made by callers change the cache.
     */
    public HashMap<String,MsgInfo> getMsgHashmap(){
        return infoHashMap;
    }
    public void clearHashmap(){
        infoHashMap.clear();
    }
}
