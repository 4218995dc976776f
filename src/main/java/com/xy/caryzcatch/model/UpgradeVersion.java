/*
 * Holds the upgradeVersion answer as Gson reads it; field names must stay equal to the JSON keys.
 */
package com.xy.caryzcatch.model;

/**
 * The newest app version. switch_status 1 means the update is compulsory.
 */
public class UpgradeVersion {
    /**
     * Defaults to 0 when the key is absent.
     */
    private int version_code;
    /**
     * Any value other than 1, including 0 when the key is absent, is not the compulsory case.
     */
    private int switch_status;
    private String update_info;
    private String url;

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public int getSwitch_status() {
        return switch_status;
    }

    public void setSwitch_status(int switch_status) {
        this.switch_status = switch_status;
    }

    public String getUpdate_info() {
        return update_info;
    }

    public void setUpdate_info(String update_info) {
        this.update_info = update_info;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
