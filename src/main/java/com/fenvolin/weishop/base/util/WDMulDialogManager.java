/*
 * Queues Android dialogs by integer priority and shows at most one at a time from the queue.
 * insertOneDialog stores a dialog and hooks its cancel and dismiss callbacks, pickOneDialogToshow
 * shows the highest-level dialog not yet shown, and closing a dialog removes it and picks the
 * next. Inserting alone shows nothing; showing happens through pickOneDialogToshow, a released
 * lock or a closed dialog. Two independent lock flags hold back showing. When the queue is empty
 * and neither lock is set, a local broadcast with ACTION_DIALOG_LIST_EMPTY is sent. The public
 * mDialogList and the two flags are the shared state, with no synchronization.
 */
package com.fenvolin.weishop.base.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fenvolin.android.lib.wdutils.WDLocalBroadcastUitl;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.weishop.base.model.AlertDialogItem;
import com.qualator.framework.Framework;

import java.util.ArrayList;

/**
 * 多界面弹窗管理
 */
public class WDMulDialogManager {
    // dialog list里的dialog为空
    public static String ACTION_DIALOG_LIST_EMPTY = "action_mul_dialog_list_empty";
    private Context mContext = null;
    private static Logger logger = LoggerFactory.getLogger("WDMulDialogManager");

    /**
     * While either lock is set, pickOneDialogToshow still purges shown items but shows nothing,
     * hasDialog reports true, and the empty broadcast is suppressed.
     */
    private boolean bLockOne = false;
    private boolean bLockTwo = false;
    private WDCommonPopupViewManager mWDCommonPopupViewManager;

    // 数值越大优先级越高

    // 1000，升级中弹窗 最高
    public static final int UPDATING_DIALOG_LEVEL = 1000;
    // 900，登录失效
    public static final int LOGIN_EXPIRE_DIALOG_LEVEL = 900;
    // 800，风控弹窗
    public static final int RISK_CONTROL_DIALOG_LEVEL = 800;
    // 700，申诉弹窗
    public static final int ALLEGE_DIALOG_LEVEL = 700;
    // 600，强制实名弹窗
    public static final int FORCE_AUTHENTICATION_LEVEL = 600;
    // 500，iM客户端点击弹窗
    public static final int IM_BE_CLICKED_DIALOG_LEVEL = 500;
    // 400，自动升级弹窗
    public static final int UPDATE_DIALOG_LEVEL = 400;
    // 300，绑卡弹窗
    public static final int BIND_CARD_DIALOG_LEVEL = 300;
    // 250，订单弹窗
    public static final int STORE_ORDER_DIALOG_LEVEL = 250;
    // 150，推送消息开关弹窗
    public static final int PUSH_MSG_SWITCH_DIALOG_LEVEL = 150;
    // 200 tips提示
    public static final int TIPS_DIALOG_LEVEL = 200;
    // ask评论弹窗
    public static final int ASK_COMMENT_DIALOG_LEVEL = 100;

    /**
     * 通用弹窗
     */
    public static final int COMMON_POPUP_VIEW_DIALOG_LEVEL = 90;

    // dialog队列
    public ArrayList<AlertDialogItem> mDialogList = new ArrayList<AlertDialogItem>();

    /**
     * The popup-view helper is created with this manager passed to it.
     */
    public WDMulDialogManager(Context context){
        mContext = context;
        mWDCommonPopupViewManager = new WDCommonPopupViewManager(mContext, this);
    }

    public void checkShowCommonPopupView(String spm){
        mWDCommonPopupViewManager.checkShowCommonPopupView(spm);
    }

    public WDCommonPopupViewManager getWDCommonPopupViewManager() {
        return mWDCommonPopupViewManager;
    }

    public void insertOneDialog(Dialog alertDialog, int dialog_level){
        insertOneDialog(alertDialog, dialog_level, null);
    }

