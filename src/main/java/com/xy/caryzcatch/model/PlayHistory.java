/*
 * Holds one page of the play history as Gson reads it from the getPlayHistory answer. log_list
 * holds day groups, and each group's array_child holds one entry per play. Only the entries are
 * Parcelable, so a single play can travel in an Intent or Bundle while the page and day lists stay
 * plain objects. Gson fills fields by their exact names, so each field name must stay equal to the
 * server's JSON key.
 */
package com.xy.caryzcatch.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * One page of plays, grouped by day. outcome: 1 caught, 2 failed; at_last 3-7 is the later state.
 */
public class PlayHistory {
    /**
     * Stays null when the answer has no log_list key, because Gson leaves fields it finds no key
     * for untouched.
     */
    private List<LogListBean> log_list;

    public List<LogListBean> getLog_list() {
        return log_list;
    }

    public void setLog_list(List<LogListBean> log_list) {
        this.log_list = log_list;
    }

    /**
     * One day's group; in this class it holds only its plays, with no day field of its own.
     */
    public static class LogListBean {
        private List<ArrayChildBean> array_child;

        public List<ArrayChildBean> getArray_child() {
            return array_child;
        }

        public void setArray_child(List<ArrayChildBean> array_child) {
            this.array_child = array_child;
        }

        /**
         * The Parcel constructor must read the fields in exactly the order writeToParcel writes
         * them: four strings, a long, two ints, then a string. Adding or moving a field in only
         * one of the two shifts every later value, so the time would be read from the wrong bytes.
         */
        public static class ArrayChildBean implements Parcelable {
            private String log_id;
            private String toy_name;
            private String front_cover;
            private String grab_id;
            private long create_time;
            private int outcome;
            private int at_last;
            private String video;

            /**
             * Gson builds instances through this no-argument constructor; the Parcel constructor
             * is only for unparcelling.
             */
            public ArrayChildBean() {
            }

            protected ArrayChildBean(Parcel in) {
                log_id = in.readString();
                toy_name = in.readString();
                front_cover = in.readString();
                grab_id = in.readString();
                create_time = in.readLong();
                outcome = in.readInt();
                at_last = in.readInt();
                video = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(log_id);
                dest.writeString(toy_name);
                dest.writeString(front_cover);
                dest.writeString(grab_id);
                dest.writeLong(create_time);
                dest.writeInt(outcome);
                dest.writeInt(at_last);
                dest.writeString(video);
            }

            /**
             * 0 because no field is a file descriptor.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Android finds this field by name to rebuild entries from a Parcel, so it must stay
             * public static final and be named CREATOR.
             */
            public static final Creator<ArrayChildBean> CREATOR = new Creator<ArrayChildBean>() {
                @Override
                public ArrayChildBean createFromParcel(Parcel in) {
                    return new ArrayChildBean(in);
                }

                @Override
                public ArrayChildBean[] newArray(int size) {
                    return new ArrayChildBean[size];
                }
            };

            public String getLog_id() {
                return log_id;
            }

            public void setLog_id(String log_id) {
                this.log_id = log_id;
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

            public String getGrab_id() {
                return grab_id;
            }

            public void setGrab_id(String grab_id) {
                this.grab_id = grab_id;
            }

            public long getCreate_time() {
                return create_time;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
            }

            public int getOutcome() {
                return outcome;
            }

            public void setOutcome(int outcome) {
                this.outcome = outcome;
            }

            public int getAt_last() {
                return at_last;
            }

            public void setAt_last(int at_last) {
                this.at_last = at_last;
            }

            public String getVideo() {
                return video;
            }

            public void setVideo(String video) {
                this.video = video;
            }
        }
    }
}
