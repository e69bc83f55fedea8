/*
 * Holds a verification flag and the phone number it applies to, as plain fields with accessors.
 */
package com.britetor.kkpsy.model;

public class CanJoinTuhao {
    private int verifyphone;//身份验证标识
    private String phone;//身份验证手机号

    public int getVerifyphone() {
        return verifyphone;
    }

    public void setVerifyphone(int verifyphone) {
        this.verifyphone = verifyphone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
