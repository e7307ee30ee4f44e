/*
 * Fetches the common popup list from the popupview.list API when the task runs on page switches,
 * drops any popup whose key is already recorded as shown, and saves the rest as a JSON string in
 * preferences under SP_KEY_COMMON_POPUP_VIEW_STR. Two throttles share the lastRequestTime field.
 * getMinInterval returns the minimum gap between runs (none on three named pages, ten minutes
 * elsewhere) and clears the field when logged out. execute skips the request for a logged-in user
 * within two minutes of the last stored success.
 */
package com.fenvolin.weishop.base.init;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.weishop.base.model.CommonPopupUpViewInfo;
import com.fenvolin.weishop.base.ui.activity.IBaseActivity;
import com.fenvolin.weishop.boostbus.api.IPageService;
import com.fenvolin.weishop.framework.SharedStorage;
import com.fenvolin.weishop.network.ApiExecManager;
import com.fenvolin.weishop.network.Callback;
import com.fenvolin.weishop.network.api.IRequestError;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.TaskDependence;
import com.qualator.framework.init.InitTask;

import java.util.ArrayList;
import java.util.List;

@TaskDependence(bundles = {"com.fenvolin.weishop.network"})
public class CommonPopupInfoTask extends InitTask {
    private Logger logger = LoggerFactory.getLogger("CommonPopupInfoTask");
    //网络请求时间记录
    private long lastRequestTime = 0;

    @Override
    protected int taskRuntime() {
        return TaskRuntime.page_switch.getValue();
    }

    @Override
    protected long getMinInterval() {
        //10分钟才执行一次
        //未登录，每次都取
        if (!SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT)
                .getBoolean("sp_key_unit_account_isLogin", false)) {
            // Clearing the timestamp while logged out means the two-minute check in execute passes
            // at once after login.
            lastRequestTime = 0;
        }

        //某些页面不限制间隔
        IPageService pageService = (IPageService) Framework.service("page_service");
        Activity activity = null;
        if (pageService != null) {
           activity = pageService.getTopActivity();
        }
        // activity stays null when no page service is registered or it has no top activity; the
        // instanceof test also rejects null.
        if (activity != null && activity instanceof IBaseActivity) {
            IBaseActivity baseActivity = (IBaseActivity) activity;
            // Concatenating with "" turns a null alias into the string "null", which matches none
            // of the three names.
            if ("SMShopCreationPage".equals("" + baseActivity.getCurPageAlias())
                    || "SettingQuestionnairePage".equals("" + baseActivity.getCurPageAlias())
                    || "LAHomePage".equals("" + baseActivity.getCurPageAlias())) {
                logger.d("getMinInterval－0分钟");
                return 0;
            }
        }

        logger.d("getMinInterval-10分钟");
        // 10 × 60 × 1000 = 600000 ms.
        return 10 * 60 * 1000;
    }

    @Override
    protected void execute(TaskRuntime taskRuntime) {
        logger.d("execute-start");

        //登录状态下，2分钟内不重复请求
        if (SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT)
                .getBoolean("sp_key_unit_account_isLogin", false)
                && System.currentTimeMillis() - lastRequestTime < 120 * 1000) {
            // Example: after a success stored at t, a run at t+90s returns here, while a run at
            // t+130s requests again.
            return;
        }
        //请求
        ApiExecManager.getInstance().asyncThorRequest("pbserver", "popupview.list", "1.0", null,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }

                        //登录状态
                        if (SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getBoolean("sp_key_unit_account_isLogin", false)) {
                            // Only a non-empty response reaches this point, so failures and empty
                            // bodies never update the timestamp.
                            lastRequestTime = System.currentTimeMillis();
                        } else {
                            lastRequestTime = 0;
                        }

                        logger.d("execute-response success:" + result);

                        //最终数据
                        String listJsonStr = JSON.parseObject(result).getString("list");

                        // A missing "list" field gives null and an empty one gives ""; both stop
                        // here and keep the previously saved popup list.
                        if (TextUtils.isEmpty(listJsonStr)) {
                            return;
                        }

                        List<CommonPopupUpViewInfo> originList = JSON.parseArray(listJsonStr, CommonPopupUpViewInfo.class);
                        List<CommonPopupUpViewInfo> filterList = new ArrayList<>();

                        //筛选列表---过滤已经展示过的弹窗
                        if (originList != null && !originList.isEmpty()) {
                            // The shown-keys record is one string of ",key" entries, and a popup counts
                            // as shown if its whole key is one of them.
                            String hasShowPopupViewKeyStr =  WDPreferenceUtils.loadString(Framework.appContext(),
                                    "SP_KEY_HAS_SHOW_POPUP_VIEW_STR", "");
                            //缓存过长时只保留后面的部分
                            if (hasShowPopupViewKeyStr.length() > 102400) {
                                // Example: a 110000-character record keeps its last 28080
                                // characters; only this local copy is trimmed, and the stored
                                // value is not rewritten here.
                                hasShowPopupViewKeyStr = hasShowPopupViewKeyStr.substring(81920);
                            }

                            for (CommonPopupUpViewInfo commonPopupUpViewInfo : originList) {
                                //如果不包括
                                if (!(hasShowPopupViewKeyStr + ",").contains("," + commonPopupUpViewInfo.getKey() + ",")) {
                                    filterList.add(commonPopupUpViewInfo);
                                }
                            }
                        }
                        //list转string
                        String listStr = JSON.toJSONString(filterList);

                        //存储
                        WDPreferenceUtils.saveString(Framework.appContext(),
                                "SP_KEY_COMMON_POPUP_VIEW_STR", listStr);
                    }

                    @Override
                    public void onFail(IRequestError iRequestError) {
                        // The saved popup list and lastRequestTime stay as they were.
                        logger.d("execute-response fail:" + iRequestError.getErrorMsg());
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }
}
