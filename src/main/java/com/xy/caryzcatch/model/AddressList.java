/*
 * Holds one address as seven strings with getters and setters, and flattens them to a Parcel and
 * back so an instance can be passed between components. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them. CREATOR is how the platform rebuilds instances from
 * that stream.
 */
package com.xy.caryzcatch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One receiving address. Parcelable: it travels between the address screens in an Intent.
 */
public class AddressList implements Parcelable {
    private String address_id;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String county;
    private String detailed;

    /**
     * No-argument constructor for building an empty address and filling it with setters; every
     * field starts null.
     */
    public AddressList() {
    }

    /**
     * Reads the seven strings in writeToParcel's order. Adding, removing or reordering a field in
     * one method but not the other shifts every later value; for example, if phone were written
     * first, the phone number would land in address_id.
     */
    protected AddressList(Parcel in) {
        address_id = in.readString();
        name = in.readString();
        phone = in.readString();
        province = in.readString();
        city = in.readString();
        county = in.readString();
        detailed = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address_id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(county);
        dest.writeString(detailed);
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    /**
     * Must stay public, static, final and named CREATOR, because Parcel looks it up by that name
     * to rebuild an AddressList.
     */
    public static final Creator<AddressList> CREATOR = new Creator<AddressList>() {
        @Override
        public AddressList createFromParcel(Parcel in) {
            return new AddressList(in);
        }

        @Override
        public AddressList[] newArray(int size) {
            return new AddressList[size];
        }
    };

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getDetailed() {
        return detailed;
    }

    public void setDetailed(String detailed) {
        this.detailed = detailed;
    }
}
