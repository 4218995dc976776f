/*
 * Holds one entry of the system message page; ApiStore.sysNotification reads a List of these
 * through a TypeToken. type decides which fields matter, but the class stores all of them as
 * given, with no checks. Gson maps by name, so field names must stay equal to the JSON keys.
 */
package com.xy.caryzcatch.model;

/**
 * One system message. type 1 text, 10 a reward (status 1 open, 2 taken), others an appeal record.
 */
public class SysNotification {
    private String id;
    /**
     * Defaults to 0 when the key is absent, which matches none of the listed types.
     */
    private int type;
    private String content;
    private String url;
    private String style;
    /**
     * Defaults to 0 when the key is absent, which is neither the open nor the taken state.
     */
    private int status;
    private String number;
    /**
     * Both times are longs, so large timestamp values fit; the unit is whatever the server sends.
     */
    private long create_time;
    private long operate_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getOperate_time() {
        return operate_time;
    }

    public void setOperate_time(long operate_time) {
        this.operate_time = operate_time;
    }
}
