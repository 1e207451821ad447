/*
 * Implements e_2 for a_2 by holding one e_2 for Bitmap and one for g.e.b_2.
 */
package com.bumptech.glide.load.g.f;

import android.graphics.Bitmap;

public class e_2 implements com.bumptech.glide.load.e_2<a_2> {

    private final com.bumptech.glide.load.e_2<Bitmap> a;
    private final com.bumptech.glide.load.e_2<com.bumptech.glide.load.g.e.b_2> b;

    public e_2(com.bumptech.glide.load.engine.f.c_2 bitmapPool, com.bumptech.glide.load.e_2<Bitmap> bitmapEncoder) {
        // The g.e.b_2 encoder is built from the same Bitmap encoder plus the pool, so both fields
        // rest on one Bitmap encoder.
        this(bitmapEncoder, new com.bumptech.glide.load.g.e.d_2(bitmapEncoder, bitmapPool));

    }

    e_2(com.bumptech.glide.load.e_2<Bitmap> bitmapEncoder,
        com.bumptech.glide.load.e_2<com.bumptech.glide.load.g.e.b_2> streamEncoder) {
        this.a = bitmapEncoder;
        this.b = streamEncoder;
    }
}
