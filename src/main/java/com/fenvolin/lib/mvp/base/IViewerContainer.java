/*
 * Host for viewers: ViewerInflater uses its FragmentManager to place fragment viewers and its
 * context to find the contract manifest.
 */
package com.fenvolin.lib.mvp.base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/**
 * viewer的容器
 */
public interface IViewerContainer {
    FragmentManager getSelfFragmentManager();

    Context getContext();

    void  setResult(int resultCode);
    void  setResult(int resultCode, Bundle extraData);

}
