/*
 * Holds constant codes for why a sign-in was started; MYCONSULT is the only one.
 */
package com.drabetro.cloud.listener;

/**
 * Why a sign-in was started, so the screen that asked can go on after it.
 */
public class LoginType {
    public static final int MYCONSULT = 1;
}
