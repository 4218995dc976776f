/*
 * Holds the shop page that Gson reads from the getGoodsList answer, and also the single item that
 * pointRecharge returns. goods_list groups ItemBean entries under a group type, and banner lists
 * pictures apart from the goods. ItemBean is Parcelable, so one item can be passed in an Intent or
 * Bundle to a later screen; the group and banner types are not. Gson maps fields by name, so every
 * field name must stay equal to the server's JSON key.
 */
package com.xy.caryzcatch.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * The shop: goods groups (type 1 cards, 2 and 3 diamond packs) and banners.
 */
public class Recharge {
    /**
     * Null when the answer carries no goods_list key.
     */
    private List<GoodsListBean> goods_list;
    private List<BannerBean> banner;

    public List<GoodsListBean> getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(List<GoodsListBean> goods_list) {
        this.goods_list = goods_list;
    }

    public List<BannerBean> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerBean> banner) {
        this.banner = banner;
    }

    /**
     * The group's type is read from the group object, while ItemBean.type comes from each item
     * object; the two fields are unrelated in this code.
     */
    public static class GoodsListBean {
        private int type;
        private List<ItemBean> item;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public List<ItemBean> getItem() {
            return item;
        }

        public void setItem(List<ItemBean> item) {
            this.item = item;
        }

        /**
         * ApiStore.pointRecharge reads one of these directly as its whole answer, so it also
         * stands alone outside any group.
         */
        public static class ItemBean implements Parcelable {
            private String g_id;
            private int goods_type;
            private int draw;
            /**
             * Kept as text rather than a number, so whatever formatting the server sends is shown
             * unchanged.
             */
            private String cash;
            private String name;
            private String info;
            private int brilliant;
            private int give;
            private String give_info;
            private String goods_detailed;
            private String img;
            private String title;
            private int type;
            private int color;
            private int visible;
            /**
             * Defaults to false when the JSON has no last key.
             */
            private boolean last;

            /**
             * Gson creates items through this no-argument constructor.
             */
            public ItemBean() {
            }

            /**
             * Reads sixteen values in the declared field order, the same order writeToParcel uses;
             * a field added to one method but not the other shifts every value after it.
             */
            protected ItemBean(Parcel in) {
                g_id = in.readString();
                goods_type = in.readInt();
                draw = in.readInt();
                cash = in.readString();
                name = in.readString();
                info = in.readString();
                brilliant = in.readInt();
                give = in.readInt();
                give_info = in.readString();
                goods_detailed = in.readString();
                img = in.readString();
                title = in.readString();
                type = in.readInt();
                color = in.readInt();
                visible = in.readInt();
                // Parcel carries the boolean as one byte; any non-zero byte reads back as true, so
                // 1 gives true and 0 gives false.
                last = in.readByte() != 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(g_id);
                dest.writeInt(goods_type);
                dest.writeInt(draw);
                dest.writeString(cash);
                dest.writeString(name);
                dest.writeString(info);
                dest.writeInt(brilliant);
                dest.writeInt(give);
                dest.writeString(give_info);
                dest.writeString(goods_detailed);
                dest.writeString(img);
                dest.writeString(title);
                dest.writeInt(type);
                dest.writeInt(color);
                dest.writeInt(visible);
                // Writes 1 for true and 0 for false, matching the read above.
                dest.writeByte((byte) (last ? 1 : 0));
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Must stay public static final and named CREATOR so Android can find it when
             * unparcelling.
             */
            public static final Creator<ItemBean> CREATOR = new Creator<ItemBean>() {
                @Override
                public ItemBean createFromParcel(Parcel in) {
                    return new ItemBean(in);
                }

                @Override
                public ItemBean[] newArray(int size) {
                    return new ItemBean[size];
                }
            };

            public String getG_id() {
                return g_id;
            }

            public void setG_id(String g_id) {
                this.g_id = g_id;
            }

            public int getGoods_type() {
                return goods_type;
            }

            public void setGoods_type(int goods_type) {
                this.goods_type = goods_type;
            }

            public int getDraw() {
                return draw;
            }

            public void setDraw(int draw) {
                this.draw = draw;
            }

            public String getCash() {
                return cash;
            }

            public void setCash(String cash) {
                this.cash = cash;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getInfo() {
                return info;
            }

            public void setInfo(String info) {
                this.info = info;
            }

            public int getBrilliant() {
                return brilliant;
            }

            public void setBrilliant(int brilliant) {
                this.brilliant = brilliant;
            }

            public int getGive() {
                return give;
            }

            public void setGive(int give) {
                this.give = give;
            }

            public String getGive_info() {
                return give_info;
            }

            public void setGive_info(String give_info) {
                this.give_info = give_info;
            }

            public String getGoods_detailed() {
                return goods_detailed;
            }

            public void setGoods_detailed(String goods_detailed) {
                this.goods_detailed = goods_detailed;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getColor() {
                return color;
            }

            public void setColor(int color) {
                this.color = color;
            }

            public int getVisible() {
                return visible;
            }

            public void setVisible(int visible) {
                this.visible = visible;
            }

            public boolean isLast() {
                return last;
            }

            public void setLast(boolean last) {
                this.last = last;
            }
        }
    }

    /**
     * Only the picture address is read from each banner.
     */
    public static class BannerBean {
        private String picture;

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }
    }
}
