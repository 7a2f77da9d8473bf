package org.landerix;

/**
 * Content of a message from the school: the JSON held in the body of a ChatMessage. Which fields
 * are set depends on the source (task, event, payment or plain message).
 */
public class MessageBean {
    private String title;
    private String description;
    private String senderName;
    private String receiverName;
    private String groupName;
    private String start_date;
    private String end_date;
    private String url;
    private String vidUrl;
    private String paymentId;
    private String paymentAmount;
    private String paymentDate;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getUrl() {
        return url;
    }

    public String getVidUrl() {
        return vidUrl;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public String getPaymentDate() {
        return paymentDate;
    }
}
