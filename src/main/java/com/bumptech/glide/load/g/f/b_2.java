/*
 * Implements the c_2 contract from f.d_2 to this package's top-level a_2 by holding a Bitmap
 * decoder, an InputStream-to-g.e.b_2 decoder, a bitmap pool and two helper objects. The public
 * constructor fills the helpers with shared static instances. The package-private one lets a
 * caller pass its own helpers. The constructors store their arguments and do nothing else.
 */
package com.bumptech.glide.load.g.f;

import android.graphics.Bitmap;

import java.io.InputStream;

public class b_2 implements com.bumptech.glide.load.c_2<com.bumptech.glide.load.f.d_2, com.bumptech.glide.load.g.f.a_2> {

    /**
     * One shared instance that every object built through the public constructor receives as its
     * holder.
     */
    private static final b_3 a = new b_3();

    private static final a_2 b = new a_2();

    static class b_3 {

    }

    /**
     * Inside this class the simple name a_2 means this nested class, not the package's top-level
     * a_2, which is why the implemented type spells that one out in full.
     */
    static class a_2 {

    }

    private final com.bumptech.glide.load.c_2<com.bumptech.glide.load.f.d_2, Bitmap> c;
    private final com.bumptech.glide.load.c_2<InputStream, com.bumptech.glide.load.g.e.b_2> d;
    private final com.bumptech.glide.load.engine.f.c_2 e;
    private final b_3 f;
    private final a_2 g;

    public b_2(com.bumptech.glide.load.c_2<com.bumptech.glide.load.f.d_2, Bitmap> bitmapDecoder,
               com.bumptech.glide.load.c_2<InputStream, com.bumptech.glide.load.g.e.b_2> streamDecoder,
               com.bumptech.glide.load.engine.f.c_2 bitmapPool) {
        // Delegates with the shared static b_3 and a_2 instances, so these objects all share one
        // helper pair.
        this(bitmapDecoder, streamDecoder, bitmapPool, a, b);
    }

    /**
     * Package-private, so code in this package can supply other helper instances than the static
     * defaults.
     */
    b_2(com.bumptech.glide.load.c_2<com.bumptech.glide.load.f.d_2, Bitmap> bitmapDecoder,
        com.bumptech.glide.load.c_2<InputStream, com.bumptech.glide.load.g.e.b_2> streamDecoder,
        com.bumptech.glide.load.engine.f.c_2 bitmapPool, b_3 holder, a_2 factory) {
        this.c = bitmapDecoder;
        this.d = streamDecoder;
        this.e = bitmapPool;
        this.f = holder;
        this.g = factory;
    }

}
