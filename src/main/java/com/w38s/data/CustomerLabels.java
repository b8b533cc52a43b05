/*
 * Built from a product's "labels" object in the cached product list. It gives the texts for the
 * provider, voucher and customer id fields, and whether a phone number is required.
 */
package com.w38s.data;

import org.json.JSONObject;

// how a product names the fields of its order
public class CustomerLabels {
    private String productName;
    private String providerLabel;
    private String voucherLabel;
    private String customerIdLabel;
    private boolean phoneRequired;

    // the product's own name ("Pulsa") and its labels
    public static CustomerLabels fromJson(JSONObject json, String productName) {
        CustomerLabels labels = new CustomerLabels();
        labels.productName = productName;
        // A missing provider or voucher label becomes an empty string through optString.
        labels.providerLabel = json.optString("provider");
        labels.voucherLabel = json.optString("voucher");
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves the label null.
        labels.customerIdLabel = json.isNull("customer_id") ? null : json.optString("customer_id");
        labels.phoneRequired = json.optBoolean("phone_required");
        return labels;
    }

    public String getProductName() {
        return productName;
    }

    public String getProviderLabel() {
        return providerLabel;
    }

    public String getVoucherLabel() {
        return voucherLabel;
    }

    // null when the product has no customer id
    public String getCustomerIdLabel() {
        return customerIdLabel;
    }

    public boolean isPhoneRequired() {
        return phoneRequired;
    }
}
