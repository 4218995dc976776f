/*
 * Holds an int total_brilliant, a text now_brilliant and two notify strings, with accessors that
 * only store and return fields.
 */
package com.xy.caryzcatch.model;

public class SigningResult {

    private int total_brilliant;
    /**
     * now_brilliant is a String while total_brilliant is an int, so comparing them needs parsing.
     */
    private String now_brilliant;
    private String notify;
    private String notify_two;

    public int getTotal_brilliant() {
        return total_brilliant;
    }

    public void setTotal_brilliant(int total_brilliant) {
        this.total_brilliant = total_brilliant;
    }

    public String getNow_brilliant() {
        return now_brilliant;
    }

    public void setNow_brilliant(String now_brilliant) {
        this.now_brilliant = now_brilliant;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getNotify_two() {
        return notify_two;
    }

    public void setNotify_two(String notify_two) {
        this.notify_two = notify_two;
    }
}
