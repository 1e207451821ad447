/*
 * Each part stays null when the answer omits it, so callers check list, slide and location before
 * use.
 */
package com.drabetro.cloud.entities;

/**
 * A channel's answer: a page of news, the slides (page 1 only) and, for the local channel, the
 * city with its weather.
 */
public class MenuListEntity {
    private NewsItemEntity list;
    private SlideNewsEntity slide;
    private WeatherEntity location;

    public NewsItemEntity getList() {
        return list;
    }

    public SlideNewsEntity getSlide() {
        return slide;
    }

    public WeatherEntity getLocation() {
        return location;
    }
}
