/*
 * Holds the gold chest numbers as received and does no arithmetic of its own. Balances and the
 * per-open cost are strings, so comparing cost with gold needs parsing first: as text, "30" sorts
 * after "100".
 */
package com.xy.caryzcatch.model;

/**
 * Gold chest state: balances and the cost of one open as strings, the opens left as an int.
 */
public class DrawLottery {
    private String diamond;
    private String gold;
    private String lottery_fund;
    private String point_out;
    /**
     * Opens remaining. Unlike the other fields it is an int, and it is 0 when absent.
     */
    private int surplus;

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getLottery_fund() {
        return lottery_fund;
    }

    public void setLottery_fund(String lottery_fund) {
        this.lottery_fund = lottery_fund;
    }

    public String getPoint_out() {
        return point_out;
    }

    public void setPoint_out(String point_out) {
        this.point_out = point_out;
    }

    public int getSurplus() {
        return surplus;
    }

    public void setSurplus(int surplus) {
        this.surplus = surplus;
    }
}
