package org.landerix;

/**
 * One option of settings_tb with its value.
 */
public class SettingsBean {
    private String options;
    private String value;

    public void setOptions(String options) {
        this.options = options;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
