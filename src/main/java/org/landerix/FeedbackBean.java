/*
 * Holds a user id, a client id and a feedback text; it has setters but no getters.
 */
package org.landerix;

/**
 * Feedback text of a participant, sent with request 108.
 */
public class FeedbackBean {
    private String userId;
    private String clientId;
    private String description;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
