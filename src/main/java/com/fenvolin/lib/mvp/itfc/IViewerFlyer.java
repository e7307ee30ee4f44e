package com.fenvolin.lib.mvp.itfc;

/**
 * Mixes a presenter into a viewer: the class "Flyer_" + the viewer's simple name, in the viewer's package.
 */
public interface IViewerFlyer {
    /**
     * The presenter that this flyer mixes into its viewer.
     */
    IPresenter getPresenter();
}
