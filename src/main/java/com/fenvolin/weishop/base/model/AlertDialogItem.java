/*
 * Serializable holder that pairs a Dialog with callbacks run around its display, plus a priority
 * score and a display duration.
 */
package com.fenvolin.weishop.base.model;

import android.app.Dialog;

import java.io.Serializable;

public class AlertDialogItem implements Serializable {

    private static final long serialVersionUID = 3518665669683183783L;

    public Dialog mAlerDialog;
    public QualatorDialogInterface mDialogIntetface;
    //优先级(score)
    public int mLevel;
    //展示时长
    public int mShowTime;

    public interface QualatorDialogInterface {
        //弹框展示前调用
        void dialogShowPre();
        //弹框展示后调用
        void dialogShowAfter();
    }
}
