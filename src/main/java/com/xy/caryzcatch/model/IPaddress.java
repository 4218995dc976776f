/*
 * Holds two text addresses, chat_url and control_url, with plain accessors; both are null until
 * set, and no format is checked.
 */
package com.xy.caryzcatch.model;

public class IPaddress {

    private String chat_url;
    private String control_url;

    public String getChat_url() {
        return chat_url;
    }

    public void setChat_url(String chat_url) {
        this.chat_url = chat_url;
    }

    public String getControl_url() {
        return control_url;
    }

    public void setControl_url(String control_url) {
        this.control_url = control_url;
    }
}
