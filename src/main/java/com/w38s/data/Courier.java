/*
 * A delivery option for an order; the cost and the payment amount are each held both as a number
 * and as display text. It is Serializable, so it can be passed as extra data.
 */
package com.w38s.data;

import java.io.Serializable;

// a delivery service offered for an order, with its cost
public class Courier implements Serializable {
    private String id;
    private String name;
    private int cost;
    private String costText;
    private String estimation;
    private int paymentAmount;
    private String paymentAmountText;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getCostText() {
        return costText;
    }

    public void setCostText(String costText) {
        this.costText = costText;
    }

    public String getEstimation() {
        return estimation;
    }

    public void setEstimation(String estimation) {
        this.estimation = estimation;
    }

    public void setPaymentAmount(int paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getPaymentAmountText() {
        return paymentAmountText;
    }

    public void setPaymentAmountText(String paymentAmountText) {
        this.paymentAmountText = paymentAmountText;
    }
}
