/*
 * Implements c_2 from g.f.a_2 to g.c.a_2, keeping a Bitmap-to-h c_2 passed to its constructor.
 */
package com.bumptech.glide.load.g.g;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.h;

public class a_2 implements c_2<com.bumptech.glide.load.g.f.a_2, com.bumptech.glide.load.g.c.a_2> {

    private final c_2<Bitmap, h> a;

    public a_2(c_2<Bitmap, h> transcoder) {
        this.a = transcoder;
    }
}
