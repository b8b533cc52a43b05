/*
 * Carries one voucher from the server's JSON into product lists and order screens. fromJson is the
 * only place its fields are set, and the getters expose them read-only. It is Serializable, so it
 * can be put into an Intent or a Bundle as extra data.
 */
package com.w38s.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

// a voucher as it is shown and ordered
public class Checkout implements Serializable {
    private int voucherId;
    private String productCode;
    private String productName;
    private String providerName;
    private String voucherName;
    private int price;
    private String priceText;
    private String image;
    private int shippingType;
    private int minQuantity;
    private int maxQuantity;

    public static Checkout fromJson(JSONObject json) throws JSONException {
        Checkout checkout = new Checkout();
        // Required keys use get methods, which throw JSONException when a key is missing or has
        // the wrong type, so one bad voucher fails its whole parse. The remaining fields use opt
        // defaults.
        checkout.voucherId = json.getInt("id");
        checkout.productCode = json.getString("product_id");
        checkout.productName = json.getString("product_name");
        checkout.providerName = json.getString("provider_name");
        checkout.voucherName = json.getString("name");
        checkout.price = json.getInt("price");
        checkout.priceText = json.getString("price_str");
        // optString gives an empty string when there is no image, and ProductAdapter checks for
        // that before loading.
        checkout.image = json.optString("image");
        checkout.shippingType = json.optInt("shipping_type");
        // A voucher without limits gets a quantity range of 1 to 1.
        checkout.minQuantity = json.optInt("min_quantity", 1);
        checkout.maxQuantity = json.optInt("max_quantity", 1);
        return checkout;
    }

    public int getVoucherId() {
        return voucherId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public int getPrice() {
        return price;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getImage() {
        return image;
    }

    public int getShippingType() {
        return shippingType;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }
}
