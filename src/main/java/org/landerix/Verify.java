package org.landerix;

/**
 * Login request (101): the mobile number as id, the user id as username, and the device id.
 */
public class Verify {
    private String id;
    private String deviceId;
    private String username;

    public static Verify getInstance() {
        return new Verify();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
