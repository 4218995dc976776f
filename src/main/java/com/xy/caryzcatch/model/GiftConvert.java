/*
 * Groups int freight, diamond and count_jewel values with a list of Gift items, a list of
 * AddressList entries and a mailing_cue text; accessors only store and return fields.
 */
package com.xy.caryzcatch.model;

import java.util.List;

public class GiftConvert {

    private int freight;
    private int diamond;
    private int count_jewel;
    private List<Gift> toy;
    private List<AddressList> address;
    private String mailing_cue;

    public int getFreight() {
        return freight;
    }

    public void setFreight(int freight) {
        this.freight = freight;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public int getCount_jewel() {
        return count_jewel;
    }

    public void setCount_jewel(int count_jewel) {
        this.count_jewel = count_jewel;
    }

    /**
     * Accessor names differ from the fields: the fields are toy and address while the methods say
     * ToyList and AddressList. Bean-property tools therefore see toyList and addressList, whereas
     * field-based mapping uses toy and address.
     */
    public List<Gift> getToyList() {
        return toy;
    }

    public void setToyList(List<Gift> toy) {
        this.toy = toy;
    }

    public List<AddressList> getAddressList() {
        return address;
    }

    public void setAddressList(List<AddressList> address) {
        this.address = address;
    }

    public String getMailing_cue() {
        return mailing_cue;
    }

    public void setMailing_cue(String mailing_cue) {
        this.mailing_cue = mailing_cue;
    }
}
