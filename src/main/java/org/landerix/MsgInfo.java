/*
 * Holds one message with its text, parties, type, source, send, delivery and read timestamps and
 * status flags, all as strings. The static comparator sorts by comparing the date and time strings
 * as text. That ordering is chronological only if the stored formats sort the same way as time
 * does.
 */
package org.landerix;

import java.util.Comparator;

/**
 * One message; one row of msginfo_tb. Every field is text and may be null: a bean with only a few
 * fields set updates only those columns. msgStatus is N (to send), Y (sent), I (received), D
 * (delivered) or R (read).
 */
public class MsgInfo {
    /**
     * id is separate from msgid and has no accessor; only the long constructor sets it.
     */
    private String id;
    private String msgid;
    private String message;
    private String msgType;
    private String type;
    private String sender;
    private String receiver;
    private String source;
    private String msgDate;
    private String msgTime;
    private String deliveryDate;
    private String deliveryTime;
    private String readDate;
    private String readTime;
    private String msgStatus;
    private String deliveryStatus;
    private String readStatus;
    private String replyStatus;
    private String sync;

    /**
     * Oldest first: by msgDate, then msgTime.
     */
    public static final Comparator<MsgInfo> comparator = new Comparator<MsgInfo>() {
        @Override
        public int compare(MsgInfo lhs, MsgInfo rhs) {
            // This is plain string comparison, not date parsing. Zero-padded year-month-day dates
            // and 24-hour times sort correctly, but a day-first or unpadded format would put
            // entries out of order. A null msgDate on either side throws NullPointerException, so
            // every bean sorted with this comparator needs its date set.
            int result = lhs.msgDate.compareTo(rhs.msgDate);
            // Time breaks ties only when the dates are equal, and it too must be non-null there.
            // Equal date and time compare as 0, so a stable sort keeps such entries in their
            // original order.
            return result != 0 ? result : lhs.msgTime.compareTo(rhs.msgTime);
        }
    };

    public MsgInfo() {
    }

    /**
     * The parameters are in a different order from the fields: type comes before source and
     * msgType, and id and sync come last. All arguments are positional Strings, so a misplaced
     * argument still compiles.
     */
    public MsgInfo(String msgid, String message, String sender, String receiver, String type, String source, String msgDate, String msgTime, String deliveryDate, String deliveryTime, String readDate, String readTime, String msgStatus, String deliveryStatus, String readStatus, String replyStatus, String msgType, String id, String sync) {
        this.msgid = msgid;
        this.message = message;
        this.sender = sender;
        this.receiver = receiver;
        this.type = type;
        this.source = source;
        this.msgDate = msgDate;
        this.msgTime = msgTime;
        this.deliveryDate = deliveryDate;
        this.deliveryTime = deliveryTime;
        this.readDate = readDate;
        this.readTime = readTime;
        this.msgStatus = msgStatus;
        this.deliveryStatus = deliveryStatus;
        this.readStatus = readStatus;
        this.replyStatus = replyStatus;
        this.msgType = msgType;
        this.id = id;
        this.sync = sync;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(String msgDate) {
        this.msgDate = msgDate;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(String msgStatus) {
        this.msgStatus = msgStatus;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getReplyStatus() {
        return replyStatus;
    }

    public String getSync() {
        return sync;
    }

    public void setSync(String sync) {
        this.sync = sync;
    }
}
