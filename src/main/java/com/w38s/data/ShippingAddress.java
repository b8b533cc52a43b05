/*
 * Holds one shipping address as a plain mutable bean: recipient name and phone, a province and a
 * city each kept as both a numeric id and a display name, a postal code and a street address. It
 * implements Serializable because Transaction stores two of these as its from and to addresses.
 * Transaction is serialized whole, so every object it holds must serialize as well. The local
 * shipping_address table in DatabaseHelper has one column per field here.
 */
package com.w38s.data;

import java.io.Serializable;

// where an order is sent
public class ShippingAddress implements Serializable {
    private int id;
    private String name;
    private String phone;
    /**
     * A province id and its name are independent fields, and setting one never updates the other,
     * so callers keep the pair consistent; cityId and city work the same way.
     */
    private int provinceId;
    private String province;
    private int cityId;
    private String city;
    private String postalCode;
    private String address;

    public void setId(int id) {
        this.id = id;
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

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
