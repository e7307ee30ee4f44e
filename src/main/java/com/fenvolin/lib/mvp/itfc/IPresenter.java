package com.fenvolin.lib.mvp.itfc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The presenter of a contract: bound to its viewer and context, and told of the viewer's state and lifecycle.
 */
public interface IPresenter {
    /**
     * Receives the arguments bundle handed to the viewer.
     */
    void setArguments(Bundle arguments);

    <T extends IViewer> void onAttachViewer(T viewer);

    void onAttachContext(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * What onSaveInstanceState writes into outState comes back in onRestoreInstanceState.
     */
    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onDetached();

    void onDestroyed();
}
