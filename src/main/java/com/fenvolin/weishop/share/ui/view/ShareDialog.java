/*
 * Bottom-anchored share dialog that wraps a SharePanel with a title, a subtitle and up to two
 * buttons. The constructor inflates the layout, sets a default cancel button, makes the window
 * full width with content height, and caps the height at two-thirds of the screen after the first
 * layout. The share-related setters only pass their values to the panel, so they must be called
 * before addShareTypes, which builds the tiles.
 */
package com.fenvolin.weishop.share.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvolin.weishop.base.util.WDBusinessUtils;
import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.share.ShareType;
import com.qualator.framework.annotation.Export;

@Export
@Deprecated
public class ShareDialog extends Dialog {
    private View mRootView;
    private TextView mShareTitle;
    private TextView mShareSubTitle;
    private SharePanel mSharePanel;
    private TextView mButton1;
    private TextView mButton2;

    public ShareDialog(Context context) {
        super(context, R.style.shareDialogTheme);
        // A tap outside the dialog dismisses it.
        setCanceledOnTouchOutside(true);

        mRootView = View.inflate(getContext(), R.layout.share_dialog_view, null);
        mShareTitle = (TextView) mRootView.findViewById(R.id.share_title);
        mShareSubTitle = (TextView) mRootView.findViewById(R.id.share_subtitle);
        mSharePanel = (SharePanel) mRootView.findViewById(R.id.share_panel);
        mButton1 = (TextView) mRootView.findViewById(R.id.bottom_btn1);
        mButton2 = (TextView) mRootView.findViewById(R.id.bottom_btn2);
        // Button 1 starts as a cancel button that dismisses the dialog; calling setButton1
        // replaces both its text and its action.
        setButton1(R.string.share_dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mRootView);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.shareDialogAnimation);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width with height set by content; the layout listener below may shrink the height
        // afterwards.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        DisplayMetrics dm = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen height is read once, when the dialog is built.
        final int screenHeight = dm.heightPixels;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the cap is checked once; later
                // content changes do not re-check it. For a 1920 px screen, maxHeight is 1280.
                mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // 对话框最高为屏幕高度的三分之二
                int maxHeight = screenHeight * 2 / 3;
                if (mRootView.getHeight() > maxHeight) {
                    Window dialogWindow = ShareDialog.this.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.height = maxHeight;
                    dialogWindow.setAttributes(lp);

                }
            }
        });
    }

    /**
     * The resource id is resolved to a string and goes through the String overload, so the text
     * lands in the layout's title view.
     */
    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setTitle(String title) {
        mShareTitle.setText(title);
    }

    public void setSubTitle(int resId) {
        setSubTitle(getContext().getString(resId));
    }

    public void setSubTitle(String subTitle) {
        mShareSubTitle.setText(subTitle);
    }

    /**
     * Makes the button visible as well as setting it, so calling setButton2 is the only way button
     * 2 is made visible here.
     */
    public void setButton1(int resId, View.OnClickListener listener) {
        mButton1.setVisibility(View.VISIBLE);
        mButton1.setText(resId);
        mButton1.setOnClickListener(listener);
    }

    public void setButton2(int resId, View.OnClickListener listener) {
        mButton2.setVisibility(View.VISIBLE);
        mButton2.setText(resId);
        mButton2.setOnClickListener(listener);
    }

    public void setShareIconSize(int size) {
        mSharePanel.setShareIconSize(size);
    }

    public void setShareTextSize(int size) {
        mSharePanel.setShareTextSize(size);
    }

    public void setShareTextColor(int color) {
        mSharePanel.setShareTextColor(color);
    }

    public void setShareTextToIconSpace(int space) {
        mSharePanel.setShareTextToIconSpace(space);
    }

    public void setOnShareListener(SharePanel.OnShareListener listener) {
        mSharePanel.setOnShareListener(listener);
    }

    /**
     * Replaces whatever tiles the panel already held, because the panel clears its views before
     * building new ones.
     */
    public void addShareTypes(ShareType... types) {
        mSharePanel.addShareTypes(types);
    }

    /**
     * Any exception from showing goes to dealWithException and is not thrown, so the caller cannot
     * tell whether the dialog appeared.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            WDBusinessUtils.dealWithException(e);
        }
    }


}
