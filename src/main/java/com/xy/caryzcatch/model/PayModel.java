package com.xy.caryzcatch.model;

/**
 * The order number the server made for a purchase.
 */
public class PayModel {
    private String order_num;

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }
}
