/*
 * Thin subclass that hands each constructor on to the matching constructor of the library loading
 * dialog, and maps setText(String) onto setMessage. It adds no state of its own.
 */
package com.fenvolin.weishop.ui.dialog;

import android.content.Context;

/**
 * 加载圈弹窗。
 *
 * @deprecated
 */
@Deprecated
public class LoadingDialog extends com.fenvolin.lib.design.widget.dialog.LoadingDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, boolean canceledTouchOutside) {
        super(context, canceledTouchOutside);
    }

    public LoadingDialog(Context context, CharSequence text) {
        super(context, text);
    }

    public LoadingDialog(Context context, String text, boolean cancelabled) {
        super(context, text, cancelabled);
    }

    @Deprecated
    public LoadingDialog(Context context, CharSequence text, boolean canceledTouchOutside) {
        super(context, text, canceledTouchOutside);
    }

    @Deprecated
    public LoadingDialog(Context context, String text) {
        super(context, text);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Deprecated
    public LoadingDialog(Context context, String text, boolean canceledTouchOutside, boolean showStatus) {
        // Java picks the most specific overload, so with a String text this reaches the (Context,
        // String, boolean) constructor, whose third parameter is named cancelabled. showStatus is
        // never used.
        this(context, text, canceledTouchOutside);
    }

    @Deprecated
    public void setText(String text){
        setMessage(text);
    }

}
