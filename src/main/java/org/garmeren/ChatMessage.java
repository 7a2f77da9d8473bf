package org.garmeren;

import org.jivesoftware.smack.packet.Message;

/**
 * The JSON body of every XMPP chat message, both ways. body is AES text of a MessageBean JSON
 * until it is decrypted; attachmentType is the message type (TXT, IMG, VID, DOC or DEL to delete)
 * and source where it comes from (MSG, TSK, ENT, PAY or LEV).
 */
public class ChatMessage {
    public String sender;
    public String receiver;
    public String body;
    public String msgId;
    public boolean isMine;
    private String source;
    public String attachmentType;
    public boolean isReply;
    private String subMsgId;
    public String Date;
    public String Time;
    public String senderName;
    private Message.Type type;
    private String mimeType;

    public ChatMessage(String sender, String receiver, String body, String msgId, boolean isMine, String source, String attachmentType, boolean isReply, String subMsgId) {
        this.sender = sender;
        this.receiver = receiver;
        this.body = body;
        this.msgId = msgId;
        this.isMine = isMine;
        this.source = source;
        this.attachmentType = attachmentType;
        this.isReply = isReply;
        this.subMsgId = subMsgId;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public Message.Type getType() {
        return type;
    }

    public void setType(Message.Type type) {
        this.type = type;
    }

    public String getMimeType() {
        return mimeType;
    }
}
