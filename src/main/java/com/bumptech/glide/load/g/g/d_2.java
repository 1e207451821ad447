/*
 * Keeps a HashMap from an h.b_2 key, built from a decoded and a transcoded class, to the c_2
 * registered for that pair.
 */
package com.bumptech.glide.load.g.g;

import java.util.HashMap;
import java.util.Map;

public class d_2 {
    private static final com.bumptech.glide.h.b_2 a = new com.bumptech.glide.h.b_2();

    private final Map<com.bumptech.glide.h.b_2, c_2<?, ?>> b =
            new HashMap<>();


    public <Z, R> void a(Class<Z> decodedClass, Class<R> transcodedClass,
                         c_2<Z, R> transcoder) {
        // HashMap.put replaces any earlier entry under an equal key; whether keys built from the
        // same two classes are equal depends on h.b_2's equals and hashCode.
        b.put(new com.bumptech.glide.h.b_2(decodedClass, transcodedClass), transcoder);
    }

}
