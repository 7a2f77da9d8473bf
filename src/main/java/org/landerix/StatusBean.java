package org.landerix;

/**
 * Status code of a message, task or event sent to the server with request 104 and echoed back.
 */
public class StatusBean {
    private String msgId;
    private String user_id;
    private String status;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
