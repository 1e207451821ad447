/*
 * Implements c_2 from InputStream to a_2 by wrapping a single c_2 that starts from f.d_2.
 */
package com.bumptech.glide.load.g.f;

import java.io.InputStream;

public class d_2 implements com.bumptech.glide.load.c_2<InputStream, a_2> {

    private final com.bumptech.glide.load.c_2<com.bumptech.glide.load.f.d_2, a_2> a;

    public d_2(com.bumptech.glide.load.c_2<com.bumptech.glide.load.f.d_2, a_2> decoder) {
        this.a = decoder;
    }
}
