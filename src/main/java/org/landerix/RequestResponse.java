package org.landerix;

/**
 * Envelope of every request to and reply from the server. txnCode is the request code, resCode
 * 001 (success) or 002 (failure), resMsg the text for the user and txnMsg the JSON payload.
 */
public class RequestResponse {
    private String txnCode;
    private String resCode;
    private String resMsg;
    private String txnMsg;

    public static RequestResponse getInstance() {
        return new RequestResponse();
    }

    public String getTxnCode() {
        return txnCode;
    }

    public String getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public String getTxnMsg() {
        return txnMsg;
    }

    public void setTxnCode(String txnCode) {
        this.txnCode = txnCode;
    }

    public void setTxnMsg(String txnMsg) {
        this.txnMsg = txnMsg;
    }
}
