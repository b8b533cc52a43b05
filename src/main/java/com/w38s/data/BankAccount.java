/*
 * Each account field is filled by its own setter from a parsed server response, and the balance is
 * kept both as a number and as the server's display text.
 */
package com.w38s.data;

// the user's account as the server tells it
public class BankAccount {
    private int id;
    private String username;
    private String name;
    private String email;
    private String phone;
    private int balance;
    private String balanceStr;

    public void setId(int id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setBalanceStr(String balanceStr) {
        this.balanceStr = balanceStr;
    }
}
