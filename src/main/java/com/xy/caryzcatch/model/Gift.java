/*
 * Describes one won doll: ids, names and times as received, plus a select flag that only the
 * client sets. Create_time and surplus are longs in seconds, so turning them into a Date needs
 * multiplying by 1000; for example, 1000 seconds becomes 1000000 ms.
 */
package com.xy.caryzcatch.model;

/**
 * One won doll in the gift box. create_time and surplus (time left) are seconds; select is client-side.
 */
public class Gift {
    private String sh_id;
    private String toy_name;
    private String front_cover;
    private String exchange;
    private long create_time;
    private long surplus;
    /**
     * Starts false for every parsed gift and is not part of the received data, so a selection
     * lasts only as long as this object does.
     */
    private boolean select;

    public String getSh_id() {
        return sh_id;
    }

    public void setSh_id(String sh_id) {
        this.sh_id = sh_id;
    }

    public String getToy_name() {
        return toy_name;
    }

    public void setToy_name(String toy_name) {
        this.toy_name = toy_name;
    }

    public String getFront_cover() {
        return front_cover;
    }

    public void setFront_cover(String front_cover) {
        this.front_cover = front_cover;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getSurplus() {
        return surplus;
    }

    public void setSurplus(long surplus) {
        this.surplus = surplus;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
