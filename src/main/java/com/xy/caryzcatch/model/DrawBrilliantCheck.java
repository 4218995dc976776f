/*
 * Carries an int check_apiece plus a list of CueBean entries, each pairing a text give_info with
 * an int surplus; accessors only store and return fields, and cue stays null until set.
 */
package com.xy.caryzcatch.model;

import java.util.List;

public class DrawBrilliantCheck {

    private int check_apiece;
    private List<CueBean> cue;

    public int getCheck_apiece() {
        return check_apiece;
    }

    public void setCheck_apiece(int check_apiece) {
        this.check_apiece = check_apiece;
    }

    public List<CueBean> getCue() {
        return cue;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show here.
     */
    public void setCue(List<CueBean> cue) {
        this.cue = cue;
    }

    public static class CueBean {

        private String give_info;
        private int surplus;

        public String getGive_info() {
            return give_info;
        }

        public void setGive_info(String give_info) {
            this.give_info = give_info;
        }

        public int getSurplus() {
            return surplus;
        }

        public void setSurplus(int surplus) {
            this.surplus = surplus;
        }
    }
}
