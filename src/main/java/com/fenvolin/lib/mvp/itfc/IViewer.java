package com.fenvolin.lib.mvp.itfc;

/**
 * A viewer: the view side of a contract (a fragment or a view), bound to its presenter.
 */
public interface IViewer {
}
