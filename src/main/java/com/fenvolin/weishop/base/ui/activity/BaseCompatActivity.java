/*
 * Serves as the shared base for the app's activities. In onCreate a delegate builds the whole page
 * (app bar, overlay, content), and later loading, error, blank and refresh calls are forwarded to
 * it. Lifecycle, result and page-alias calls go to a helper. Layout id, title, overlay and app bar
 * settings come from a ContentView annotation when the class has one; the overlay and app bar
 * flags fall back to the delegate. A fragment lifecycle callback gives each viewer-container
 * fragment its own context on attach, back presses and routed messages go to attached fragments
 * first, and a local broadcast receiver lives from onCreate to onDestroy.
 */
package com.fenvolin.weishop.base.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.android.lib.wdutils.WDSystemUtils;
import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.butterfork.ButterFork;
import com.fenvolin.lib.butterfork.annotation.ContentView;
import com.fenvolin.lib.design.utils.page.PageLayout;
import com.fenvolin.lib.design.utils.page.PageOverlayLayout;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.mvp.ViewerContext;
import com.fenvolin.lib.mvp.base.IViewerContainer;
import com.fenvolin.lib.mvp.base.IViewerFragmentContainer;
import com.fenvolin.lib.mvp.base.ViewerFragmentLifecycleCallbacks;
import com.fenvolin.lib.router.launch.IContextLauncher;
import com.fenvolin.weishop.base.swipebacklayout.BGASwipeBackHelper;
import com.fenvolin.weishop.base.ui.BaseCompatDelegate;
import com.fenvolin.weishop.base.ui.IBaseCompat;
import com.fenvolin.weishop.base.ui.fragment.BaseCompatFragment;
import com.fenvolin.weishop.base.util.WDCommonFloatWinUtils;
import com.fenvolin.weishop.base.util.WDMulDialogManager;
import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.network.api.IRequestError;
import com.qualator.boostbus.routecenter.IMessageHandler;
import com.qualator.framework.Framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses normally declare their layout through the ContentView annotation; without it
 * getContentLayout returns 0 and the overlay and app bar flags come from the delegate.
 */
public abstract class BaseCompatActivity extends BaseCompatHookActivity implements IContextLauncher, BGASwipeBackHelper.Delegate, IBaseCompat, IBaseActivity, IMessageHandler {
    private static final String TAG = "BaseCompatActivity";
    protected  Logger    logger = LoggerFactory.getLogger(TAG);

    /**
     * Built at construction with this activity passed as both arguments; it produces the content
     * view set in onCreate and receives all page-state calls.
     */
    private BaseCompatDelegate mDelegate        = new BaseCompatActivityDelegate(this, this);
    /**
     * Set only by registerLocalBroadcast; unregisterLocalBroadcast skips the call while it is
     * still null.
     */
    private BroadcastReceiver  mRealCertifyBroadcastReceiver;

