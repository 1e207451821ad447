/*
 * Read-only weather of one area, kept as four Strings, degrees included, so no number parsing
 * happens here.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;

public class WeatherEntity implements Serializable {
    private String areaname;
    private String weather;
    private String degrees;
    private String thumb;

    public String getAreaname() {
        return areaname;
    }

    public String getWeather() {
        return weather;
    }

    public String getDegrees() {
        return degrees;
    }

    public String getThumb() {
        return thumb;
    }
}
