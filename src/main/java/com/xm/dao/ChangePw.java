/*
 * Bundles an old and a new password string; the getters use all-lowercase names and must be called
 * exactly as spelled.
 */
package com.xm.dao;

public class ChangePw {

    private String oldpassword;
    private String newpassword;

    public ChangePw(String oldpassword, String newpassword) {
        this.oldpassword = oldpassword;
        this.newpassword = newpassword;
    }

    public String getoldpassword() {
        return oldpassword;
    }

    public String getnewpassword() {
        return newpassword;
    }
}
