/*
 * Callback that receives one loaded value of type T.
 */
package com.qualator.configcenter;

import com.qualator.framework.annotation.Export;

@Export
public interface OnValueLoadedListener<T> {
    public void onValueLoaded(T value);
}
