/*
 * Optional viewer capability for showing an error message and hiding it again.
 */
package com.fenvolin.weishop.base.mvp;

public interface IViewerError {
    void showError(CharSequence message);
    void hideError();
}