    /**
     * Returns the first queued dialog with exactly this level, or null. insertOneDialog never adds
     * a second item of the same level.
     */
    public Dialog getDialog(int level) {
        if (mDialogList != null && !mDialogList.isEmpty()) {
            for (int i = 0; i < mDialogList.size(); i++) {
                if (mDialogList.get(i).mLevel == level) {
                    return mDialogList.get(i).mAlerDialog;
                }
            }
        }
        return null;
    }

    /**
     * add one dialog to list
     *
     * @param alertDialog the dialog
     * @param dialog_level the level
     * @param intetface QualatorDialogs need imply this interface
     */
    public void insertOneDialog(Dialog alertDialog, int dialog_level, AlertDialogItem.QualatorDialogInterface intetface) {

        try {
            if (mDialogList == null) mDialogList = new ArrayList<>();

            // A level that is already queued makes the call a silent no-op. The new dialog is not
            // queued and gets no listeners, so a second BIND_CARD_DIALOG_LEVEL dialog is dropped
            // while the first is pending.
            if (!mDialogList.isEmpty()) {
                for (int i = 0; i < mDialogList.size(); i++) {
                    if (mDialogList.get(i).mLevel == dialog_level) {
                        return;
                    }
                }
            }

            final AlertDialogItem dialogItem = new AlertDialogItem();
            dialogItem.mAlerDialog = alertDialog;
            dialogItem.mLevel = dialog_level;
            // A zero mShowTime marks the item as never shown, and pickOneDialogToshow only picks
            // items at zero.
            dialogItem.mShowTime = 0;
            dialogItem.mDialogIntetface = intetface;

            // Cancel and dismiss run the same step. deleteOneDialog returns true only when it
            // actually removed the item, so if both callbacks fire for one dialog, only the first
            // one triggers a new pick.
            dialogItem.mAlerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (deleteOneDialog((Dialog) dialog)) {
                        pickOneDialogToshow();
                    }
                }
            });

            dialogItem.mAlerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (deleteOneDialog((Dialog) dialog)) {
                        pickOneDialogToshow();
                    }
                }
            });

            // Any exception, such as a null dialog failing at setOnCancelListener, is only logged,
            // and the dialog is not queued.
            mDialogList.add(dialogItem);
        } catch (Throwable e) {
            logger.d("e=" + e + ":message=" + e.getMessage());
        }

    }

    /**
     * remove the dialog in list
     *
     * @param deledialog
     * @return false 删除失败
     */
    public boolean deleteOneDialog(Dialog deledialog) {
        // Matches by reference and removes at most one item. The empty check runs even when
        // nothing was found, so closing the last dialog broadcasts emptiness if neither lock is
        // set.
        boolean bfind = false;
        try {
            if (mDialogList != null && !mDialogList.isEmpty()) {
                for (int i = 0; i < mDialogList.size(); i++) {
                    if (mDialogList.get(i).mAlerDialog == deledialog) {
                        mDialogList.remove(i);
                        bfind = true;
                        break;
                    }
                }
            }
            if (!hasDialog()) {
                dialogListEmpty();
            }
        } catch (Throwable e) {
            logger.d("e=" + e + ":message=" + e.getMessage());
        }
        return bfind;
    }

    /**
     * Dismisses every showing dialog, then clears the queue and calls dialogListEmpty, which
     * broadcasts only when unlocked. The result is false on every path.
     */
    public boolean deleteAllDialog() {
        try {
            if (mDialogList != null && !mDialogList.isEmpty()) {
                for (int i = 0; i < mDialogList.size(); i++) {
                    if (mDialogList.get(i).mAlerDialog.isShowing()) {
                        mDialogList.get(i).mAlerDialog.dismiss();
                    }
                }
                mDialogList.clear();
            }
            dialogListEmpty();
            return false;
        } catch (Throwable e) {
            logger.d("e=" + e + ":message=" + e.getMessage());
        }
        return false;
    }

    /**
     * lock one list dialog to show
     */
    public void lockDialogListShow() {
        bLockOne = true;
    }

    /**
     * unlock one list dialog to show
     */
    public void unLockDialogListShow() {
        // A pick happens only if lock two is also released. The empty broadcast needs both an
        // empty queue and both locks clear.
        bLockOne = false;
        if (bLockOne == false && bLockTwo == false) {
            pickOneDialogToshow();
        }
        if (!hasDialog()) {
            dialogListEmpty();
        }
    }

    /**
     * lock two list dialog to show
     */
    public void lockTwoDialogListShow() {
        bLockTwo = true;
    }

    /**
     * unlock two list dialog to show
     */
    public void unLockTwoDialogListShow() {
        // Mirrors unLockDialogListShow with the roles of the two flags swapped.
        bLockTwo = false;
        if (bLockOne == false && bLockTwo == false) {
            pickOneDialogToshow();
        }
        if (!hasDialog()) {
            dialogListEmpty();
        }
    }

    /**
     * Makes a single pass. If any queued dialog is already showing, it returns at once and leaves
     * the rest untouched. Otherwise it removes items already shown and tracks the highest level
     * among the rest, with ties keeping the earliest. For example, with levels 250 (shown), 900
     * and 300, the 250 item is removed and 900 is picked. The locks block only the show, not the
     * purge.
     */
    public void pickOneDialogToshow() {
        try {
            if (mDialogList != null && !mDialogList.isEmpty()) {
                int pick = -1;
                // Levels at or below -1000 can never be picked.
                int maxLevel = -1000;
                // 挑选未显示过且优先级最高的dialog，已有dialog在显示时不处理
                for (int i = 0; i < mDialogList.size(); i++) {
                    AlertDialogItem temp = mDialogList.get(i);
                    if (temp.mAlerDialog.isShowing()) {
                        return;
                    }

                    if (temp.mShowTime > 0) {// 显示过,从list移除
                        mDialogList.remove(i);
                        // Stepping back keeps the index on the element that slid into the removed
                        // slot.
                        i--;
                    } else {
                        if (temp.mLevel > maxLevel) {
                            maxLevel = temp.mLevel;
                            pick = i;
                        }
                    }
                }
                // 显示一个list内的dialog
                if (pick < 0 || bLockOne || bLockTwo) {
                    return;
                }
                // mShowTime is raised before show, so if show throws and is caught below, the item
                // still counts as shown and is dropped on the next pass.
                AlertDialogItem alertDialogItem = mDialogList.get(pick);
                alertDialogItem.mShowTime++;
                if (alertDialogItem.mDialogIntetface != null) {
                    alertDialogItem.mDialogIntetface.dialogShowPre();
                }
                alertDialogItem.mAlerDialog.show();
                if (alertDialogItem.mDialogIntetface != null) {
                    alertDialogItem.mDialogIntetface.dialogShowAfter();
                }
            }
        } catch (Throwable e) {
            logger.d("e=" + e + ":message=", e);
        }
    }

    /**
     * Empties the queue without dismissing any showing dialog. It broadcasts only if the queue
     * held something, so calling it on an empty queue does nothing.
     */
    public void clear() {
        if (mDialogList == null || mDialogList.isEmpty()) return;
        mDialogList.clear();
        dialogListEmpty();
    }

    /**
     * 是否存在dialog在(mDialogList+被锁住的情况)
     *
     * @return
     */
    public boolean hasDialog() {
        // Also reports true when the queue is empty but a lock is held, which is what keeps the
        // unlock methods from broadcasting.
        if (mDialogList != null && !mDialogList.isEmpty()) {
            return true;
        }

        if (bLockOne) {
            return true;
        }

        if (bLockTwo) {
            return true;
        }

        return false;
    }

    private void dialogListEmpty() {
        // list1/list2均未被上锁时，广播dialog list为空
        if ((!bLockOne) && (!bLockTwo)) {
            // Sent through the application context from Framework, not mContext.
            Intent intent = new Intent(ACTION_DIALOG_LIST_EMPTY);
            WDLocalBroadcastUitl.sendBroadcast(Framework.appContext(), intent);
        }
    }
}
