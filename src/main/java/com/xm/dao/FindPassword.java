/*
 * Holds a phone number, a new password and a phone code; the constructor takes them in that order
 * and stores them unchanged.
 */
package com.xm.dao;

public class FindPassword {
    private String Phone;
    private String NewPassword;
    private String PhoneCode;
    public FindPassword(String phone, String newPassword, String phoneCode) {
        Phone = phone;
        NewPassword = newPassword;
        PhoneCode = phoneCode;
    }

    public String getPhone() {
        return Phone;
    }

    public String getNewPassword() {
        return NewPassword;
    }

    public String getPhoneCode() {
        return PhoneCode;
    }
}
