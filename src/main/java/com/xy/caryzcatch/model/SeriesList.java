/*
 * Holds one page of series entries, datalist, and an int hasnext flag for the page. Each
 * DataListBean is a flat record of text names, picture addresses and int counters or flags, read
 * and written only through plain accessors. Nothing is derived, so hasnext is exactly the int
 * stored, and 0 when unset.
 */
package com.xy.caryzcatch.model;

import java.util.List;

public class SeriesList {

    /**
     * The field is spelled datalist while its accessors say DataList, so field-based mapping uses
     * datalist and bean-property tools see dataList.
     */
    private List<DataListBean> datalist;
    private int hasnext;

    /**
     * Returns the stored list itself, or null if none was assigned, so callers iterating it need a
     * null check first.
     */
    public List<DataListBean> getDataList() {
        return datalist;
    }

    public void setDataList(List<DataListBean> dataListBean) {
        this.datalist = dataListBean;
    }

    public int getHasnext() {
        return hasnext;
    }

    public void setHasnext(int hasnext) {
        this.hasnext = hasnext;
    }

    public static class DataListBean {

        private String brilliant;
        private String l_brilliant;
        private String series_id;
        private String series_name;
        private int total;
        private String i_picture;
        private String l_picture;
        private String front_cover;
        /**
         * free, use, s_infinite and s_lightning are ints; with no enum or range check here, any
         * int value is accepted.
         */
        private int free;
        private int use;
        /**
         * current_picture is declared apart from the other picture fields but is handled the same
         * way, as an unchecked string.
         */
        private String current_picture;
        private int s_infinite;
        private int s_lightning;

        public String getSeries_id() {
            return series_id;
        }

        public void setSeries_id(String series_id) {
            this.series_id = series_id;
        }

        public String getBrilliant() {
            return brilliant;
        }

        public void setBrilliant(String brilliant) {
            this.brilliant = brilliant;
        }

        public String getL_brilliant() {
            return l_brilliant;
        }

        public void setL_brilliant(String l_brilliant) {
            this.l_brilliant = l_brilliant;
        }

        public String getSeries_name() {
            return series_name;
        }

        public void setSeries_name(String series_name) {
            this.series_name = series_name;
        }

        public String getFront_cover() {
            return front_cover;
        }

        public void setFront_cover(String front_cover) {
            this.front_cover = front_cover;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getI_picture() {
            return i_picture;
        }

        public void setI_picture(String i_picture) {
            this.i_picture = i_picture;
        }

        public String getL_picture() {
            return l_picture;
        }

        public void setL_picture(String l_picture) {
            this.l_picture = l_picture;
        }

        public int getFree() {
            return free;
        }

        public void setFree(int free) {
            this.free = free;
        }

        public int getUse() {
            return use;
        }

        public void setUse(int use) {
            this.use = use;
        }

        public int getS_infinite() {
            return s_infinite;
        }

        public void setS_infinite(int s_infinite) {
            this.s_infinite = s_infinite;
        }

        public int getS_lightning() {
            return s_lightning;
        }

        public void setS_lightning(int s_lightning) {
            this.s_lightning = s_lightning;
        }

        public String getCurrent_picture() {
            return current_picture;
        }

        public void setCurrent_picture(String current_picture) {
            this.current_picture = current_picture;
        }
    }
}
