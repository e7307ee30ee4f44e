/*
 * Decides whether a configured popup should appear on the current page and shows it as a dialog.
 * checkShowCommonPopupView reads the stored popup list on a background thread and picks the entry
 * with the lowest sort for the page. It then hands that entry to startShowCommonPopupView, which
 * loads its image on the UI thread and calls showCommonPopupView once the bitmap arrives. With no
 * listener, a click on jump or close logs the action and calls removeCommonPopupView, which
 * updates the same preferences the check reads, so the popup is not picked again.
 */
package com.fenvolin.weishop.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvolin.android.lib.wdutils.WDDeviceUtils;
import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.android.lib.wdutils.WDSystemUtils;
import com.fenvolin.lib.design.widget.dialog.BaseDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.weishop.base.model.AlertDialogItem;
import com.fenvolin.weishop.base.model.CommonPopupUpViewInfo;
import com.fenvolin.weishop.base.ui.activity.IBaseActivity;
import com.fenvolin.weishop.hybrid.bridge.BridgePageHandler;
import com.fenvolin.weishop.hybrid.util.WDBridgeUtil;
import com.fenvolin.weishop.image.api.IImageService;
import com.fenvolin.weishop.library.base.R;
import com.qualator.framework.Framework;
import com.qualator.lib.imagehunter.Format;
import com.qualator.lib.imagehunter.impl.BitmapTarget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用弹框管理类
 */
public class WDCommonPopupViewManager {
    /**
     * Shared by every instance; used for debug and info logging of display and thread-start
     * failures.
     */
    private static Logger logger = LoggerFactory.getLogger("WDCommonPopupViewManager");
    /**
     * Preference-key prefix; the page id is appended, giving one key per page that holds the
     * millisecond timestamp of the last handled popup there.
     */
    private static String PAGE_ID_DATE = "page_id_date_";

    /**
     * 弹框回调
     **/
    public static interface CommonPopViewInterface {
        void onShow();//弹框显示

        void onJump();//弹框点击跳转

        void onClose();//弹框点击关闭
    }

    /**
     * Static and shared by all instances: maps a popup's page id to a page class name. An entry is
     * eligible only if its page id is a key here and the value equals the class name passed to
     * checkShowCommonPopupView.
     */
    public static final Map<String, String> COMMON_POPUP_VIEW = new HashMap<String, String>();
    /**
     * The host the dialogs are built on. It must be an Activity for anything to show, and an
     * IBaseActivity for the image-loading path and page-alias checks.
     */
    private Context mContext = null;
    /**
     * Optional queue; when null, dialogs are shown directly and the one-second size check never
     * runs.
     */
    private WDMulDialogManager mWDMulDialogManager = null;

    public WDCommonPopupViewManager(Context context, WDMulDialogManager mWDMulDialogManager) {
        this.mContext = context;
        this.mWDMulDialogManager = mWDMulDialogManager;
    }

