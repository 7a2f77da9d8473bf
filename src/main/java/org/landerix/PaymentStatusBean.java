package org.landerix;

/**
 * Payment status of a message sent to the server with request 104.
 */
public class PaymentStatusBean {
    private String msgId;
    private String user_id;
    private String status;
    private String paymentDate;

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }
}
