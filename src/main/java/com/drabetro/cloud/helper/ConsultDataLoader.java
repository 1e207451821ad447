/*
 * Keeps the consult page's start data in the app's key-value store as a single JSON string.
 * saveStartData serialises the entity with fastjson. loadCachedStartData reads and parses it on a
 * new thread, then posts the result to the caller's handler.
 */
package com.drabetro.cloud.helper;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.cmstopcloud.librarys.utils.FastJsonTools;
import com.cmstopcloud.librarys.utils.XmlUtils;
import com.drabetro.cloud.entities.ConsultStartDataEntity;

/**
 * Caches the consult page's start data as JSON under "consult_start_data".
 */
public class ConsultDataLoader {
    /**
     * The what of the message that loadCachedStartData sends; handlers compare against it to pick
     * out the cached entity.
     */
    public static final int MSG_CACHED_START_DATA = 1024;
    private static final String KEY = "consult_start_data";

    /**
     * Reads the cache off the main thread and answers on handler with what MSG_CACHED_START_DATA
     * and the entity, or null when nothing is cached.
     */
    public static void loadCachedStartData(final Context context, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                // An empty default stands for a key that was never saved. Whatever the parse
                // gives, null included, is passed on unchanged.
                String json = XmlUtils.getInstance(context).getKeyStringValue(KEY, "");
                ConsultStartDataEntity entity = FastJsonTools.createJsonBean(json, ConsultStartDataEntity.class);
                // The message is bound to handler, so it is handled on that handler's looper, not
                // on this worker thread.
                handler.obtainMessage(MSG_CACHED_START_DATA, entity).sendToTarget();
            }
        }.start();
    }

    public static void saveStartData(Context context, ConsultStartDataEntity entity) {
        XmlUtils.getInstance(context).saveKey(KEY, JSON.toJSONString(entity));
    }
}
