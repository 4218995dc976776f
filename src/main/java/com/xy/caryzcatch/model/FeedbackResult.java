/*
 * Holds three plain fields, an int appeal_type, a text illustrate and an int detail, with
 * accessors that only store and return them; the ints read 0 until set.
 */
package com.xy.caryzcatch.model;

public class FeedbackResult {

    private int appeal_type;
    private String illustrate;
    private int detail;

    public int getAppeal_type() {
        return appeal_type;
    }

    public void setAppeal_type(int appeal_type) {
        this.appeal_type = appeal_type;
    }

    public String getIllustrate() {
        return illustrate;
    }

    public void setIllustrate(String illustrate) {
        this.illustrate = illustrate;
    }

    public int getDetail() {
        return detail;
    }

    public void setDetail(int detail) {
        this.detail = detail;
    }
}
