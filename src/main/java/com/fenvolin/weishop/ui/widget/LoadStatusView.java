/*
 * The constructor builds three state panels, each a full-size vertical LinearLayout added as a
 * child; a custom no-data view may be added later. showOnly hides every child and then shows one,
 * and hideAll also hides the frame itself. Because the frame is clickable and focusable in touch
 * mode, while visible it takes taps meant for the content below and can take focus to get the back
 * key. mCancelable and mCanReload are set by the show calls and read by the key handlers and the
 * error panel's click.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvolin.weishop.library.base.R;

/**
 * The load states over a page's content: loading, error (with reload) and no data. One state shows
 * at a time; the view is gone while none does, and takes the touches while one does.
 */
@Deprecated
public class LoadStatusView extends FrameLayout {

    public interface ReloadListener {
        void onReload();
    }

    private ReloadListener mReloadListener;

    private final LinearLayout mLoadingView;
    private final TextView mLoadingText;
    private final LinearLayout mErrorView;
    private final TextView mErrorText;
    private final TextView mRetryText;
    private final LinearLayout mNoDataView;
    private final ImageView mNoDataImage;
    private final TextView mNoDataText;
    /**
     * Set by showNoData(View); once shown it stays a child, only hidden, until another custom view
     * replaces it.
     */
    private View mCustomNoDataView;

    /**
     * A cancelable loading state is dismissed by the back key, as a cancelable dialog would be.
     */
    private boolean mCancelable;
    /**
     * Set by each showErrorMsg and read by the error panel's click, so it follows the most recent
     * error shown.
     */
    private boolean mCanReload;

    public LoadStatusView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        setFocusableInTouchMode(true);

        // Children in order are loading, error and no data, each filling the frame; only
        // visibility decides which one is seen.
        mLoadingView = newState();
        mLoadingView.addView(new ProgressBar(context));
        mLoadingText = newText(mLoadingView);

        mErrorView = newState();
        mErrorText = newText(mErrorView);
        mRetryText = newText(mErrorView);
        mRetryText.setText(R.string.WDSTR_ERROR_RETRY_LOAD);
        mErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an error shown with canReload hides itself and asks the listener to load again.
                if (!mCanReload) {
                    return;
                }
                hideAll();
                if (mReloadListener != null) {
                    mReloadListener.onReload();
                }
            }
        });

        mNoDataView = newState();
        mNoDataImage = new ImageView(context);
        mNoDataView.addView(mNoDataImage);
        mNoDataText = newText(mNoDataView);

        hideAll();
    }

    private LinearLayout newState() {
        LinearLayout state = new LinearLayout(getContext());
        state.setOrientation(LinearLayout.VERTICAL);
        state.setGravity(Gravity.CENTER);
        addView(state, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return state;
    }

    private TextView newText(LinearLayout state) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.DKGRAY);
        state.addView(text);
        return text;
    }

    /**
     * Covers all children, a custom no-data view included, so no earlier state stays visible under
     * the next.
     */
    private void hideAll() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
        setVisibility(GONE);
    }

    /**
     * Hiding everything first keeps one state at a time; setting the frame visible last undoes
     * hideAll's GONE on the frame.
     */
    private void showOnly(View state) {
        hideAll();
        state.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void setReloadListener(ReloadListener reloadListener) {
        mReloadListener = reloadListener;
    }

    public void showLoadingDlg(String msg, boolean cancelable) {
        mCancelable = cancelable;
        mLoadingText.setText(msg);
        showOnly(mLoadingView);
        // Focus brings the back key here first.
        requestFocus();
    }

    /**
     * Does nothing unless the loading panel is the one showing, so it cannot hide an error or
     * no-data state that replaced the loading.
     */
    public void dismissLoadingDlg() {
        if (isLoading()) {
            hideAll();
        }
    }

    public boolean isLoading() {
        return getVisibility() == VISIBLE && mLoadingView.getVisibility() == VISIBLE;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the down event so the back key goes no further; the dismissal itself happens on
        // key up.
        if (keyCode == KeyEvent.KEYCODE_BACK && mCancelable && isLoading()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mCancelable && isLoading()) {
            dismissLoadingDlg();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void showErrorMsg(boolean canReload, String errorMsg) {
        mCanReload = canReload;
        mErrorText.setText(errorMsg);
        // Without canReload the retry line is hidden and the panel's click returns early, so the
        // error cannot be tapped away.
        mRetryText.setVisibility(canReload ? VISIBLE : GONE);
        showOnly(mErrorView);
    }

    /**
     * resourceId 0 shows no image; a null listener leaves taps on the state without effect.
     */
    public void showNoData(String text, int resourceId, OnClickListener onClickListener) {
        if (resourceId != 0) {
            mNoDataImage.setImageResource(resourceId);
            mNoDataImage.setVisibility(VISIBLE);
        } else {
            mNoDataImage.setVisibility(GONE);
        }
        mNoDataText.setText(text);
        mNoDataView.setOnClickListener(onClickListener);
        showOnly(mNoDataView);
    }

    /**
     * Shows the given view in place of the no-data state; it replaces the view shown before.
     */
    public void showNoData(View noDataView) {
        // Removing the previous custom view keeps at most one custom view among the children;
        // passing the same view again keeps it in place.
        if (mCustomNoDataView != null && mCustomNoDataView != noDataView) {
            removeView(mCustomNoDataView);
        }
        mCustomNoDataView = noDataView;
        // A view held by another parent is detached first, since addView rejects a child that
        // already has a parent.
        if (noDataView.getParent() != this) {
            if (noDataView.getParent() != null) {
                ((ViewGroup) noDataView.getParent()).removeView(noDataView);
            }
            addView(noDataView);
        }
        showOnly(noDataView);
    }
}
