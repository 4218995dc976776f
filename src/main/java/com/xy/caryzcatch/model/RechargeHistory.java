/*
 * Holds one page of the purchase history as Gson reads it from the getRechargeHistory answer.
 * log_list holds day groups, and each group's array_child holds one entry per purchase. None of
 * these types is Parcelable, and field names must stay equal to the JSON keys.
 */
package com.xy.caryzcatch.model;

import java.util.List;

/**
 * One page of purchases, grouped by day. u_time is in seconds.
 */
public class RechargeHistory {
    private List<LogListBean> log_list;

    public List<LogListBean> getLog_list() {
        return log_list;
    }

    public void setLog_list(List<LogListBean> log_list) {
        this.log_list = log_list;
    }

    public static class LogListBean {
        private List<ArrayChildBean> array_child;

        public List<ArrayChildBean> getArray_child() {
            return array_child;
        }

        public void setArray_child(List<ArrayChildBean> array_child) {
            this.array_child = array_child;
        }

        public static class ArrayChildBean {
            private String title;
            /**
             * Kept as text rather than a number, so the server's formatting is kept.
             */
            private String brilliant;
            /**
             * A long holds the seconds count; multiply by 1000 before handing it to
             * java.util.Date, e.g. 1500000000 becomes 1500000000000 ms.
             */
            private long u_time;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getBrilliant() {
                return brilliant;
            }

            public void setBrilliant(String brilliant) {
                this.brilliant = brilliant;
            }

            public long getU_time() {
                return u_time;
            }

            public void setU_time(long u_time) {
                this.u_time = u_time;
            }
        }
    }
}
