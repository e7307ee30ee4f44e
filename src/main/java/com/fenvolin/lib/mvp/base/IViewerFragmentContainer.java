package com.fenvolin.lib.mvp.base;

import com.fenvolin.lib.mvp.ViewerContext;
import com.fenvolin.lib.mvp.itfc.IPresenter;

/**
 * A fragment that hosts a viewer: it gets its ViewerContext when attached and its presenter when created.
 */
public interface IViewerFragmentContainer {
    /**
     * Two overloads: the ViewerContext is passed on attach, the presenter once it exists.
     */
    void onAttach(ViewerContext viewerContext);

    void onAttach(IPresenter presenter);

    IPresenter getPresenter();
}
