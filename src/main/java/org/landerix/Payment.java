package org.landerix;

/**
 * A fee to pay; one row of payment_tb. status is N (not paid), P (paid), F (failed) or C
 * (cancelled); sync Y once the server knows it.
 */
public class Payment {
    private String paymentId;
    private String msgid;
    private String jid;
    private String paymentAmount;
    private String status;
    private String dueDate;
    private String paymentDate;
    private String sync;

    public Payment(String paymentId, String msgid, String jid, String paymentAmount, String paymentDate, String status, String dueDate, String sync) {
        this.paymentId = paymentId;
        this.msgid = msgid;
        this.jid = jid;
        this.paymentAmount = paymentAmount;
        this.paymentDate = paymentDate;
        this.status = status;
        this.dueDate = dueDate;
        this.sync = sync;
    }

    public String getMsgid() {
        return msgid;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPaymentDate() {
        return paymentDate;
    }
}
