/*
 * A presenter that records its lifecycle in public fields a test can read. onAttachContext stores
 * the context and counts the attach, the count is written to and read back from the saved-state
 * bundle, and onDestroyed sets a flag.
 */
package com.fenvolin.weishop.mvpcaller;

import android.content.Context;
import android.os.Bundle;

import com.fenvolin.weishop.base.mvp.BasePresenter;
import com.fenvolin.weishop.base.mvp.IBaseViewer;

/** The caller's presenter of the "Shop" contract: counts its visits and keeps the count in its saved state. */
public class ShopPresenter extends BasePresenter<IBaseViewer> {
    public int visits;
    public boolean restored;
    public boolean destroyed;
    public Context attachedContext;

    @Override
    public void onAttachContext(Context context) {
        super.onAttachContext(context);
        attachedContext = context;
        visits++;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("visits", visits);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        restored = true;
        // Replaces the current count with the saved one rather than adding to it; a bundle without
        // "visits" yields 0.
        visits = savedInstanceState.getInt("visits");
    }

    @Override
    public void onDestroyed() {
        destroyed = true;
    }
}
