/*
 * Only clickState is set by the constructor; the other flags start false and must be assigned
 * afterwards.
 */
package com.drabetro.cloud.entities;

/**
 * A stream event (isAvStream) shows or hides the header and tab bar; any other event that is not
 * a click reports whether the overlay is visible.
 */
public class EBEventOnClick {
    public boolean isAvStream;
    public boolean isVisiAvStream;
    public boolean clickState;
    public boolean isVisible;

    public EBEventOnClick(boolean clickState) {
        this.clickState = clickState;
    }
}
