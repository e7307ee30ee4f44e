package com.fenvolin.lib.design.widget.bottomsheet;

import android.content.Context;

/**
 * Stand-in for the design library's bottom-sheet builder base (outside code, not in the repository): keeps the
 * context and the content layout; {@link #create()} makes the dialog through {@link #createDialog()} and hands it
 * the layout.
 */
public abstract class BuilderWrapper<B extends BuilderWrapper<B, D>, D extends BottomSheetCustomDialog> {
    private final Context mContext;
    private int mContentLayout;

    public BuilderWrapper(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @SuppressWarnings("unchecked")
    public B setContentView(int layoutResId) {
        mContentLayout = layoutResId;
        return (B) this;
    }

    protected abstract D createDialog();

    public D create() {
        D dialog = createDialog();
        dialog.mContentLayout = mContentLayout;
        return dialog;
    }
}
