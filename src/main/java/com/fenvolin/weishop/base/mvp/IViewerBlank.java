/*
 * Optional viewer capability to show an empty state with a message, or hide it.
 */
package com.fenvolin.weishop.base.mvp;

public interface IViewerBlank {
    void showBlank(CharSequence message);
    void hideBlank();
}
