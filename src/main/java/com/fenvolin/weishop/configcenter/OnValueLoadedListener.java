/*
 * Declares a callback that receives one loaded value of type T.
 */
package com.fenvolin.weishop.configcenter;

public interface OnValueLoadedListener<T> {
    void onValueLoaded(T value);
}
