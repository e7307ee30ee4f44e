/*
 * Base activity that passes lifecycle, launch and finish events to a BaseActivityHelper and a
 * PluginPresenter. setContentView(int) builds the content inside a BaseDecorViewDelegate decor
 * view, which can hold a title bar and a load-status view, and wires its reload and back buttons
 * to onReload and onBackClick. On Android O and later, translucent or floating activities go
 * through FixUtil in onCreate and ignore orientation requests. Swipe-back, reload and message
 * callbacks are empty or default hooks for subclasses.
 */
package com.fenvolin.weishop.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.android.lib.wdutils.WDSystemUtils;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.router.launch.IContextLauncher;
import com.fenvolin.weishop.base.swipebacklayout.BGASwipeBackHelper;
import com.fenvolin.weishop.base.ui.BaseDecorViewDelegate;
import com.fenvolin.weishop.base.util.WDMulDialogManager;
import com.fenvolin.weishop.ui.widget.LoadStatusView;
import com.qualator.boostbus.routecenter.IMessageHandler;
import com.qualator.framework.bundle.PluginPresenter;

public class BaseActivity extends AppCompatActivity implements IContextLauncher, BGASwipeBackHelper.Delegate,
        IBaseActivity, LoadStatusView.ReloadListener, IMessageHandler {

    /**
     * Created as a field initializer, so it already exists when the framework calls
     * attachBaseContext, which needs it.
     */
    PluginPresenter mPluginPresenter = new PluginPresenter(this);
    protected Logger logger = LoggerFactory.getDefaultLogger();
    private BaseActivityHelper mActivityHelper;
    private BaseDecorViewDelegate mDecorViewDelegate;

    public BaseActivity() {
        super();
        // The helper gets this activity and a listener that reads canBackHomePage back from it.
        mActivityHelper = new BaseActivityHelper(this, new ActivityHelperListener(this));
        mDecorViewDelegate = new BaseDecorViewDelegate();
    }

    public void onPendingFinish() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the orientation handling and super.onCreate; the helper's onCreate runs only
        // after super.onCreate returns.
        mPluginPresenter.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (FixUtil.isTranslucentOrFloating(this)) {
                FixUtil.fixOrientation(this);
                logger.d("Fix crash on android O(onCreate), activity:" + getClass().getName());
            }
        }
        super.onCreate(savedInstanceState);
        mActivityHelper.onCreate(savedInstanceState);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Same check as in onCreate: for translucent or floating activities on O and later, the
        // request is logged and dropped without reaching the framework.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (FixUtil.isTranslucentOrFloating(this)) {
                logger.d("Fix crash on android O(setRequestedOrientation), activity:" + getClass().getName());
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mActivityHelper.saveState(outState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Wraps the layout in the delegate's decor view and installs it through the View overload.
        // The title and onDecorViewInitFinished follow, so that hook runs before the reload and
        // back listeners are set.
        setContentView(mDecorViewDelegate.createDecorView(this, layoutResID, isNeedLoadStatusView(), isNeedTitleBar()));
        setCustomTitle(getCustomerTitle());
        onDecorViewInitFinished();
        mDecorViewDelegate.setReloadListener(this);
        mDecorViewDelegate.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });
    }

    protected BaseDecorViewDelegate getDecorViewDelegate() {
        return mDecorViewDelegate;
    }

    @Override
    public WDMulDialogManager getMulDialogManager() {
        return mActivityHelper.getMulDialogManager();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key, so the framework never handles it.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    protected void onBackClick() {
        getDecorViewDelegate().dismissLoadingDialog();
        finish();
    }

    protected void setCustomTitle(String title) {
        // A null or empty title is skipped and the decor view keeps its current title.
        if (!TextUtils.isEmpty(title)) {
            mDecorViewDelegate.setTitle(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityHelper.onPause();
        mPluginPresenter.onPause();
    }

    @Override
    protected void onDestroy() {
        // An exception from super.onDestroy is logged and swallowed, so the dialog, helper and
        // presenter cleanup below still runs.
        try {
            super.onDestroy();
        } catch (Exception e) {
            logger.d("e=" + e + ":message=" + e.getMessage());
        }

        getDecorViewDelegate().dismissLoadingDialog();
        mActivityHelper.onDestroy();
        mPluginPresenter.onDestroy();
    }

    @Override
    public void finish() {
        // Hides the soft keyboard for the focused view, if there is one. The helper then acts
        // before the real finish.
        if (getCurrentFocus() != null) {
            WDSystemUtils.hideInputMethod(this, getCurrentFocus());
        }
        mActivityHelper.finish();
        super.finish();
    }

    /**
     * 返回当前界面是否应该返回主界面
     */
    @Override
    public boolean isShouldReturnMainActivity() {
        return mActivityHelper.isShouldReturnMainActivity();
    }

    protected boolean shouldReturnMainActivity() {
        return isShouldReturnMainActivity();
    }

    @Override
    public void setCurPageAlias(String alias) {
        mActivityHelper.setCurPageAlias(alias);
    }

    @Override
    public void onLoadFinish() {
        mActivityHelper.onLoadFinish();
    }

    @Override
    public String getCurPageAlias() {
        return mActivityHelper.getCurPageAlias();
    }

    /**
     * Final, so subclasses always pass results through the helper.
     */
    @Override
    public final void setSupportCallbackResult(final int resultCode) {
        mActivityHelper.setSupportCallbackResult(resultCode);
    }

    @Override
    public final void setSupportCallbackResult(final int resultCode, final Intent data) {
        mActivityHelper.setSupportCallbackResult(resultCode, data);
    }

    /**
     * 刷新当前页
     */
    @Override
    public void onReload() {

    }

    /**
     * 是否需要初始化TitleBar
     */
    protected boolean isNeedTitleBar() {
        return false;
    }

    /**
     * 是否需要初始化LoadStatusView
     */
    protected boolean isNeedLoadStatusView() {
        return false;
    }

    /**
     * Package-private, so only subclasses in this package can override it. setContentView(int)
     * calls it once the decor view and title are set.
     */
    void onDecorViewInitFinished() {

    }

    /**
     * 是否允许返回首页
     */
    protected boolean canBackHomePage() {
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The framework receives the context the presenter builds from newBase, not newBase
        // itself.
        super.attachBaseContext(mPluginPresenter.createContext(newBase));
    }

    @Override
    public void setTheme(int resId) {
        // A presenter result of 0 means there is no substitute. If getTheme(resId) returns 0,
        // resId is applied unchanged; any other value replaces it.
        int id = mPluginPresenter.getTheme(resId);
        super.setTheme(id == 0 ? resId : id);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The presenter sees only the intent, not the request code, and is told before the launch.
        mPluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        mPluginPresenter.startActivityForResult(intent);
        super.startActivityForResult(intent, requestCode, options);
    }

    public Context getContext() {
        return this;
    }


    @Override
    public void handleMessage(Intent intent) {

    }

    /**
     * The default title is empty, so setCustomTitle keeps the decor view's title unless a subclass
     * overrides this.
     */
    protected String getCustomerTitle() {
        return "";
    }

    /**
     * Static, so it holds no implicit outer reference and reaches the activity only through
     * getActivity.
     */
    private static class ActivityHelperListener extends BaseActivityHelper.Listener<BaseActivity> {

        public ActivityHelperListener(BaseActivity activity) {
            super(activity);
        }

        @Override
        public boolean isBack2HomePage() {
            // Returns false when getActivity gives null.
            if (getActivity() != null) {
                return getActivity().canBackHomePage();
            } else {
                return false;
            }
        }
    }


    @Override
    public boolean isSupportSwipeBack() {
        // Swipe-back is on by default; the three slide callbacks below do nothing unless
        // overridden.
        return true;
    }

    @Override
    public void onSwipeBackLayoutSlide(float slideOffset) {

    }

    @Override
    public void onSwipeBackLayoutCancel() {

    }

    @Override
    public void onSwipeBackLayoutExecuted() {

    }
}
