// Stand-in for the Tencent location SDK (a device service): see TencentLocationManager.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    /**
     * @param error 0 with a fix, 1 when there is none
     */
    void onLocationChanged(TencentLocation location, int error, String reason);

    /**
     * This stub's manager never calls this, unlike the Tencent SDK, which reports its GPS, Wi-Fi
     * and cell status changes here.
     */
    void onStatusUpdate(String name, int status, String desc);
}
