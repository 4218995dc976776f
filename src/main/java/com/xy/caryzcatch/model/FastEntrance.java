/*
 * Groups the two lists the main screen needs: banners and fast-entrance tiles. Only the tile type
 * is Parcelable, so a single tile can be put in an Intent or Bundle, while banners and this outer
 * object are plain holders. Either list is null if the data omits it.
 */
package com.xy.caryzcatch.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * Main screen banners and fast-entrance tiles.
 */
public class FastEntrance {
    /**
     * Null, not empty, when never set, so calls such as size() must be guarded.
     */
    private List<BannerBean> banner;
    private List<FastTrackBean> fast_track;

    public List<BannerBean> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerBean> banner) {
        this.banner = banner;
    }

    public List<FastTrackBean> getFast_track() {
        return fast_track;
    }

    public void setFast_track(List<FastTrackBean> fast_track) {
        this.fast_track = fast_track;
    }

    /**
     * One banner: the picture to show, a url and a classification, all kept as strings with no
     * parsing here.
     */
    public static class BannerBean {
        private String picture;
        private String url;
        private String classification;

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getClassification() {
            return classification;
        }

        public void setClassification(String classification) {
            this.classification = classification;
        }
    }

    /**
     * One tile. Type is written with writeInt and the other four fields as strings. The Parcel
     * constructor must read them in the same order, the int first, or every later field shifts by
     * one.
     */
    public static class FastTrackBean implements Parcelable {
        private int type;
        private String title;
        private String img;
        private String operate_id;
        private String url;

        public FastTrackBean() {
        }

        protected FastTrackBean(Parcel in) {
            type = in.readInt();
            title = in.readString();
            img = in.readString();
            operate_id = in.readString();
            url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(title);
            dest.writeString(img);
            dest.writeString(operate_id);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            // Zero since no field holds a file descriptor.
            return 0;
        }

        /**
         * The platform finds this by the exact name CREATOR when unparcelling a FastTrackBean,
         * including one inside a parcelled list of tiles; newArray sizes the array for that case.
         */
        public static final Creator<FastTrackBean> CREATOR = new Creator<FastTrackBean>() {
            @Override
            public FastTrackBean createFromParcel(Parcel in) {
                return new FastTrackBean(in);
            }

            @Override
            public FastTrackBean[] newArray(int size) {
                return new FastTrackBean[size];
            }
        };

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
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

        public String getOperate_id() {
            return operate_id;
        }

        public void setOperate_id(String operate_id) {
            this.operate_id = operate_id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
