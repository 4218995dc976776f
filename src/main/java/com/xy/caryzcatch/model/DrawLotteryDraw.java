/*
 * Holds the result of one draw: a nested PrizeBean plus int gold, diamond and surplus counts and a
 * point_out text. Accessors only get and set, so the outer ints read 0, and prize and point_out
 * read null, whenever they were never assigned. PrizeBean mixes int fields (type, operate_id) with
 * string fields, chance and price among them.
 */
package com.xy.caryzcatch.model;

public class DrawLotteryDraw {

    /**
     * Null when no prize object was assigned, so check it before reading its fields.
     */
    private PrizeBean prize;
    private int gold;
    private int diamond;
    private int surplus;
    private String point_out;

    public PrizeBean getPrize() {
        return prize;
    }

    public void setPrize(PrizeBean prize) {
        this.prize = prize;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public int getSurplus() {
        return surplus;
    }

    public void setSurplus(int surplus) {
        this.surplus = surplus;
    }

    public String getPoint_out() {
        return point_out;
    }

    public void setPoint_out(String point_out) {
        this.point_out = point_out;
    }

    public static class PrizeBean {

        private String id;
        private String title;
        private String img;
        private String detailed;
        /**
         * type is an int while toy_id is a string, so a missing value shows as 0 for type and null
         * for toy_id.
         */
        private int type;
        private String toy_id;
        /**
         * chance and price are strings, not numbers, so a caller doing arithmetic must parse them
         * and handle text that does not parse.
         */
        private String chance;
        private String price;
        private int operate_id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getDetailed() {
            return detailed;
        }

        public void setDetailed(String detailed) {
            this.detailed = detailed;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getToy_id() {
            return toy_id;
        }

        public void setToy_id(String toy_id) {
            this.toy_id = toy_id;
        }

        public String getChance() {
            return chance;
        }

        public void setChance(String chance) {
            this.chance = chance;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getOperate_id() {
            return operate_id;
        }

        public void setOperate_id(int operate_id) {
            this.operate_id = operate_id;
        }
    }
}
