/*
 * Carries one order between screens as a mutable bean. It holds the product, provider and voucher
 * naming, the payment method, the customer and phone, quantity and amounts, and status text with
 * boolean status flags. For goods that are shipped it also holds sender and recipient addresses, a
 * courier, an airway bill number and a delivery status. It implements Serializable so a whole
 * order can be put into an Intent, as ContactUsActivityTest does under the key "transaction".
 * Amounts, weight and dates are kept as preformatted strings, so nothing here parses or calculates
 * them.
 */
package com.w38s.data;

import java.io.Serializable;

// a transaction (an order) of the user
public class Transaction implements Serializable {
    /**
     * The order's own id is an int while productId and paymentId are strings, so the two kinds of
     * identifier are not interchangeable.
     */
    private int id;
    private String image;
    private String productId;
    private String productName;
    private int providerId;
    private String providerName;
    private int voucherId;
    private String voucherName;
    /**
     * Weight is text, so any unit or formatting stays exactly as it was set.
     */
    private String weight;
    private String paymentId;
    private String paymentLogo;
    private String paymentName;
    private String customerId;
    private String phone;
    private int quantity;
    /**
     * originalAmount and price are display strings; no arithmetic or comparison between them
     * happens in this class.
     */
    private String originalAmount;
    private String price;
    private String date;
    /**
     * Free status text such as "Sukses" as set in ContactUsActivityTest; it is stored beside the
     * boolean flags below and never derived from them.
     */
    private String status;
    private String serialNumber;
    private String statusInfo;
    private String expiredTime;
    /**
     * The five status flags are independent booleans; the class does not keep them mutually
     * exclusive, so whoever fills them decides which combination holds.
     */
    private boolean success;
    private boolean inProcess;
    private boolean waitingPayment;
    private boolean refund;
    private boolean expired;
    /**
     * shippingFrom and shippingTo may stay null for orders without delivery; Java serialization
     * writes null references without error.
     */
    private ShippingAddress shippingFrom;
    private ShippingAddress shippingTo;
    /**
     * Serializing a Transaction with a non-null courier succeeds only if that object's class is
     * Serializable; Java serialization throws NotSerializableException otherwise.
     */
    private Courier courier;
    /**
     * The airway bill number is kept as text alongside the free-form deliveryStatus, and both are
     * independent of the order status above.
     */
    private String awbNumber;
    private String deliveryStatus;

    public int getId() {
        return id;
    }

    /**
     * ContactUsActivityTest sets id 2 and then expects the contact screen to show ": 2" and the
     * sent message to start with "Transaksi ID: 2 > ".
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public int getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(int voucherId) {
        this.voucherId = voucherId;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentLogo() {
        return paymentLogo;
    }

    public void setPaymentLogo(String paymentLogo) {
        this.paymentLogo = paymentLogo;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(String originalAmount) {
        this.originalAmount = originalAmount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setInProcess(boolean inProcess) {
        this.inProcess = inProcess;
    }

    public boolean isWaitingPayment() {
        return waitingPayment;
    }

    public void setWaitingPayment(boolean waitingPayment) {
        this.waitingPayment = waitingPayment;
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public ShippingAddress getShippingFrom() {
        return shippingFrom;
    }

    public void setShippingFrom(ShippingAddress shippingFrom) {
        this.shippingFrom = shippingFrom;
    }

    public ShippingAddress getShippingTo() {
        return shippingTo;
    }

    public void setShippingTo(ShippingAddress shippingTo) {
        this.shippingTo = shippingTo;
    }

    public Courier getCourier() {
        return courier;
    }

    public void setCourier(Courier courier) {
        this.courier = courier;
    }

    public String getAwbNumber() {
        return awbNumber;
    }

    public void setAwbNumber(String awbNumber) {
        this.awbNumber = awbNumber;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }
}
