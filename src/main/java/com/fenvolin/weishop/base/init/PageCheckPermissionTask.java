/*
 * Requests storage permission on a page switch once the user is logged in, until one outcome has
 * been handled. Each page switch posts a check to the UI thread. showPermissionDialogIfNeeded
 * decides from the top activity, its page alias, login state and remote config whether to build a
 * VDNecessaryPManager, and checkNecessaryPermissions is called only on a manager built in that
 * check. Each listener outcome sets permissionHandled, after which execute returns at once.
 * lastActivityKey and permissionManager together keep the same activity from being asked twice.
 */
package com.fenvolin.weishop.base.init;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.android.lib.wdutils.WDSystemUtils;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.wdpermission.vdnecessary.VDNecessaryPDefaultListener;
import com.fenvolin.lib.wdpermission.vdnecessary.VDNecessaryPInfo;
import com.fenvolin.lib.wdpermission.vdnecessary.VDNecessaryPManager;
import com.fenvolin.weishop.base.ui.activity.IBaseActivity;
import com.fenvolin.weishop.base.util.SendStatisticsLog;
import com.fenvolin.weishop.boostbus.api.IPageService;
import com.fenvolin.weishop.framework.SharedStorage;
import com.fenvolin.weishop.library.base.R;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.TaskDependence;
import com.qualator.framework.init.InitTask;

import java.util.ArrayList;
import java.util.List;

@TaskDependence(bundles = "com.fenvolin.weishop.network")
public class PageCheckPermissionTask extends InitTask {
    private static Logger logger = LoggerFactory.getLogger("PageCheckPermissionTask");

    private VDNecessaryPManager permissionManager;
    /**
     * Identity string of the activity the current manager was built for; a different top activity
     * causes that manager to be discarded.
     */
    private String lastActivityKey;
    /**
     * Set by the listener callbacks and never reset here; once it is true, execute returns before
     * posting anything.
     */
    private boolean permissionHandled;


    @Override
    protected int taskRuntime() {
        return TaskRuntime.page_switch.getValue();
    }

    @Override
    protected void execute(TaskRuntime tr) {
        if (permissionHandled) {
            return;
        }
        // The check touches activities and dialogs, so it is posted to the UI thread; it returns
        // true only when it has just built a new manager.
        WDSystemUtils.runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (showPermissionDialogIfNeeded()) {
                    permissionManager.checkNecessaryPermissions();
                }
            }
        });
    }

    private boolean showPermissionDialogIfNeeded() {
        IPageService pageService = (IPageService) Framework.service("page_service");
        if (pageService == null) return false;
        Activity topActivity = pageService.getTopActivity();
        // The SDK 17 guard is needed because isDestroyed was added in API 17; finishing, destroyed
        // or non-IBaseActivity pages are skipped.
        if (topActivity == null ||
                topActivity.isFinishing() ||
                !(topActivity instanceof IBaseActivity) ||
                (Build.VERSION.SDK_INT >= 17 && topActivity.isDestroyed())) {
            return false;
        }
        IBaseActivity curActivity = (IBaseActivity) topActivity;
        String alias = curActivity.getCurPageAlias();
        // The listed page aliases and a null alias never get the request.
        if (null == alias ||
                alias.equals("MainSplashScreen2Page") ||
                alias.equals("LAGuidePage") ||
                alias.equals("WebJumpPage") ||
                alias.equals("SMShopCreationPage") ||
                alias.equals("MainWebView") ||
                alias.equals("SMSelectShopPage")) {
            logger.e("alias = " + alias);
            return false;
        }
        boolean isLogin = SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getBoolean("sp_key_unit_account_isLogin", false);
        if (!isLogin) {
            return false;
        }

        // Example: a manager built on activity A makes later switches on A return false below;
        // once B is on top the keys differ, the manager is dropped and B can get its own.
        if (lastActivityKey != null && !lastActivityKey.equals(describeActivity(topActivity))) {
            permissionManager = null;
        }
        if (permissionManager != null) {
            return false;
        }

        // Off by default: without config the value is "0" and no request is shown.
        // permissionCluSwitch defaults to "1" and is passed unchanged to setTipSwitch.
        String showSys = AppConfigAgent.getConfigParamsByDefault(Framework.appContext(), "0", "system", "showFilePermission");
        if (showSys.equals("0")) {
            return false;
        }
        String permissionCluSwitch = AppConfigAgent.getConfigParamsByDefault(Framework.appContext(), "1", "system", "permissionCluSwitch");

        VDNecessaryPInfo vdNecessaryPInfo = new VDNecessaryPInfo();
        vdNecessaryPInfo.name = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        vdNecessaryPInfo.tip = "访问你设备上的照片、媒体内容和文件";
        vdNecessaryPInfo.desc = "存储空间";
        vdNecessaryPInfo.icon = R.drawable.ic_kdwd_permission_storage;

        List<VDNecessaryPInfo> vdNecessaryPInfos = new ArrayList<>();
        vdNecessaryPInfos.add(vdNecessaryPInfo);


        // The builder gets a single storage permission and a listener whose four outcomes all mark
        // the request handled.
        permissionManager = VDNecessaryPManager.Builder.getInstance()
                .setFragmentActivity((FragmentActivity) topActivity)
                .setNecessaryPermissions(vdNecessaryPInfos)
                .setTipSwitch(permissionCluSwitch)
                .setShowDeniedTip("0")
                .setVDNecessaryPListener(new VDNecessaryPDefaultListener() {
                    @Override
                    public void dialogDeny(VDNecessaryPManager manager, View view) {
                        unlockDialogs();
                        permissionHandled = true;
                    }

                    @Override
                    public void neverAskAgainCommit(Context context, DialogInterface dialogInterface, int i) {
                        // 统计开始
                        SendStatisticsLog.sendUserLog(R.string.flurry_900000, null, null, "设置");
                        // Dropping the manager here does not allow another request, because
                        // permissionHandled is set as well.
                        permissionManager = null;
                        unlockDialogs();
                        permissionHandled = true;
                    }

                    @Override
                    public void granted() {
                        unlockDialogs();
                        permissionHandled = true;
                    }

                    @Override
                    public void deniedCommit(VDNecessaryPManager manager, DialogInterface dialogInterface, int i) {
                        unlockDialogs();
                        permissionHandled = true;
                    }
                })
                .build();

        // The key is recorded only after a manager is built, so rejected checks keep the previous
        // key.
        lastActivityKey = describeActivity(topActivity);
        // Blocks other dialog lists while this one shows. Every listener path unlocks them again.
        curActivity.getMulDialogManager().lockTwoDialogListShow();
        return true;
    }


    private void unlockDialogs() {
        // Looks up the top activity again when the callback fires and unlocks on it, doing nothing
        // if no live IBaseActivity is on top.
        IPageService pageService = (IPageService) Framework.service("page_service");
        Activity topActivity = pageService != null ? pageService.getTopActivity() : null;
        if (topActivity == null ||
                topActivity.isFinishing() ||
                (Build.VERSION.SDK_INT >= 17 && topActivity.isDestroyed())) {
            return;
        }


        if (!(topActivity instanceof IBaseActivity)) {
            return;
        }

        IBaseActivity curActivity = (IBaseActivity) topActivity;
        curActivity.getMulDialogManager().unLockTwoDialogListShow();

    }

    private String describeActivity(Context activity) {
        // Uses toString as the identity key; a null activity gives null.
        return null == activity ? null : activity.toString();
    }

}
