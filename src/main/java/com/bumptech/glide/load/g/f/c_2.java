/*
 * Implements d_2 for a_2 by holding one d_2 for Bitmap and one for g.e.b_2, both stored unchanged
 * by the constructor.
 */
package com.bumptech.glide.load.g.f;

import android.graphics.Bitmap;

public class c_2 implements com.bumptech.glide.load.d_2<a_2> {

    private final com.bumptech.glide.load.d_2<Bitmap> a;
    private final com.bumptech.glide.load.d_2<com.bumptech.glide.load.g.e.b_2> b;

    public c_2(com.bumptech.glide.load.d_2<Bitmap> bitmapEncoder,
               com.bumptech.glide.load.d_2<com.bumptech.glide.load.g.e.b_2> streamEncoder) {
        this.a = bitmapEncoder;
        this.b = streamEncoder;
    }
}
