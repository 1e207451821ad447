/*
 * Declares an empty public class; other classes in this package use it as a generic type argument.
 */
package com.bumptech.glide.load.g.f;

public class a_2 {

}
