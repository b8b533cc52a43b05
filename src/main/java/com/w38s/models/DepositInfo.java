/*
 * Holds one deposit as a mutable bean. It stores the invoice id, the amount both as a number and
 * as display text, and the payment method's id, logo and name. It also keeps a status string with
 * independent boolean status flags, an expiry time and a date. Unlike Transaction it does not
 * implement Serializable, so it cannot be passed whole as a Serializable extra.
 */
package com.w38s.models;

// a deposit (a top-up of the balance)
public class DepositInfo {
    private int id;
    /**
     * The row id is an int while the invoice id is a string; they are separate identifiers.
     */
    private String invoiceId;
    /**
     * amount and amountStr are set separately, so setAmount never changes the text shown by
     * getAmountStr and callers keep both in step.
     */
    private int amount;
    private String amountStr;
    private String paymentId;
    private String paymentLogo;
    private String payment;
    private String status;
    private String expiredTime;
    /**
     * As in Transaction, the five flags are plain booleans and nothing here prevents more than one
     * from being true at once.
     */
    private boolean success;
    private boolean inProcess;
    private boolean waitingPayment;
    private boolean refund;
    private boolean expired;
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getAmountStr() {
        return amountStr;
    }

    public void setAmountStr(String amountStr) {
        this.amountStr = amountStr;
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

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
