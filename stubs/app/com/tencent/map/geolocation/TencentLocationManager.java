// Stand-in for the Tencent location SDK, a device service that this build can't have. It reports
// the fix that Android's LocationManager last knew, of any provider, or error 1 when there is none,
// at once and then every interval of the request.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TencentLocationListener listener;

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    /**
     * Answers on the main thread at once, then every interval of the request, until the listener
     * is removed.
     */
    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        this.listener = listener;
        // This stub always delivers answers on the main looper, while the Tencent SDK delivers
        // them on the looper of the thread that made the request.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TencentLocationManager.this.listener != listener) {
                    return;
                }
                Location fix = lastKnownFix();
                if (fix == null) {
                    listener.onLocationChanged(null, 1, "no location fix");
                } else {
                    listener.onLocationChanged(new TencentLocation(fix.getLongitude(), fix.getLatitude(),
                            cityOf(fix)), 0, "OK");
                }
                if (request.interval > 0) {
                    handler.postDelayed(this, request.interval);
                }
            }
        });
        // This stub always returns 0, while the Tencent SDK returns a nonzero code when it cannot
        // register the request.
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    return fix;
                }
            } catch (SecurityException e) {
                return null;
            }
        }
        return null;
    }

    private String cityOf(Location fix) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
        } catch (IOException e) {
            return null;
        }
    }
}
