/*
 * Carries one adapter position from a click to the news lists, which mark that row as read.
 */
package com.drabetro.cloud.listener;

/**
 * Asks the news lists to mark a row read; position is its index in their adapter's data.
 */
public class ItemClickEvent {
    public int position;

    public ItemClickEvent(int position) {
        this.position = position;
    }
}
