/*
 * Carries the outcome of a sign-in and its login type, both set by the constructor.
 */
package com.drabetro.cloud.entities;

/**
 * Posted when a sign-in ends; loginType is the LoginType it was started for.
 */
public class LoginAccountEntity {
    public boolean isSuccess;
    public int loginType;

    public LoginAccountEntity(boolean isSuccess, int loginType) {
        this.isSuccess = isSuccess;
        this.loginType = loginType;
    }
}
