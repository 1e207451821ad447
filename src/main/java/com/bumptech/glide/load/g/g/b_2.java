/*
 * Implements c_2 from Bitmap to h by storing the Android Resources and a bitmap pool given at
 * construction.
 */
package com.bumptech.glide.load.g.g;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.h;

public class b_2 implements c_2<Bitmap, h> {

    private final Resources a;
    private final com.bumptech.glide.load.engine.f.c_2 b;

    public b_2(Resources resources, com.bumptech.glide.load.engine.f.c_2 bitmapPool) {
        this.a = resources;
        this.b = bitmapPool;
    }

}
