/*
 * Holds the member id of the signed-in account; the empty constructor allows reflective creation.
 */
package com.drabetro.cloud.entities;

/**
 * The signed-in account, stored as JSON under "account_info".
 */
public class AccountEntity {
    private String memberid;

    public AccountEntity() {
    }

    public AccountEntity(String memberid) {
        this.memberid = memberid;
    }

    public String getMemberid() {
        return memberid;
    }
}
