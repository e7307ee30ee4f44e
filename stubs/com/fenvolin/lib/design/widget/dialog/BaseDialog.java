package com.fenvolin.lib.design.widget.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the design library's BaseDialog (outside code, not in the repository): a plain dialog in the given
 * theme (0 for the default dialog theme); subclasses build their content in onCreate.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