    /**
     * Forwards each fragment lifecycle event to the library callbacks, except attach, which it
     * handles itself.
     */
    private FragmentManager.FragmentLifecycleCallbacks mViewerFragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        ViewerFragmentLifecycleCallbacks mBase = new ViewerFragmentLifecycleCallbacks();
        @Override
        public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
            mBase.onFragmentPreAttached(fm, f, context);
        }

        @Override
        public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
            // Only viewer-container fragments get a context; the cast to IViewerContainer throws
            // ClassCastException if such a fragment does not also implement that interface.
            if (f instanceof IViewerFragmentContainer) {
                BaseCompatFragmentContext viewerContext = new BaseCompatFragmentContext(f.getActivity(),
                    (IViewerContainer) f,
                    f.getLayoutInflater(null));
                ((IViewerFragmentContainer) f).onAttach(viewerContext);
            }
        }

        @Override
        public void onFragmentPreCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            mBase.onFragmentPreCreated(fm, f, savedInstanceState);
        }

        @Override
        public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            mBase.onFragmentCreated(fm, f, savedInstanceState);
        }

        @Override
        public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            mBase.onFragmentActivityCreated(fm, f, savedInstanceState);
        }

        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            mBase.onFragmentViewCreated(fm, f, v, savedInstanceState);
        }

        @Override
        public void onFragmentStarted(FragmentManager fm, Fragment f) {
            mBase.onFragmentStarted(fm, f);
        }

        @Override
        public void onFragmentResumed(FragmentManager fm, Fragment f) {
            mBase.onFragmentResumed(fm, f);
        }

        @Override
        public void onFragmentPaused(FragmentManager fm, Fragment f) {
            mBase.onFragmentPaused(fm, f);
        }

        @Override
        public void onFragmentStopped(FragmentManager fm, Fragment f) {
            mBase.onFragmentStopped(fm, f);
        }

        @Override
        public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
            mBase.onFragmentSaveInstanceState(fm, f, outState);
        }

        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
            mBase.onFragmentViewDestroyed(fm, f);
        }

        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
            mBase.onFragmentDestroyed(fm, f);
        }

        @Override
        public void onFragmentDetached(FragmentManager fm, Fragment f) {
            mBase.onFragmentDetached(fm, f);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so fragments restored from savedInstanceState inside
        // super.onCreate are already covered; true extends it to nested child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(mViewerFragmentLifecycleCallbacks, true);
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        // The delegate builds the complete page view, and setContentView makes it the activity's
        // whole content.
        View view = mDelegate.onCreateView(inflater, null, savedInstanceState);
        setContentView(view);

        // mActivityHelper is a field initializer, so it exists here even though it is declared
        // further down the class.
        mActivityHelper.onCreate(savedInstanceState);

        //注解
        ContentView annotation = ButterFork.getContentView(this);
        // A title of 0 means none was given, so the activity keeps its current title.
        if (annotation != null) {
            if (annotation.title() != 0) {
                setTitle(annotation.title());
            }
        }
        // Binding runs after setContentView so annotated views are looked up in the delegate-built
        // hierarchy.
        ButterKnife.bind(this);

        registerLocalBroadcast();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Menu key events, both down and up, are consumed here and never reach the options menu or
        // the rest of dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public PageLayout getPageLayout() {
        return mDelegate.getPageLayout();
    }

    @Override
    public AppBarLayout onCreateAppBar(LayoutInflater inflater, ViewGroup pageLayout, Bundle savedInstanceState, View contentView) {
        return mDelegate.onCreateAppBar(inflater, pageLayout, savedInstanceState, contentView);
    }

    @Override
    public PageOverlayLayout onCreatePageOverlay(LayoutInflater inflater, ViewGroup pageLayout, Bundle savedInstanceState, View contentView) {
        return mDelegate.onCreatePageOverlay(inflater, pageLayout, savedInstanceState, contentView);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup pageLayout, Bundle savedInstanceState) {
        return mDelegate.onCreateContentView(inflater, pageLayout, savedInstanceState);
    }

    @Override
    public int getContentLayout() {
        // Returns the annotation's layout id, or 0 when the class has no ContentView annotation;
        // for example @ContentView(R.layout.page) yields R.layout.page.
        ContentView annotation = ButterFork.getContentView(this);
        Log.d(TAG, "getContentLayout() contentView == " + (annotation == null ? "null" : annotation + " layoutId = " + annotation.value() + " title = "+annotation.title()));
        if (annotation != null) {
            return annotation.value();
        }
        return 0;
    }


    @Override
    public PageOverlayLayout getPageOverlayLayout() {
        return mDelegate.getPageOverlayLayout();
    }

    @Override
    public Topbar getTopbar() {
        return mDelegate.getTopbar();
    }

    @Override
    public void showRefresh() {
        mDelegate.showRefresh();
    }

    @Override
    public void hideRefresh() {
        mDelegate.hideRefresh();
    }

    public void showLoading() {
        // The cast selects the CharSequence overload, so the delegate receives null text,
        // cancelable true and hideContent false.
        showLoading((CharSequence) null);
    }

    public void showLoading(CharSequence text) {
        showLoading(text, true, false);
    }

    public void showLoading(int textId) {
        showLoading(getText(textId));
    }

    public void showLoading(int textId, boolean cancelable, boolean hideContent) {
        showLoading(getText(textId), cancelable, hideContent);
    }

    @Override
    public void showLoading(CharSequence text, boolean cancelable, boolean hideContent) {
        mDelegate.showLoading(text, cancelable, hideContent);
    }

    @Override
    public void hideLoading() {
        mDelegate.hideLoading();
    }

    public void showError(IRequestError error) {
        // Passes null as the default, so a null error or one with no message shows the generic
        // network-failure string.
        showError(getErrorMsg(error, null));
    }

    public void showError(int textId) {
        showError(getText(textId));
    }

    @Override
    public void showError(CharSequence text) {
        mDelegate.showError(text);
    }

    @Override
    public void hideError() {
        mDelegate.hideError();
    }

    public void showBlank() {
        showBlank((CharSequence) null);
    }

    public void showBlank(int textId) {
        showBlank(getText(textId));
    }

    @Override
    public void showBlank(CharSequence text) {
        mDelegate.showBlank(text);
    }

    @Override
    public void hideBlank() {
        mDelegate.hideBlank();
    }

    public void showToast(IRequestError error) {
        showToast(getErrorMsg(error, null));
    }

    public void showToast(int textId) {
        showToast(getText(textId));
    }

    public void showToast(CharSequence text) {
        // Toasts go straight to the toast utility, not through the delegate.
        WDToastUtils.show(this, text);
    }

    @Override
    public void onReload() {
        mDelegate.onReload();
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
    }

    @Override
    protected void onDestroy() {
        // All three steps share one try, so a failure is only logged and mActivityHelper.onDestroy
        // still runs; the steps after the failing one are skipped.
        try {
            unregisterLocalBroadcast();
            super.onDestroy();
            getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(mViewerFragmentLifecycleCallbacks);
        } catch (Exception e) {
            logger.d("e=" + e + ":message=" + e.getMessage());
        }
        mActivityHelper.onDestroy();
    }

    @Override
    public void finish() {
        // Hides the soft keyboard from the focused view before the window closes.
        if (getCurrentFocus() != null) WDSystemUtils.hideInputMethod(this, getCurrentFocus());
        // The helper is told before super.finish runs.
        mActivityHelper.finish();
        super.finish();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }


    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the support action bar, if present, in step with every title change, including the
        // annotation title set in onCreate.
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }

    @Deprecated
    protected void setCustomTitle(String title) {
        setTitle(title);
    }

    @Deprecated
    protected void onBackClick() {
        finish();
    }

    @Override
    public boolean isSupportSwipeBack() {
        // Swipe-back is off by default, and the three swipe callbacks below do nothing unless a
        // subclass overrides them.
        return false;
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

    public void onPendingFinish() {
        finish();
    }


    @Override
    public void onBackPressed() {

        //注意顺序：
        //BaseCompatActivity先对各个Fragment进行拦截，返回true则表示拦截了，
        //Activity本身不需要在做响应拦截之类处理，本身只需继承父类做finish操作
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            // Iterates a copy so a fragment's back handler can add or remove fragments without
            // disturbing the loop.
            List<Fragment> fragmentsCopy = new ArrayList<>(fragments);
            for (int i = 0; i < fragmentsCopy.size(); i++) {
                Fragment fragment = fragmentsCopy.get(i);
                // Fragments are asked in FragmentManager order, and the first BaseCompatFragment
                // that returns true ends handling; the activity's default back action runs only if
                // none does.
                if (fragment != null && fragment.isAdded() && !fragment.isDetached()) {
                    if (fragment instanceof BaseCompatFragment) {
                        if (((BaseCompatFragment) fragment).onBackPressed()) {
                            return;
                        }
                    }
                }
            }
        }
        try {
            // Exceptions from the default back handling are printed and swallowed.
            super.onBackPressed();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Deprecated
    protected String getCustomerTitle() {
        // Returns an empty string instead of null when no title is set.
        return TextUtils.isEmpty(getTitle()) ? "" : getTitle().toString();
    }

    @Override
    public boolean isShouldReturnMainActivity(){
        return mActivityHelper.isShouldReturnMainActivity();
    }

    /**
     * Built with a listener that asks this activity's canBackHomePage.
     */
    private BaseActivityHelper mActivityHelper = new BaseActivityHelper(this, new ActivityHelperListener(this));

    @Override
    public WDMulDialogManager getMulDialogManager() {
        return mActivityHelper.getMulDialogManager();
    }

    @Override
    public void setCurPageAlias(String alias) {
        mActivityHelper.setCurPageAlias(alias);
    }

    /**
     * 获取页面别名
     */
    @Override
    public String getCurPageAlias() {
        return mActivityHelper.getCurPageAlias();
    }

    @Override
    public void setSupportCallbackResult(int resultCode) {
        mActivityHelper.setSupportCallbackResult(resultCode);
    }

    @Override
    public void setSupportCallbackResult(int resultCode, Intent data) {
        mActivityHelper.setSupportCallbackResult(resultCode, data);
    }

    @Override
    public boolean isNeedOverlay() {
        ContentView annotation = ButterFork.getContentView(this);
        // When the annotation is present its overlay flag wins over the delegate, even if the flag
        // is left at its default.
        if (annotation != null) {
            return annotation.overlay();
        }
        return mDelegate.isNeedOverlay();
    }

    @Override
    public boolean isNeedAppbar() {
        ContentView annotation = ButterFork.getContentView(this);
        // When the annotation is present its appbar flag wins over the delegate, even if the flag
        // is left at its default.
        if (annotation != null) {
            return annotation.appbar();
        }
        return mDelegate.isNeedAppbar();
    }

    /**
     * Picks the text in this order: for an API error, its description and then its error message;
     * any non-API error becomes the network-failure string. If the result is empty, defaultMsg is
     * used, or the network-failure string when that is empty too. Example: an API error with an
     * empty description and message "x" yields "x"; a null error with a null default yields the
     * network-failure string.
     */
    private final CharSequence getErrorMsg(IRequestError error, String defaultMsg) {
        String errorStr = null;
        if (error != null) {
            if (error.isApiError()) {
                errorStr = error.getDescription();
                if (TextUtils.isEmpty(errorStr)) {
                    errorStr = error.getErrorMsg();
                }
            } else {
                errorStr = getString(R.string.WDSTR_ERROR_NET_FAIL);
            }
        }
        return TextUtils.isEmpty(errorStr) ? (TextUtils.isEmpty(defaultMsg) ? getString(R.string.WDSTR_ERROR_NET_FAIL) : defaultMsg) : errorStr;
    }

    /**
     * 方便整体结果的回传
     */
    public void setResult(int resultCode, Bundle bundle) {
        Intent intent = new Intent();
        // The bundle's entries become the result intent's extras.
        intent.putExtras(bundle);
        setResult(resultCode, intent);
    }

    // 将消息分发给已添加的、实现了IMessageHandler的Fragment
    @Override
    public void handleMessage(Intent message) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Nothing is delivered once the fragment manager is destroyed.
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    // Only added, non-detached fragments that implement IMessageHandler receive
                    // the message; unlike back handling, every match gets it, not just the first.
                    if (fragment != null && fragment instanceof IMessageHandler && fragment.isAdded()
                            && !fragment.isDetached()) {
                        ((IMessageHandler) fragment).handleMessage(message);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadFinish() {
        mActivityHelper.onLoadFinish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper's state and the annotation-managed state are written after the framework's
        // own state.
        mActivityHelper.saveState(outState);

        ButterFork.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // Errors while restoring are printed and swallowed, so the activity continues with
            // whatever was restored before the failure.
            super.onRestoreInstanceState(savedInstanceState);
            if (savedInstanceState != null) {
                ButterFork.onRestoreInstanceState(this, savedInstanceState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ButterFork.onActivityResult(this, requestCode, resultCode, data);
    }

    private void registerLocalBroadcast() {
        // Uses the LocalBroadcastManager for the application context, so only broadcasts sent
        // inside this app process arrive.
        LocalBroadcastManager localBroadcaseInstance = LocalBroadcastManager.getInstance(Framework.appContext());
        IntentFilter filter = new IntentFilter();
        //实名认证
        filter.addAction("com.fenvolin.weishop.action.needRealCertify");
        filter.addAction("com.fenvolin.weishop.action.qiyu.msgchange");
        // A new receiver is created on each call; the field keeps it so onDestroy can unregister
        // the same instance.
        mRealCertifyBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without an action are ignored; this check also guards the string switch,
                // which would throw on a null action.
                if (null != intent && null != intent.getAction()) {
                    String action = intent.getAction();
                    switch (action) {
                        case "com.fenvolin.weishop.action.needRealCertify":
                            dealwithRealCertify();
                            break;
                        case "com.fenvolin.weishop.action.qiyu.msgchange":
                            // The second action is handed to the floating-window utility along
                            // with the whole intent.
                            WDCommonFloatWinUtils.BroadCastCheck(intent);
                            break;
                    }
                }
            }
        };

        localBroadcaseInstance.registerReceiver(mRealCertifyBroadcastReceiver, filter);
    }

    private void unregisterLocalBroadcast() {

        if (mRealCertifyBroadcastReceiver != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Framework.appContext());
            localBroadcastManager.unregisterReceiver(mRealCertifyBroadcastReceiver);
        }
    }

    private void dealwithRealCertify() {
        // Loading is hidden first, so the subclass hook runs with the loading indicator closed.
        hideLoading();
        onRealCertify();
    }

    /**
     * Empty hook for subclasses; LocalBroadcastManager calls the receiver on the main thread, so
     * UI work is allowed here.
     */
    public void onRealCertify() {
    }

    @Override
    public void onAppBarCreated(AppBarLayout appBar, Topbar topbar, Bundle savedInstanceState) {
    }

    @Override
    public void onCompleteLoadingData() {
    }

    @Override
    public void onContentViewCreated(View contentView, Bundle savedInstanceState) {
    }

    @Override
    public void onPageOverlayCreated(PageOverlayLayout pageOverlay, Bundle savedInstanceState) {
    }

    @Override
    public void onStartLoadingData() {
    }

    /**
     * The answer the helper listener gives when asked whether to go back to the home page;
     * subclasses override it to return false.
     */
    protected boolean canBackHomePage() {
        return true;
    }

    /**
     * Static, so it reaches the activity only through the base Listener rather than through an
     * implicit outer reference.
     */
    private static class ActivityHelperListener extends BaseActivityHelper.Listener<BaseCompatActivity> {

        public ActivityHelperListener(BaseCompatActivity activity) {
            super(activity);
        }

        @Override
        public boolean isBack2HomePage() {
            boolean backToHome = false;
            // Returns false once the listener no longer has an activity.
            if (getActivity() != null) {
                backToHome = getActivity().canBackHomePage();
            }
            return backToHome;
        }
    }


    public Context getContext() {
        return this;
    }

    //Viewer容器Fragment的上下文
    public static class BaseCompatFragmentContext extends ViewerContext implements IContextLauncher {

        Activity mActivity;
        Fragment mHostFragment;

        /**
         * Context handed to each viewer-container fragment on attach; launches go through the host
         * fragment and finishing goes to its activity.
         */
        public BaseCompatFragmentContext(Activity activity, IViewerContainer fragment, LayoutInflater layoutInflater) {
            super(activity, fragment, layoutInflater);
            mActivity = activity;
            // The cast assumes the IViewerContainer passed in is a Fragment, which the attach
            // callback guarantees.
            mHostFragment = (Fragment) fragment;
        }

        public Context getContext() {
            return getBaseContext();
        }

        @Override
        public void startActivity(Intent intent) {
            // Routed as a result call through the host fragment; a request code of -1 means no
            // result is returned.
            startActivityForResult(intent, -1);
        }

        public void startActivityForResult(Intent intent, int requestCode) {
            // Launching through the fragment sends any result to the fragment's onActivityResult
            // rather than the activity's.
            mHostFragment.startActivityForResult(intent, requestCode);
        }

        public void onPendingFinish() {
            mActivity.finish();
        }
    }
}
