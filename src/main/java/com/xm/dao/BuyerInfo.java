/*
 * Pairs a buyer's gender, kept as an int, with an email string; both are fixed at construction.
 */
package com.xm.dao;

public class BuyerInfo {
    private int Gender;
    private String Email;

    public BuyerInfo(int gender, String email) {
        Gender = gender;
        Email = email;
    }

    public int getGender() {
        return Gender;
    }

    public String getEmail() {
        return Email;
    }
}
