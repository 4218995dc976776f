/*
 * Describes a single machine for the game screen: the toy, its prices, front and side live streams
 * with their numbers, a player count, detail images and who is playing now. Employ_info answers
 * whether the machine is occupied. Prices are strings, while infinite and people_number are ints.
 */
package com.xy.caryzcatch.model;

import java.util.List;

/**
 * One machine as the game screen shows it. employ_info.user_id "100" means nobody is playing.
 */
public class MachineInfo {
    private String device_id;
    private String toy_id;
    private String toy_name;
    /**
     * Kept as strings, as in Machine.DeviceListBean and the socket's DollMachineStatus, so values
     * from either can be copied in without conversion.
     */
    private String brilliant;
    private String l_brilliant;
    private int infinite;
    private String characteristic;
    /**
     * Front_live and side_live pair with front_num and side_num, one pair for the front and one
     * for the side; all four are strings.
     */
    private String front_live;
    private String side_live;
    private String front_num;
    private String side_num;
    /**
     * An int count that is 0 when absent.
     */
    private int people_number;
    /**
     * Null when absent, so a pager built from it needs a null check.
     */
    private List<String> detail_img;
    /**
     * Null when absent. Test it before reading user_id, then compare user_id with equals("100"),
     * since it is a string.
     */
    private EmployInfoBean employ_info;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getToy_id() {
        return toy_id;
    }

    public void setToy_id(String toy_id) {
        this.toy_id = toy_id;
    }

    public String getToy_name() {
        return toy_name;
    }

    public void setToy_name(String toy_name) {
        this.toy_name = toy_name;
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

    public int getInfinite() {
        return infinite;
    }

    public void setInfinite(int infinite) {
        this.infinite = infinite;
    }

    public String getCharacteristic() {
        return characteristic;
    }

    public void setCharacteristic(String characteristic) {
        this.characteristic = characteristic;
    }

    public String getFront_live() {
        return front_live;
    }

    public void setFront_live(String front_live) {
        this.front_live = front_live;
    }

    public String getSide_live() {
        return side_live;
    }

    public void setSide_live(String side_live) {
        this.side_live = side_live;
    }

    public String getFront_num() {
        return front_num;
    }

    public void setFront_num(String front_num) {
        this.front_num = front_num;
    }

    public String getSide_num() {
        return side_num;
    }

    public void setSide_num(String side_num) {
        this.side_num = side_num;
    }

    public int getPeople_number() {
        return people_number;
    }

    public void setPeople_number(int people_number) {
        this.people_number = people_number;
    }

    public List<String> getDetail_img() {
        return detail_img;
    }

    public void setDetail_img(List<String> detail_img) {
        this.detail_img = detail_img;
    }

    public EmployInfoBean getEmploy_info() {
        return employ_info;
    }

    public void setEmploy_info(EmployInfoBean employ_info) {
        this.employ_info = employ_info;
    }

    /**
     * Current player of the machine: an id and a picture, both strings.
     */
    public static class EmployInfoBean {
        private String user_id;
        private String img;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }

    /**
     * Holds the same two strings as EmployInfoBean but is a separate type, so the two are not
     * interchangeable.
     */
    public static class UserListBean {
        private String user_id;
        private String img;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }
}
