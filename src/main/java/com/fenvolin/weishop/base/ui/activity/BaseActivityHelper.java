/*
 * Lets an activity hand off its lifecycle hooks, its result reporting and its back-navigation
 * decisions to this helper, which holds the activity only weakly. setSupportCallbackResult stores
 * a result and, when the launching intent carries a callback id and the result is RESULT_OK,
 * broadcasts success and flags the intent. finish later reads that stored result, broadcasts it
 * under a second callback key, may route to the home page or to login, and sends a cancel
 * broadcast if no success was flagged. The home-page flag from onCreate and saveState feeds
 * isShouldReturnMainActivity.
 */
package com.fenvolin.weishop.base.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.android.lib.wdutils.WDLocalBroadcastUitl;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.weishop.account.api.IUnitAccountService;
import com.fenvolin.weishop.base.util.WDBusinessUtils;
import com.fenvolin.weishop.base.util.WDMulDialogManager;
import com.fenvolin.weishop.boostbus.api.IPageService;
import com.fenvolin.weishop.framework.SharedStorage;
import com.fenvolin.weishop.monitor.api.IAppMonitorService;
import com.qualator.framework.Framework;

import java.lang.ref.WeakReference;

public class BaseActivityHelper implements IBaseActivity {

    /**
     * 初始化标识,当首页创建的时候，保存一个标志，重启进行判断
     */
    private boolean mHasHome;

    private Logger logger;
    /**
     * Set through setCurPageAlias; a null value or a splash alias makes isShouldReturnMainActivity
     * return false.
     */
    private String mPageAlias;

    /**
     * finish时回传的结果
     */
    int mResultCode = 0;
    Intent mResultData;

    private final WDMulDialogManager mWDMulDialogManager;
    /**
     * Weak so the helper does not keep a finished activity alive; each lifecycle method returns
     * early once it is cleared.
     */
    private WeakReference<Activity> activity;
    private Listener listetner;

    /**
     * The listener is stored as given and is used without a null check in
     * isShouldReturnMainActivity.
     */
    public BaseActivityHelper(Activity activity, Listener listetner) {
        this.logger = Logger.getLogger(activity.getClass());
        this.activity = new WeakReference<Activity>(activity);
        mWDMulDialogManager = new WDMulDialogManager(activity);
        this.listetner = listetner;
    }

    @Override
    public WDMulDialogManager getMulDialogManager() {
        return mWDMulDialogManager;
    }

    @Override
    public void setCurPageAlias(String alias) {
        mPageAlias = alias;
    }

    @Override
    public String getCurPageAlias() {
        // Callers get an empty string rather than null when no alias was set.
        return TextUtils.isEmpty(mPageAlias) ? "" : mPageAlias;
    }

    @Override
    public void setSupportCallbackResult(int resultCode) {
       // Passes null data, so a success broadcast carries no result extra.
       setSupportCallbackResult(resultCode, null);
    }

