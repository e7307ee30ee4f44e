/*
 * Base presenter that stores the attached viewer, its ViewerContext and an arguments Bundle. It
 * forwards blank, error, loading and refresh requests to the viewer only when the viewer
 * implements the matching interface, so other requests do nothing, including when no viewer is
 * attached. Overloads that take a resource id or a request error first turn their input into text,
 * then call the CharSequence form. The context must be attached before getText, any toast or
 * setResult, since these dereference it directly. The lifecycle callbacks are empty hooks for
 * subclasses.
 */
package com.fenvolin.weishop.base.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.mvp.ViewerContext;
import com.fenvolin.lib.mvp.itfc.IViewer;
import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.network.api.IRequestError;

public class BasePresenter<V extends IBaseViewer> implements IBasePresenter,
        IViewerBlank, IViewerError, IViewerLoading, IViewerRefresh {
    private ViewerContext context;
    private V viewer;
    private Bundle mArguments;

    @Override
    public <T extends IViewer> void onAttachViewer(T viewer) {
        // The cast to V is unchecked under erasure, so a mismatched viewer is only detected where
        // a caller uses the result as its concrete type.
        this.viewer = (V) viewer;
    }

    @Override
    public void onAttachContext(Context context) {
        // Throws ClassCastException unless the Context is a ViewerContext, whose getHost() the
        // setResult methods rely on.
        this.context = (ViewerContext) context;
    }

    @Override
    public void setArguments(Bundle arguments) {
        this.mArguments = arguments;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public Context getContext() {
        return context;
    }

    public V getViewer() {
        return viewer;
    }

    /**
     * Result calls go to the host reached through the ViewerContext, not to this presenter.
     */
    public final void setResult(int resultCode) {
        context.getHost().setResult(resultCode);
    }

    public final void setResult(int resultCode, Bundle data) {
        context.getHost().setResult(resultCode, data);
    }

    /**
     * Empty by default, like the following lifecycle hooks, so subclasses override only the ones
     * they need.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public void onDetached() {
    }

    @Override
    public void showRefresh() {
        if (viewer instanceof IViewerRefresh) {
            ((IViewerRefresh) viewer).showRefresh();
        }
    }

    @Override
    public void hideRefresh() {
        if (viewer instanceof IViewerRefresh) {
            ((IViewerRefresh) viewer).hideRefresh();
        }
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(CharSequence message) {
        // Defaults to cancelable, with the content kept visible.
        showLoading(message, true, false);
    }

    /**
     * Resolves the string resource through the context, then shows the loader with the default
     * options of being cancelable and keeping the content visible.
     */
    public void showLoading(int message) {
        showLoading(getText(message));
    }

    public void showLoading(int message, boolean cancelable, boolean hideContent) {
        showLoading(getText(message), cancelable, hideContent);
    }

    @Override
    public void showLoading(CharSequence message, boolean cancelable, boolean hideContent) {
        if (viewer instanceof IViewerLoading) {
            ((IViewerLoading) viewer).showLoading(message, cancelable, hideContent);
        }
    }

    @Override
    public void hideLoading() {
        if (viewer instanceof IViewerLoading) {
            ((IViewerLoading) viewer).hideLoading();
        }
    }

    /**
     * No default text is passed to getErrorMsg, so when nothing usable is found, the
     * network-failure string is shown.
     */
    public void showError(IRequestError requestError) {
        showError(getErrorMsg(requestError, null));
    }

    public void showError(int message) {
        showError(getText(message));
    }

    @Override
    public void showError(CharSequence message) {
        if (viewer instanceof IViewerError) {
            ((IViewerError) viewer).showError(message);
        }
    }

    @Override
    public void hideError() {
        if (viewer instanceof IViewerError) {
            ((IViewerError) viewer).hideError();
        }
    }

    public void showBlank() {
        showBlank(null);
    }

    public void showBlank(int message) {
        showBlank(getText(message));
    }

    @Override
    public void showBlank(CharSequence message) {
        if (viewer instanceof IViewerBlank) {
            ((IViewerBlank) viewer).showBlank(message);
        }
    }

    @Override
    public void hideBlank() {
        if (viewer instanceof IViewerBlank) {
            ((IViewerBlank) viewer).hideBlank();
        }
    }

    public void showToast(IRequestError requestError) {
        showToast(getErrorMsg(requestError, null));
    }

    public void showToast(int message) {
        showToast(getText(message));
    }

    /**
     * The context is handed straight to WDToastUtils along with the message as given.
     */
    public void showToast(CharSequence message) {
        WDToastUtils.show(context, message);
    }

    protected CharSequence getText(int message) {
        return context.getText(message);
    }

    /**
     * Picks the message in this order. For an API error, it uses the description, or the error
     * message if the description is empty; for any other error, it uses the network-failure
     * string. If the result is still empty, which includes a null requestError, it uses defText,
     * and finally the network-failure string. For example, an API error with an empty description
     * and message "x" yields "x", while a null error with null defText yields the network-failure
     * string.
     */
    private CharSequence getErrorMsg(IRequestError requestError, String defText) {
        CharSequence errorDesc = null;
        if (requestError != null) {
            if (requestError.isApiError()) {
                errorDesc = requestError.getDescription();
                if (TextUtils.isEmpty(errorDesc)) {
                    errorDesc = requestError.getErrorMsg();
                }
            } else {
                errorDesc = getContext().getString(R.string.WDSTR_ERROR_NET_FAIL);
            }
        }

        if (TextUtils.isEmpty(errorDesc)) {
            errorDesc = defText;
            if (TextUtils.isEmpty(errorDesc)) {
                errorDesc = getContext().getString(R.string.WDSTR_ERROR_NET_FAIL);
            }
        }

        return errorDesc;
    }
}
