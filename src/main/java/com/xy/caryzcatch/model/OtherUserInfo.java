/*
 * Combines what another player's profile shows: their picture and nickname, and one page of their
 * catch log. The log is nested twice, log_list and then datalist, so reaching an entry needs two
 * null checks.
 */
package com.xy.caryzcatch.model;

import java.util.List;

/**
 * Another player's profile and a page of that player's catches.
 */
public class OtherUserInfo {
    private UserInfoBean user_info;
    private LogListBean log_list;

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfoBean user_info) {
        this.user_info = user_info;
    }

    public LogListBean getLog_list() {
        return log_list;
    }

    public void setLog_list(LogListBean log_list) {
        this.log_list = log_list;
    }

    /**
     * Carries only a picture and a nickname for the other player, with no id.
     */
    public static class UserInfoBean {
        private String img;
        private String nickname;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

    /**
     * Wraps the entry list. Datalist is null, not empty, when the data omits it.
     */
    public static class LogListBean {
        private List<DatalistBean> datalist;

        public List<DatalistBean> getDatalist() {
            return datalist;
        }

        public void setDatalist(List<DatalistBean> datalist) {
            this.datalist = datalist;
        }

        /**
         * One catch: when it happened, the toy's picture and name, and a video string.
         */
        public static class DatalistBean {
            private long create_time;
            private String front_cover;
            private String toy_name;
            /**
             * Stays null for an entry that carries no video.
             */
            private String video;

            public long getCreate_time() {
                return create_time;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
            }

            public String getFront_cover() {
                return front_cover;
            }

            public void setFront_cover(String front_cover) {
                this.front_cover = front_cover;
            }

            public String getToy_name() {
                return toy_name;
            }

            public void setToy_name(String toy_name) {
                this.toy_name = toy_name;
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
