package com.drabetro.cloud.listener;

/**
 * Posted when a news row is tapped; position is its index in the list adapter's data.
 */
public class ItemClickEvent {
    public int position;

    public ItemClickEvent(int position) {
        this.position = position;
    }
}
