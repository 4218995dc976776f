/*
 * Holds one page of a paged machine list: the machines, a free count and a flag saying whether
 * another page follows. Hasnext is an int rather than a boolean, so callers compare it with a
 * value instead of testing it directly.
 */
package com.xy.caryzcatch.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of machines. state: 1 free, 2 in use, 3 under maintenance.
 */
public class Machine {
    private List<DeviceListBean> device_list;
    private int free_num;
    /**
     * An int flag that is 0 when the field is missing, so a missing flag reads the same as an
     * explicit 0.
     */
    private int hasnext;

    public List<DeviceListBean> getDevice_list() {
        return device_list;
    }

    public void setDevice_list(List<DeviceListBean> device_list) {
        this.device_list = device_list;
    }

    public int getFree_num() {
        return free_num;
    }

    public void setFree_num(int free_num) {
        this.free_num = free_num;
    }

    public int getHasnext() {
        return hasnext;
    }

    public void setHasnext(int hasnext) {
        this.hasnext = hasnext;
    }

    /**
     * One machine tile. It is Serializable so it can be put whole into an Intent or Bundle. With
     * no serialVersionUID declared, adding or removing a field changes the computed id.
     */
    public static class DeviceListBean implements Serializable {
        private String device_id;
        /**
         * 1 means free, 2 in use, 3 under maintenance. Any other value, including the 0 left when
         * the field is absent, is none of these.
         */
        private int state;
        private int infinite;
        private String characteristic;
        private String l_brilliant;
        private String brilliant;
        private String toy_name;
        private String front_cover;

        public String getDevice_id() {
            return device_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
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

        public String getL_brilliant() {
            return l_brilliant;
        }

        public void setL_brilliant(String l_brilliant) {
            this.l_brilliant = l_brilliant;
        }

        public String getBrilliant() {
            return brilliant;
        }

        public void setBrilliant(String brilliant) {
            this.brilliant = brilliant;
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
    }
}
