/*
 * Holds the getSignInfo answer as Gson reads it: the week's state plus one SignListBean per day in
 * sign_list. Field names must stay equal to the JSON keys.
 */
package com.xy.caryzcatch.model;

import java.util.List;

/**
 * The sign-in week: today's day (1-based), whether today is taken (receive), and the seven days.
 */
public class Signing {
    /**
     * Because day is 1-based, today's entry is sign_list.get(day - 1); day 3 is index 2.
     */
    private int day;
    private int receive;
    private List<SignListBean> sign_list;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getReceive() {
        return receive;
    }

    public void setReceive(int receive) {
        this.receive = receive;
    }

    public List<SignListBean> getSign_list() {
        return sign_list;
    }

    public void setSign_list(List<SignListBean> sign_list) {
        this.sign_list = sign_list;
    }

    public static class SignListBean {
        /**
         * Kept as text rather than a number.
         */
        private String brilliant;
        private int sign;

        public String getBrilliant() {
            return brilliant;
        }

        public void setBrilliant(String brilliant) {
            this.brilliant = brilliant;
        }

        public int getSign() {
            return sign;
        }

        public void setSign(int sign) {
            this.sign = sign;
        }
    }
}
