/*
 * A base callback for CTMediaCloudRequest that carries the context the request is made with;
 * subclasses supply the NewsApiCallbacks.Callback methods.
 */
package com.drabetro.ctmediacloud.base;

import android.content.Context;

import com.drabetro.cloud.api.NewsApiCallbacks;

/**
 * The answer of a CTMediaCloudRequest, delivered on the thread that asked.
 */
public abstract class CmsSubscriber<T> implements NewsApiCallbacks.Callback<T> {
    public final Context context;

    public CmsSubscriber(Context context) {
        this.context = context;
    }
}
