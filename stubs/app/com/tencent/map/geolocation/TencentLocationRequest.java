// Stand-in for the Tencent location SDK (a device service): see TencentLocationManager.
package com.tencent.map.geolocation;

/**
 * How a location is asked for: the stand-in answers with the last known fix every interval
 * milliseconds (once when 0); the level and cache settings are only kept.
 */
public class TencentLocationRequest {
    private int requestLevel;
    private boolean allowCache;
    long interval;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public static void copy(TencentLocationRequest to, TencentLocationRequest from) {
        to.requestLevel = from.requestLevel;
        to.allowCache = from.allowCache;
        to.interval = from.interval;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
