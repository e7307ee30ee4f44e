/*
 * Wraps a content view in a DecorView that also holds a title bar and a load status view, then
 * forwards title bar, loading, error and no-data calls to whichever of those exist.
 * createDecorView must run first: it fills the fields the other methods read, and many methods
 * silently return when the view they need is null. Loading uses either a LoadingDialog or the load
 * status view, chosen by the DecorView's isNeedLoadStatusView flag. Dismissing restores the
 * content view and tells an IBaseActivity context that loading finished. Errors go either to a
 * toast or to the status view.
 */
package com.fenvolin.weishop.base.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.lib.design.widget.appbar.TopbarCorrectLayout;
import com.fenvolin.weishop.base.ui.activity.IBaseActivity;
import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.network.api.IRequestError;
import com.fenvolin.weishop.ui.dialog.LoadingDialog;
import com.fenvolin.weishop.ui.widget.DecorView;
import com.fenvolin.weishop.ui.widget.LoadStatusView;
import com.fenvolin.weishop.ui.widget.TitlebarView;
import com.qualator.framework.Framework;

/**
 * No longer use
 */
@Deprecated
public class BaseDecorViewDelegate {

    /**
     * Created lazily on the first dialog show and set back to null on dismiss, so each loading
     * round gets a new dialog.
     */
    private LoadingDialog mLoadingDlg;

    private DecorView mDecorView;
    private LoadStatusView mLoadStatusView;
    private TitlebarView mTitleBarView;
    /**
     * Set in createDecorView. addRightTextView(int), showOnlyLoadingDialog and getErrorMsg use it
     * to resolve strings and build the dialog.
     */
    private Context mContext;

    private View mContentView;

    public DecorView createDecorView(Context context, int layoutId, boolean needLoadStatusView, boolean needTitleBar) {
        // Because the layout is inflated with a null parent, layout_ attributes on its root view
        // are not applied.
        return createDecorView(context, LayoutInflater.from(context).inflate(layoutId, null), needLoadStatusView,
                needTitleBar);
    }

    /**
     * Each call replaces the decor state: mContext and the four view fields are reset from the new
     * DecorView. When needTitleBar is false, the title bar is only hidden, not removed.
     */
    public DecorView createDecorView(Context context, View contentView, boolean needLoadStatusView, boolean needTitleBar) {
        mContext = context;
        mDecorView = new DecorView(context, contentView, needLoadStatusView);
        mLoadStatusView = mDecorView.getLoadStatusView();
        mTitleBarView = mDecorView.getTitleBarView();
        mContentView = mDecorView.getContentView();
        if (mTitleBarView != null) {
            mTitleBarView.setVisibility(needTitleBar ? View.VISIBLE : View.GONE);
        }
        return mDecorView;
    }

    @Deprecated
    public View getTitleBarView() {
        return mTitleBarView;
    }

    public Topbar getTopbar() {
        return mTitleBarView;
    }

    public ViewGroup getRootView() {
        // Reads mDecorView without a null check, so createDecorView must have run first.
        return mDecorView.getRootView();
    }

    @Deprecated
    public int getTitlebarViewHeight() {
        if (mTitleBarView == null) {
            // A value of -1 signals that there is no title bar.
            return -1;
        }
        return mTitleBarView.getTitlebarViewHeight();
    }

    @Deprecated
    public void setRightViewEnabled(boolean enabled) {
        if (mTitleBarView == null) {
            return;
        }
        mTitleBarView.setRightViewEnabled(enabled);
    }

    @Deprecated
    public void setRightViewVisibility(int visibility) {
        if (mTitleBarView == null) {
            return;
        }
        mTitleBarView.setRightViewVisibility(visibility);
    }

    @Deprecated
    public void setTitleCenterView(View view) {
        setTitleCenterView(view, null);
    }