    @Override
    public void setSupportCallbackResult(int resultCode, Intent data) {
        // Stored before the activity check so that finish can still read them even if the activity
        // reference has been cleared.
        mResultCode = resultCode;
        mResultData = data;
        Activity act = activity.get();
        if (act == null) {
            return;
        }

        // Without a launching intent or a callback id, the result falls back to the standard
        // Activity.setResult.
        Intent intent = act.getIntent();
        if (intent == null) {
            act.setResult(resultCode, data);
            return;
        }
        String id = intent.getStringExtra("$key_callback_id$");
        if (TextUtils.isEmpty(id)) {
            act.setResult(resultCode, data);
            return;
        }

        Intent intentCallBack = new Intent();
        intentCallBack.putExtra("$key_callback_id$", id);
        // Only RESULT_OK is broadcast here. For example, RESULT_CANCELED with id "x" sends nothing
        // now, leaves hasSend unset, and finish then sends a cancel for "x".
        if (resultCode == Activity.RESULT_OK) {
            intentCallBack.setAction("com.qualator.action.openpage.ok");
            if (data != null) {
                intentCallBack.putExtra("$key_result$", data);
            }
            WDLocalBroadcastUitl.sendBroadcast(act, intentCallBack);
            // Lets finish see that success was already reported so it skips the cancel broadcast.
            intent.putExtra("hasSend", true);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // Restores the flag that saveState writes; a fresh start keeps the default of false.
        if (savedInstanceState != null) {
            mHasHome = savedInstanceState.getBoolean("hasHome", false);
        }
    }

    public void onResume() {
        Activity act = activity.get();
        if (act == null) {
            return;
        }
        // Called on every resume, so a dialog queued while paused shows when the page returns.
        mWDMulDialogManager.pickOneDialogToshow();
        IAppMonitorService monitorService = (IAppMonitorService) Framework.service("monitor_service");
        if (monitorService != null) {
            monitorService.onResume(act);
        }
    }

    public void onPause() {
        Activity act = activity.get();
        if (act == null) {
            return;
        }
        IAppMonitorService monitorService = (IAppMonitorService) Framework.service("monitor_service");
        if (monitorService != null) {
            monitorService.onPause(act);
        }
    }

    public void onDestroy() {
        if (mWDMulDialogManager != null) {
            mWDMulDialogManager.clear();
        }
    }

    public void finish() {
        Activity act = activity.get();
        if (act == null) {
            return;
        }

        int resultCode;
        Intent data ;
        // Takes one snapshot so the code and the data come from the same moment.
        synchronized (this) {
            resultCode = mResultCode;
            data = mResultData;
        }

        Intent intent = act.getIntent();
        if (intent != null) {
            // Uses a separate "#"-delimited key. Here the result code and the data's extras bundle
            // are sent through LocalBroadcastManager, whatever the code is.
            String id = intent.getStringExtra("#key_callback_id#");
            if (!TextUtils.isEmpty(id)) {
                Intent localIntent = new Intent();
                localIntent.setAction("com.fenvolin.weishop.router.activity.callback");
                localIntent.putExtra("#key_callback_id#", id);
                localIntent.putExtra("#key_callback_result_code#", resultCode);
                localIntent.putExtra("#key_callback_result_DATA#", data != null ? data.getExtras() : null);
                LocalBroadcastManager.getInstance(act).sendBroadcast(localIntent);
            }
        }
        // Goes home when the account is logged in and has a shop, otherwise starts login.
        if (isShouldReturnMainActivity()) {
            SharedStorage shopManagmetStorage = SharedStorage.getSharedStorage(SharedStorage.ModuleName.SHOPMANAGEMENT);
            IUnitAccountService unitAccountService = (IUnitAccountService) Framework.service("unitAccount_service");
            if (SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getBoolean("sp_key_unit_account_isLogin", false)
                    && shopManagmetStorage.getBoolean("sp_key_unit_shop_management_has_shop", false)) {
                WDBusinessUtils.jumpHomePage();
            } else {
                unitAccountService.login();

            }

            logger.d("start from push，back to main activity");
        }
        // Reads the launching intent again to check the hasSend flag set by
        // setSupportCallbackResult.
        intent = act.getIntent();
        String id = intent.getStringExtra("$key_callback_id$");
        boolean hasSend = intent.getBooleanExtra("hasSend", false);
        if (!TextUtils.isEmpty(id) && !hasSend) {
            sendCancelBroadcast(act, id);
        }
    }

    @Override
    public boolean isShouldReturnMainActivity() {
        IPageService service = (IPageService) Framework.service("page_service");
        //main page没有加载好就进了外链页面
        if (mPageAlias == null || mPageAlias.equalsIgnoreCase("MainSplashScreen2Page") || mPageAlias.equalsIgnoreCase("LauhchSplashScreenPage")) {
            return false;
        }
        //当前只有一个activity,且用户不从首页进入,maybe push or scheme
        if (service.getOpenedPageNum() == 1 && !mHasHome && listetner.isBack2HomePage() && SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getBoolean("sp_key_unit_account_isLogin", false)) {
            return true;
        }
        return false;
    }

    private void sendCancelBroadcast(Context context, String id) {
        Intent msgIntent = new Intent();
        msgIntent.putExtra("$key_callback_id$", id);
        msgIntent.setAction("com.qualator.action.openpage.cancel");
        WDLocalBroadcastUitl.sendBroadcast(context, msgIntent);
    }

    public void saveState(Bundle outState) {
        Activity act = activity.get();
        if (act == null) {
            return;
        }
        IPageService pageService = (IPageService) Framework.service("page_service");
        // Once found, the flag stays true and the lookup is skipped.
        if (!mHasHome) {
            mHasHome = pageService.findPage("LAHomePage");
        }
        // The key is written only when true, so onCreate reads its default of false otherwise.
        if (mHasHome) {
            outState.putBoolean("hasHome", true);
        }
    }

    @Override
    public void onLoadFinish() {

    }

    /**
     * Lets the owning activity decide isBack2HomePage. It keeps the activity weakly, so
     * getActivity may return null.
     */
    public static abstract class Listener<A extends Activity> {
        private WeakReference<A> activity;
        public Listener(A activity) {
            this.activity = new WeakReference<A>(activity);
        }

        protected A getActivity() {
            return activity.get();
        }

        public abstract boolean isBack2HomePage();
    }
}
