/*
 * A started service that ends each start request at once: it stops itself for that start id and
 * asks not to be recreated. Binding is refused by returning null.
 */
package com.drabetro.cloud.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The news audio player. Screens start it to go on with what is playing ("isContinue"); no news
 * in this build carries audio, so there is never a playback to go on with and it stops itself.
 */
public class AudioPlayerService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf with the start id stops the service only if no later start has arrived, so a
        // newer request is not cut short.
        stopSelf(startId);
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