    @Deprecated
    public void setTitleCenterView(View view, FrameLayout.LayoutParams params) {
        if (mTitleBarView != null && view != null) {
            // The view is wrapped in a TopbarCorrectLayout that spans the title bar's width. The
            // FrameLayout params are copied as MarginLayoutParams, which keeps their size and
            // margins.
            TopbarCorrectLayout centerContainer = new TopbarCorrectLayout(view.getContext());
            ViewGroup.MarginLayoutParams lp = params == null ? null : new ViewGroup.MarginLayoutParams(params);
            if (lp == null) {
                centerContainer.addView(view);
            } else {
                centerContainer.addView(view, lp);
            }
            mTitleBarView.addView(centerContainer, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setTitleCustomView(View view) {
        setTitleCustomView(view, null);
    }

    public void setTitleCustomView(View view, FrameLayout.LayoutParams params) {
        if (mTitleBarView != null && view != null) {
            // Unlike the center variant, this adds the view straight into the title bar with no
            // wrapper.
            ViewGroup.MarginLayoutParams lp = params == null ? null : new ViewGroup.MarginLayoutParams(params);
            if (lp == null) {
                mTitleBarView.addView(view);
            } else {
                mTitleBarView.addView(view, lp);
            }
        }
    }

    @Deprecated
    public void setLeftButtonOnClickListener(View.OnClickListener onClickListener) {
        if (mTitleBarView == null) {
            return;
        }
        mTitleBarView.setLeftButtonOnClickListener(onClickListener);
    }

    @Deprecated
    public ImageView addRightImageView(int drawableResId, View.OnClickListener onClickListener) {
        if (mTitleBarView == null) {
            return null;
        }
        return mTitleBarView.addRightImageView(drawableResId, onClickListener);
    }

    @Deprecated
    public TextView addRightTextView(String text, View.OnClickListener onClickListener) {
        if (mTitleBarView == null) {
            return null;
        }
        return mTitleBarView.addRightTextView(text, onClickListener);
    }

    @Deprecated
    public void addRightView(View view) {
        if (mTitleBarView == null) {
            return;
        }
        mTitleBarView.addRightView(view, null);
    }

    @Deprecated
    public void removeRightView() {
        if (mTitleBarView == null) {
            return;
        }
        mTitleBarView.removeRightView();
    }

    @Deprecated
    public void addRightView(View view, View.OnClickListener onClickListener) {
        if (mTitleBarView == null) {
            return;
        }
        mTitleBarView.addRightView(view, onClickListener);
    }

    @Deprecated
    public void setTitle(String title) {
        // A null or empty title is ignored, so this cannot clear a title already shown.
        if (mTitleBarView == null || TextUtils.isEmpty(title)) {
            return;
        }
        mTitleBarView.setTitle(title);
    }

    @Deprecated
    public TextView addRightTextView(int textResId, View.OnClickListener onClickListener) {
        if (mTitleBarView == null) {
            return null;
        }
        return mTitleBarView.addRightTextView(mContext.getString(textResId), onClickListener);
    }

    public void setReloadListener(LoadStatusView.ReloadListener reloadListener) {
        if (mLoadStatusView == null) {
            return;
        }
        mLoadStatusView.setReloadListener(reloadListener);
    }

    public void showLoadingDialog() {
        showLoadingDialog("");
    }

    public void showLoadingDialog(String msg) {
        showLoadingDialog(msg, true, false);
    }

    public void showLoadingDialog(boolean cancelable, boolean hideContent) {
        showLoadingDialog("", cancelable, hideContent);
    }

    /**
     * hideContent set to true hides the content view while loading; false keeps it visible.
     * Without a load status view a plain dialog is shown; otherwise the status view shows loading,
     * and nothing happens if that view is null.
     */
    public void showLoadingDialog(String msg, boolean cancelable, boolean hideContent) {
        if (mDecorView == null) {
            return;
        }
        // Content visibility is set on every call, so hideContent false also brings back content
        // hidden by an earlier call.
        if (mContentView != null) {
            mContentView.setVisibility(hideContent ? View.GONE : View.VISIBLE);
        }
        String message = TextUtils.isEmpty(msg) ? "加载中..." : msg;
        if (!mDecorView.isNeedLoadStatusView()) {
            showOnlyLoadingDialog(message, cancelable);
            onStartLoadingData();
        } else {
            if (mLoadStatusView != null) {
                mLoadStatusView.showLoadingDlg(message, cancelable);
                onStartLoadingData();
            }
        }
    }

    private void showOnlyLoadingDialog(String msg, boolean cancelable){
        // The message and cancelable flag apply only when the dialog is created. For example,
        // showLoadingDialog("A") followed by showLoadingDialog("B", false, false) keeps title A
        // and cancelable true until dismissOnlyLoadingDialog clears the dialog.
        if (mLoadingDlg == null) {
            mLoadingDlg = new LoadingDialog(mContext, msg);
            mLoadingDlg.setCancelable(cancelable);
        }
        if (!mLoadingDlg.isShowing()) {
            mLoadingDlg.show();
        }
    }

    /**
     * A final no-op hook called after a loading view is shown; subclasses cannot override it.
     */
    public final void onStartLoadingData() {

    }

    public void dismissLoadingDialog() {
        if (mDecorView == null) {
            return;
        }
        // Mirrors the branch in showLoadingDialog, so the same flag decides which loading view is
        // dismissed.
        if (!mDecorView.isNeedLoadStatusView()) {
            dismissOnlyLoadingDialog();
            onCompleteLoadingData();
        } else {
            if (mLoadStatusView != null) {
                mLoadStatusView.dismissLoadingDlg();
                onCompleteLoadingData();
            }
        }
        // The content is made visible, and onLoadFinish is sent to an IBaseActivity context, only
        // when a content view exists.
        if (mContentView != null) {
            mContentView.setVisibility(View.VISIBLE);
            if (mContext instanceof IBaseActivity) {
                ((IBaseActivity) mContext).onLoadFinish();
            }
        }
    }

    public final void onCompleteLoadingData() {

    }

    private void dismissOnlyLoadingDialog(){
        if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
            mLoadingDlg.dismiss();
        }
        // Cleared even if the dialog was not showing, so the next show builds a fresh dialog with
        // the new message.
        mLoadingDlg = null;
    }

    public boolean isLoading() {
        // && binds tighter than ||, so this is true when the dialog is showing or the status view
        // reports loading.
        return mLoadingDlg != null && mLoadingDlg.isShowing() || (mLoadStatusView != null && mLoadStatusView.isLoading());
    }

    @Deprecated
    public void setLeftBtnVisible(boolean visible) {
        mTitleBarView.setNavigationIcon(null);
    }

    public void showRequestError(boolean canReload, boolean showMessage, IRequestError requestError) {
        // The fixed string is only a fallback; getErrorMsg prefers the request's own message or
        // the network failure text.
        showError(canReload, showMessage, getErrorMsg(requestError, "网络似乎存在问题，请检查后重试"));
    }

    public void showError(boolean canReload, boolean showMessage, String errorMsg) {
        // showMessage chooses a toast over the status view; canReload matters only on the status
        // view path.
        if (showMessage) {
            dismissLoadingDialog();
            showErrorByToast(errorMsg);
        } else {
            if (mLoadStatusView == null) {
                return;
            }
            // On the status view path the error is shown while the content stays visible.
            mLoadStatusView.showErrorMsg(canReload, errorMsg);
            if (mContentView != null) {
                mContentView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showErrorByToast(String errorMsg) {
        dismissLoadingDialog();
        // Uses the application context from Framework, so the toast does not depend on mContext.
        WDToastUtils.show(Framework.appContext(), errorMsg);
    }

    public void showNoData(String text) {
        showNoData(text, 0);
    }

    public void showNoData(String text, int resourceId) {
        // The shorter forms pass resourceId 0 and a null click listener.
        showNoData(text, resourceId, null);
    }

    public void showNoData(String text, int resourceId, View.OnClickListener onClickListener) {
        if (mLoadStatusView == null) {
            return;
        }
        mLoadStatusView.showNoData(text, resourceId, onClickListener);
        mContentView.setVisibility(View.VISIBLE);
    }

    public void showNoData(View errorView) {
        if (mLoadStatusView == null) {
            return;
        }
        // This form leaves the content view's visibility unchanged.
        mLoadStatusView.showNoData(errorView);
    }

    /**
     * An API error supplies its own message, and any other error gives the network failure string.
     * If that result is empty, or no error is given, callbackErrorMsg is used, falling back to the
     * network failure string when it is empty too. For example, a null error with callback ""
     * gives the network failure string, and an API error with an empty message and callback "X"
     * gives "X".
     */
    public String getErrorMsg(IRequestError requestError, String callbackErrorMsg) {
        String errorMsg = null;
        if (requestError != null) {
            if (requestError.isApiError()) {
                errorMsg = requestError.getErrorMsg();
            } else {
                errorMsg = mContext.getString(R.string.WDSTR_ERROR_NET_FAIL);
            }
        }
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = TextUtils.isEmpty(callbackErrorMsg) ? mContext.getString(R.string.WDSTR_ERROR_NET_FAIL) : callbackErrorMsg;
        }
        return errorMsg;
    }
}
