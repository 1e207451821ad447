// Stand-in for the Tencent location SDK (a device service): see TencentLocationManager.
package com.tencent.map.geolocation;

/**
 * A fix: its coordinates and, when Android's geocoder knows it, its city.
 */
public class TencentLocation {
    private final double longitude;
    private final double latitude;
    private final String city;

    TencentLocation(double longitude, double latitude, String city) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.city = city;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCity() {
        return city;
    }
}
