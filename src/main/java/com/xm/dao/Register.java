/*
 * Collects a user name, a password, an EmailPhone string and a phone code. All four are stored as
 * given, with no validation in this class, and are read back through getters only.
 */
package com.xm.dao;

public class Register {
    private String UserName;
    private String Password;
    private String EmailPhone;
    private String PhoneCode;

    public Register(String userName, String password, String emailPhone, String phoneCode) {
        UserName = userName;
        Password = password;
        EmailPhone = emailPhone;
        PhoneCode = phoneCode;
    }

    public String getUserName() {
        return UserName;
    }

    public String getPassword() {
        return Password;
    }

    public String getEmailPhone() {
        return EmailPhone;
    }

    public String getPhoneCode() {
        return PhoneCode;
    }
}
