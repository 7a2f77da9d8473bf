/*
 * Declares the message cache contract: loading, adding and removing messages, status updates by
 * message id, filtered views by source, type or jid, a per-contact recent-message map, and
 * per-conversation message lists keyed by a parent message id.
 */
package org.landerix;

import java.util.ArrayList;

public interface MsgFunctions {
    void LoadMessages(ArrayList<MsgInfo> messages);
    void addMessages(MsgInfo info);
    void updateMessageStatus(String msgId,String status);
    void addConversationMessages(String msgId,MsgInfo info);
    ArrayList<MsgInfo> getMessages();
    ArrayList<MsgInfo> getMessageBySource(String source);
    ArrayList<MsgInfo> getMessageByType(String type);
    ArrayList<MsgInfo> getMessagesByJid(String jid);
    ArrayList<MsgInfo> getTaskMessages();
    ArrayList<MsgInfo> getEventMessage();
    /**
     * MsgLoader matches this argument against message ids.
     */
    MsgInfo getMessagesByMsgId(String jid);
    void removeMessage(MsgInfo info);
    ArrayList<MsgInfo> getAllMessages();
    void clearMessages();
    void storeRecentMsgFromHashmap(String contact,MsgInfo info);
    void loadConversationMessages(String msgid,ArrayList<MsgInfo> msgs);
    void updateConversationMessageStatus(String msgId,String submsgId,String status);
    ArrayList<MsgInfo> getConversationMessages(String msgid);
}
