/*
 * Generic interface with type parameters Z and R and no members.
 */
package com.bumptech.glide.load.g.g;

public interface c_2<Z, R> {

}
