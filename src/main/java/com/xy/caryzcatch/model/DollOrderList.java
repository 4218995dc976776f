/*
 * Holds one order record as plain fields: identifiers, an int order type, text timestamps, one
 * nested shipping record and a list of nested item records. Every accessor only reads or replaces
 * a field, so nothing is validated or derived. Int fields read 0 and object fields read null until
 * a setter or a field-filling mapper assigns them. ExpressBean and ToyInfoBean each carry their
 * own order_id, kept apart from the outer ord_id.
 */
package com.xy.caryzcatch.model;

import java.util.List;

public class DollOrderList {

    /**
     * Field names keep snake_case, and a mapper that matches JSON keys to field names depends on
     * these exact spellings, so renaming a field changes which key fills it.
     */
    private String ord_id;
    private String order_num;
    private int order_type;
    private String convert_num;
    private String create_time;
    private ExpressBean express;
    /**
     * Stays null, not empty, when no list is assigned, so callers need a null check before
     * iterating.
     */
    private List<ToyInfoBean> toy_info;

    public String getOrd_id() {
        return ord_id;
    }

    public void setOrd_id(String ord_id) {
        this.ord_id = ord_id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public int getOrder_type() {
        return order_type;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public String getConvert_num() {
        return convert_num;
    }

    public void setConvert_num(String convert_num) {
        this.convert_num = convert_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public ExpressBean getExpress() {
        return express;
    }

    public void setExpress(ExpressBean express) {
        this.express = express;
    }

    /**
     * Returns the stored list itself rather than a copy, so edits made through the result change
     * this order.
     */
    public List<ToyInfoBean> getToy_info() {
        return toy_info;
    }

    public void setToy_info(List<ToyInfoBean> toy_info) {
        this.toy_info = toy_info;
    }

    /**
     * Shipping details for the order; every field, outlay and status included, is held as text, so
     * any comparison or arithmetic needs the caller to parse it.
     */
    public static class ExpressBean {

        private String order_id;
        private String ex_name;
        private String outlay;
        private String ex_num;
        private String status;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getEx_name() {
            return ex_name;
        }

        public void setEx_name(String ex_name) {
            this.ex_name = ex_name;
        }

        public String getOutlay() {
            return outlay;
        }

        public void setOutlay(String outlay) {
            this.outlay = outlay;
        }

        public String getEx_num() {
            return ex_num;
        }

        public void setEx_num(String ex_num) {
            this.ex_num = ex_num;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * One item of toy_info; front_cover and the other fields are plain strings with no format
     * checking.
     */
    public static class ToyInfoBean {

        private String toy_id;
        private String order_id;
        private String exchange;
        private String toy_name;
        private String front_cover;

        public String getToy_id() {
            return toy_id;
        }

        public void setToy_id(String toy_id) {
            this.toy_id = toy_id;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getExchange() {
            return exchange;
        }

        public void setExchange(String exchange) {
            this.exchange = exchange;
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
