package com.fenvolin.lib.design.widget.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Stand-in for the design library's BottomSheetCustomDialog (outside code, not in the repository): Material's
 * BottomSheetDialog whose content is the layout that its {@link BuilderWrapper} was given, set in onCreate so
 * that subclasses find their views after {@code super.onCreate}.
 */
public class BottomSheetCustomDialog extends BottomSheetDialog {
    int mContentLayout;

    public BottomSheetCustomDialog(Context context) {
        super(context);
    }

    public BottomSheetCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContentLayout != 0) {
            setContentView(mContentLayout);
            // the floating window wraps its content once the content is set: the sheet stays as wide as the screen
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
