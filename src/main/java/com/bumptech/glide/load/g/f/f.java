/*
 * Builds and exposes the four collaborators of a provider from f.d_2 to a_2 by combining a Bitmap
 * provider and a g.e.b_2 provider over one bitmap pool. The constructor creates a single b_2
 * decoder from both providers' d() results. That same decoder is returned directly by d() and,
 * wrapped in d_2 and then g.d.b_2, also backs a(). The c_2 encoder pairs the two providers' c()
 * results. b() returns only the Bitmap provider's b() result. Each accessor just returns a field
 * set once in the constructor.
 */
package com.bumptech.glide.load.g.f;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;

public class f implements com.bumptech.glide.f.a_2<com.bumptech.glide.load.f.d_2, a_2> {

    private final com.bumptech.glide.load.c_2<File, a_2> a;
    private final com.bumptech.glide.load.c_2<com.bumptech.glide.load.f.d_2, a_2> b;
    private final com.bumptech.glide.load.d_2<a_2> c;
    private final com.bumptech.glide.load.a_2<com.bumptech.glide.load.f.d_2> d;

    public f(com.bumptech.glide.f.a_2<com.bumptech.glide.load.f.d_2, Bitmap> bitmapProvider,
             com.bumptech.glide.f.a_2<InputStream, com.bumptech.glide.load.g.e.b_2> gifProvider,
             com.bumptech.glide.load.engine.f.c_2 bitmapPool) {
        // One decoder instance is shared by fields a and b, so both decoding paths use the same
        // Bitmap and stream decoders.
        b_2 decoder = new b_2(bitmapProvider.d(),
                gifProvider.d(), bitmapPool);
        // Turns the f.d_2-based decoder into a File-based one by first adapting it to InputStream
        // through d_2.
        a = new com.bumptech.glide.load.g.d.b_2<>(new d_2(decoder));
        b = decoder;
        c = new c_2(bitmapProvider.c(), gifProvider.c());
        // Only the Bitmap provider supplies this value; nothing from gifProvider.b() is kept.
        d = bitmapProvider.b();
    }

    @Override
    public com.bumptech.glide.load.c_2<File, a_2> a() {
        return a;
    }

    @Override
    public com.bumptech.glide.load.a_2<com.bumptech.glide.load.f.d_2> b() {
        return d;
    }

    @Override
    public com.bumptech.glide.load.d_2<a_2> c() {
        return c;
    }

    @Override
    public com.bumptech.glide.load.c_2<com.bumptech.glide.load.f.d_2, a_2> d() {
        return b;
    }
}