    /**
     * Returns at once; all work runs on a new named thread, so only exceptions from creating or
     * starting the thread reach the catch below.
     */
    public void checkShowCommonPopupView(final String className) {
        try {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // An empty string, whether absent or stored empty, means there are no popups
                    // to consider.
                    String data = WDPreferenceUtils.loadString(Framework.appContext(), "SP_KEY_COMMON_POPUP_VIEW_STR", "");
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    List<CommonPopupUpViewInfo> list = JSON.parseArray(data, CommonPopupUpViewInfo.class);
                    int minSortIndex = -1;
                    // Lowest sort wins. minSort starts at Integer.MAX_VALUE and the comparison is
                    // strict, so an entry only counts if its sort is below that; among equal sorts
                    // the first one in the list is kept.
                    int minSort = Integer.MAX_VALUE;
                    for (int i = 0; i < list.size(); i++) {
                        CommonPopupUpViewInfo info = list.get(i);
                        // Both the map lookup and the equals on className must match. The page
                        // class name is then written back into the parsed entry, though that entry
                        // lives only in this run's list.
                        if (COMMON_POPUP_VIEW.containsKey(info.getPage_id())) {
                            String conf_className = COMMON_POPUP_VIEW.get(info.getPage_id());
                            if (conf_className != null) {
                                if (conf_className.equals(className)) {
                                    info.setPage_class_name(className);
                                    // An unparsable sort falls back to MAX_VALUE - 1. That is
                                    // still below the starting minimum, so such an entry can win
                                    // when no entry has a valid sort. Example: sorts "3", "1", "x"
                                    // pick "1"; sorts "x", "y" pick the first, "x".
                                    int curSort = Integer.MAX_VALUE - 1;
                                    try {
                                        curSort = Integer.parseInt(info.getSort());
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    if (curSort < minSort) {
                                        minSortIndex = i;
                                        minSort = curSort;
                                    }
                                }
                            }

                        }
                    }
                    // minSortIndex stays -1 when no entry matched this page, so nothing is shown.
                    if (minSortIndex >= 0 && minSortIndex < list.size()) {
                        CommonPopupUpViewInfo info = list.get(minSortIndex);
                        // Defaults to 0 when this page has never recorded a handled popup, so the
                        // time check below passes.
                        long date = WDPreferenceUtils.loadLong(Framework.appContext(), PAGE_ID_DATE + info.getPage_id(), 0);
                        long currentTimeStamp = System.currentTimeMillis();
                        // A stored time in the future, such as after a clock change, blocks the
                        // popup entirely. Otherwise it shows only when timeStamp2Date yields
                        // different strings for now and for the stored time, limiting display to
                        // once per formatted period per page.
                        if (currentTimeStamp > date) {
                            String currentDateStr = WDBusinessUtils.timeStamp2Date(currentTimeStamp, null);
                            String lastDateStr = WDBusinessUtils.timeStamp2Date(date, null);

                            logger.d(currentDateStr + "     " + lastDateStr);
                            if (!currentDateStr.equals(lastDateStr)) {
                                startShowCommonPopupView(info, className);
                            }
                        }
                    }
                }
            });
            thread.setName("checkShowCommonPopupViewThread");
            thread.start();
        } catch (Exception e) {
            logger.d("e=" + e + ":message=" + e.getMessage());
        }
    }

    /**
     * Uses the manager's COMMON_POPUP_VIEW_DIALOG_LEVEL as the queue priority.
     */
    public void showCommonPopupView(final CommonPopupUpViewInfo popupViewInfo, final Bitmap bitmap, final CommonPopViewInterface listener) {
        showCommonPopupView(popupViewInfo, bitmap, WDMulDialogManager.COMMON_POPUP_VIEW_DIALOG_LEVEL, listener);
    }

    /**
     * Everything runs on the UI thread, so this may be called from any thread. dialogLevel matters
     * only when a queue manager is present.
     */
    public void showCommonPopupView(final CommonPopupUpViewInfo popupViewInfo, final Bitmap bitmap, final int dialogLevel, final CommonPopViewInterface listener) {
        WDSystemUtils.runInUIThread(new Runnable() {

            @Override
            public void run() {
                // Returns silently when the context cannot host a dialog, when the info is null,
                // or when the type is not "1" or "2".
                if (!(mContext instanceof Activity)) {
                    return;
                }
                if (popupViewInfo == null) {
                    return;
                }
                // A missing type is treated as "1" and written back into the caller's object.
                if (TextUtils.isEmpty(popupViewInfo.getPopup_type())) {
                    popupViewInfo.setPopup_type("1");
                }
                final String popUpType = popupViewInfo.getPopup_type();
                if (!popUpType.equals("1") && !popUpType.equals("2")) {
                    return;
                }
                final Activity activity = (Activity) mContext;
                if (activity.isFinishing()) {
                    return;
                }

                // isDestroyed exists only from API 17, so older devices rely on the isFinishing
                // check alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isDestroyed()) {
                        return;
                    }
                }

                final String popupId = popupViewInfo.getPopup_id();
                // Type "1" passes style 0 to BaseDialog. Type "2" uses the library's dialog style.
                int dialogStyle = 0;
                if (popUpType.equals("2")) {
                    dialogStyle = R.style.qualator_dialogstyle;
                }
                final BaseDialog popupDialog = new BaseDialog(activity, dialogStyle) {

                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        // Grays the dialog's whole decor view when the host reports the
                        // "LAHomePage" alias.
                        if ("LAHomePage".equals(getCurPageAlias())) {
                            WDBusinessUtils.performViewGray(getWindow().getDecorView());
                        }
                        View closeView = null;
                        View jumpView = null;
                        if (popUpType.equals("1")) {
                            setContentView(R.layout.common_popup_view);
                            closeView = findViewById(R.id.close_layout);
                            findViewById(R.id.layout_root);
                            // Fixes the window at 80% of the screen width, with height wrapping
                            // content. For example, a 1080-pixel-wide screen gives 864.
                            int width = (int) (WDDeviceUtils.getScreenWidth(Framework.appContext()) * 0.8);
                            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            getWindow().setLayout(width, height);
                            if (bitmap != null) {
                                ImageView popupImageView = (ImageView) findViewById(R.id.popup_view_img);
                                popupImageView.setImageBitmap(bitmap);
                            }
                            // Title, content and button rows become visible only when their text
                            // is non-empty. Without a button title, type "1" has no jump target.
                            if (!TextUtils.isEmpty(popupViewInfo.getBig_title())) {
                                findViewById(R.id.popup_view_title_layout).setVisibility(View.VISIBLE);
                                TextView textView = (TextView) findViewById(R.id.popup_view_title);
                                textView.setText(popupViewInfo.getBig_title());
                            }
                            if (!TextUtils.isEmpty(popupViewInfo.getSmall_title())) {
                                findViewById(R.id.popup_view_content_layout).setVisibility(View.VISIBLE);
                                TextView textView = (TextView) findViewById(R.id.popup_view_content);
                                textView.setText(popupViewInfo.getSmall_title());
                            }
                            if (!TextUtils.isEmpty(popupViewInfo.getBtn_title())) {
                                findViewById(R.id.popup_view_button_layout).setVisibility(View.VISIBLE);
                                TextView textView = (TextView) findViewById(R.id.popup_view_button);
                                textView.setText(popupViewInfo.getBtn_title());
                                jumpView = textView;
                            }
                        } else if (popUpType.equals("2")) {
                            setContentView(R.layout.common_popup_2_view);
                            ImageView popupImageView = null;
                            // In type "2" the image itself is the jump target, and the bitmap is
                            // set only if one was loaded.
                            jumpView = findViewById(R.id.popup_view_img);
                            popupImageView = (ImageView) jumpView;
                            closeView = findViewById(R.id.close_layout);
                            if (bitmap != null) {
                                popupImageView.setImageBitmap(bitmap);
                            }
                        }
                        if (jumpView != null) {
                            jumpView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With no listener, the popup handles the jump itself. It logs
                                    // the click, routes bridge URLs to the bridge handler, and
                                    // opens any other URL as a web page under the "url" bundle
                                    // key. It then dismisses and removes the entry from storage.
                                    // With a listener, it only dismisses and reports onJump, with
                                    // no logging or removal.
                                    if (listener == null) {
                                        String jump_url = popupViewInfo.getJump_url();
                                        SendStatisticsLog.sendUserLog(LogModule.LIBRARY_BASE, R.string.flurry_300008, popupViewInfo.getPopup_id(), null, popupViewInfo.getPage_id());
                                        if (WDBridgeUtil.isBridgeUrl(jump_url)) {
                                            WDBridgeUtil.handleBridgeUrl(jump_url, new BridgePageHandler(mContext));
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", jump_url);
                                            WDWebPageHelper.openWebPage(mContext, bundle);
                                        }
                                        dismiss();
                                        removeCommonPopupView(popupViewInfo);
                                    } else {
                                        dismiss();
                                        listener.onJump();
                                    }
                                }
                            });
                        }

                        if (closeView != null) {
                            closeView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is dismissed first in both cases. Only the
                                    // no-listener path logs the close and marks the popup as
                                    // handled.
                                    dismiss();
                                    if (listener == null) {
                                        SendStatisticsLog.sendUserLog(LogModule.LIBRARY_BASE, R.string.flurry_300006, popupId, null, popupViewInfo.getPage_id());
                                        removeCommonPopupView(popupViewInfo);
                                    } else {
                                        listener.onClose();
                                    }
                                }
                            });
                        }
                    }
                };
                // Back presses and outside touches cannot close the dialog. It closes only through
                // the jump or close views, or through the size check below.
                popupDialog.setCancelable(false);
                popupDialog.setCanceledOnTouchOutside(false);
                // When queued, the manager decides when the dialog appears, and
                // pickOneDialogToshow is asked to show one now. The callbacks log, report the
                // show, and schedule the size check.
                if (mWDMulDialogManager != null) {
                    mWDMulDialogManager.insertOneDialog(popupDialog, dialogLevel, new AlertDialogItem.QualatorDialogInterface() {
                        @Override
                        public void dialogShowPre() {
                            if (popupViewInfo != null) {
                                logger.d("show:" + popupViewInfo.getPage_id());
                            }
                        }

                        @Override
                        public void dialogShowAfter() {
                            // The show is either logged or reported to the listener, never both,
                            // matching the click handlers.
                            if (listener == null) {
                                SendStatisticsLog.sendUserLog(LogModule.LIBRARY_BASE, R.string.flurry_300007, popupId, null, popupViewInfo.getPage_id());
                            } else {
                                listener.onShow();
                            }
                            // 显示一秒后检查弹框是否正常展开，过小则关闭
                            WDSystemUtils.runInUIThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (popupDialog != null && popupDialog.isShowing()) {
                                        int height = 0;
                                        int width = 0;
                                        // layout_root is looked up in whichever layout was set. If
                                        // it is not found, the dialog is dismissed outright.
                                        View layout_root = popupDialog.findViewById(R.id.layout_root);
                                        if (layout_root == null) {
                                            popupDialog.dismiss();
                                            return;
                                        }
                                        // Measured size is preferred, with laid-out size as the
                                        // fallback when the measure is zero or less.
                                        height = layout_root.getMeasuredHeight();
                                        if (height <= 0) {
                                            height = layout_root.getHeight();
                                        }
                                        width = layout_root.getMeasuredWidth();
                                        if (width <= 0) {
                                            width = layout_root.getWidth();
                                        }
                                        // Either side under 50 pixels closes the dialog. For
                                        // example, an 864x30 root is dismissed even though its
                                        // width is fine.
                                        if (height < 50 || width < 50) {
                                            popupDialog.dismiss();
                                        }
                                    }
                                }
                            }, 1000);
                        }
                    });
                    mWDMulDialogManager.pickOneDialogToshow();
                } else {
                    if (popupViewInfo != null) {
                        logger.d("show::" + popupViewInfo.getPage_id());
                    }
                    // Direct path: no onShow callback, no show log, and no one-second size check.
                    popupDialog.show();
                }
            }
        });
    }

    /**
     * Runs on its own thread. Callers on the UI thread do not wait, and the write may finish after
     * the dialog is gone.
     */
    private void removeCommonPopupView(final CommonPopupUpViewInfo popupViewInfo) {
        try {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    String data = WDPreferenceUtils.loadString(Framework.appContext(), "SP_KEY_COMMON_POPUP_VIEW_STR", "");
                    if (!TextUtils.isEmpty(data)) {
                        List<CommonPopupUpViewInfo> list = JSON.parseArray(data, CommonPopupUpViewInfo.class);
                        if (list != null && !list.isEmpty()) {
                            boolean isFind = false;
                            for (int i = 0; i < list.size(); i++) {
                                CommonPopupUpViewInfo info = list.get(i);
                                // Only the first entry whose key matches is removed.
                                if (popupViewInfo.getKey() == info.getKey()) {
                                    list.remove(i);
                                    isFind = true;
                                    break;
                                }
                            }
                            // The stored list is rewritten only when an entry was actually
                            // removed.
                            if (isFind) {
                                String newData = JSON.toJSONString(list);
                                WDPreferenceUtils.saveString(Framework.appContext(), "SP_KEY_COMMON_POPUP_VIEW_STR", newData);
                            }
                        }
                    }
                    // The key is always appended, even when nothing was removed. When the stored
                    // string is empty, the result is "," + key, so the list begins with a comma.
                    String hasShowPopupViewKey = WDPreferenceUtils.loadString(Framework.appContext(), "SP_KEY_HAS_SHOW_POPUP_VIEW_STR", "");
                    hasShowPopupViewKey = hasShowPopupViewKey + "," + popupViewInfo.getKey();
                    WDPreferenceUtils.saveString(Framework.appContext(), "SP_KEY_HAS_SHOW_POPUP_VIEW_STR", hasShowPopupViewKey);
                    // Records the current time for this page id, which is the value the time check
                    // in checkShowCommonPopupView reads on later calls.
                    WDPreferenceUtils.saveLong(Framework.appContext(), PAGE_ID_DATE + popupViewInfo.getPage_id(), System.currentTimeMillis());
                }
            });
            thread.setName("removeCommonPopupViewThread");
            thread.start();
        } catch (Exception e) {
            logger.i("e=" + e + ":message=" + e.getMessage());
        }
    }

    /**
     * The type check is on IBaseActivity, but the context is then cast to Activity, so the host
     * must be both. Any other context does nothing.
     */
    private void startShowCommonPopupView(final CommonPopupUpViewInfo popupViewInfo, final String className) {
        if (popupViewInfo == null) {
            return;
        }
        if (mContext instanceof IBaseActivity) {
            final Activity act = (Activity) mContext;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The activity may have finished or been destroyed between the background
                    // check and this UI-thread run.
                    if (act.isFinishing()) {
                        return;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (act.isDestroyed()) {
                            return;
                        }
                    }

                    IImageService imgService = (IImageService) Framework.service("image_service");
                    // Loads the entry's image with a placeholder and RGB_565 decoding. Any popup
                    // shown from here uses the default dialog level and no listener.
                    imgService.with(mContext).
                            placeholder(R.drawable.ic_kdwd_default_img).
                            decodeFormat(Format.RGB_565).
                            query(600, true).
                            load(popupViewInfo.getImg()).
                            into(new BitmapTarget() {
                                public void onLoadCompleted(Object model, Bitmap bitmap) {
                                    // Loading is asynchronous, so the popup appears only if the
                                    // activity still reports the same page alias that triggered
                                    // the check.
                                    if (className != null) {
                                        if (className.equals(getCurPageAlias())) {
                                            showCommonPopupView(popupViewInfo, bitmap, null);
                                        }
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Returns an empty string for contexts that are not IBaseActivity, so alias comparisons such
     * as "LAHomePage" and className fail.
     */
    private String getCurPageAlias() {
        if (mContext instanceof IBaseActivity) {
            return ((IBaseActivity) mContext).getCurPageAlias();

        } else {
            return "";
        }
    }

}
