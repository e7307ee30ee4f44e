package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the design library's LoadingDialog (outside code, not in the repository): a plain dialog with a
 * progress bar and the message beside it (hidden while the message is empty); cancelable, by default not
 * cancelled by a touch outside.
 */
public class LoadingDialog extends BaseDialog {
    private final TextView mMessage;

    public LoadingDialog(Context context) {
        this(context, 0);
    }

    public LoadingDialog(Context context, boolean canceledTouchOutside) {
        this(context, null, canceledTouchOutside);
    }

    public LoadingDialog(Context context, CharSequence text) {
        this(context, text, false);
    }

    public LoadingDialog(Context context, CharSequence text, boolean canceledTouchOutside) {
        this(context, 0);
        setMessage(text);
        setCanceledOnTouchOutside(canceledTouchOutside);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(getContext());
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(getContext()));
        mMessage = new TextView(getContext());
        mMessage.setPadding(padding, 0, 0, 0);
        content.addView(mMessage);
        setContentView(content);
        setCanceledOnTouchOutside(false);
        setMessage(null);
    }

    public void setMessage(CharSequence text) {
        mMessage.setText(text);
        mMessage.setVisibility(TextUtils.isEmpty(text) ? TextView.GONE : TextView.VISIBLE);
    }
}
