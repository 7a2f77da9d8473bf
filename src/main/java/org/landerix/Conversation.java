/*
 * Pairs a conversation's message id with the id of a sub-message inside it; a plain mutable holder
 * with no checks on either value.
 */
package org.landerix;

public class Conversation {
    private String msgid;
    private String subMsgid;

    public Conversation(String msgid, String subMsgid) {
        this.msgid = msgid;
        this.subMsgid = subMsgid;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getSubMsgid() {
        return subMsgid;
    }

    public void setSubMsgid(String subMsgid) {
        this.subMsgid = subMsgid;
    }
}
