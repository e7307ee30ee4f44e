/*
 * Fragment base that hands page building (appbar, overlay, content view) and state display
 * (loading, error, blank, refresh) to a BaseCompatFragmentDelegate created on first attach. Layout
 * id, title, appbar and overlay flags come from the @ContentView annotation read through
 * ButterFork, with the delegate as fallback. After the view exists it binds fields with
 * ButterKnife and routes the back key through child fragments. Between attach and detach it
 * listens for two local broadcasts. Anything that reaches mDelegate must run after onAttach.
 */
package com.fenvolin.weishop.base.ui.fragment;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.butterfork.ButterFork;
import com.fenvolin.lib.butterfork.annotation.ContentView;
import com.fenvolin.lib.design.utils.page.PageLayout;
import com.fenvolin.lib.design.utils.page.PageOverlayLayout;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.router.launch.IContextLauncher;
import com.fenvolin.weishop.base.ui.IBaseCompat;
import com.fenvolin.weishop.base.ui.activity.IBaseActivity;
import com.fenvolin.weishop.base.util.WDCommonFloatWinUtils;
import com.fenvolin.weishop.base.util.WDMulDialogManager;
import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.network.api.IRequestError;
import com.qualator.boostbus.routecenter.IMessageHandler;
import com.qualator.framework.Framework;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCompatFragment extends Fragment implements IContextLauncher,IBaseCompat, IMessageHandler{

    /**
     * Same values as the Activity result codes, so they can be passed straight to setResult.
     */
    public static final int RESULT_FIRST_USER = 1;
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;

    private static final String TAG = "BaseCompatFragment";

    protected Logger logger = Logger.getLogger(BaseCompatFragment.class);
    /**
     * Set in onAttach and not cleared in onDetach, so getContext keeps returning it after detach.
     */
    private Context mContext;
    /**
     * Assigned only in onAttach(Activity); the host must be an AppCompatActivity or the cast
     * throws.
     */
    private AppCompatActivity mActivity;
    /**
     * Created once on first attach and reused on re-attach.
     */
    private BaseCompatFragmentDelegate mDelegate;

    private BroadcastReceiver mRealCertifyBroadcastReceiver;

    public void onPendingFinish() {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores ButterFork state saved in onSaveInstanceState, only when the fragment is
            // being recreated.
            ButterFork.onRestoreInstanceState(this, savedInstanceState);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The delegate constructor reads getContext(), which returns mContext, so mContext must be
        // assigned first.
        if (null == mDelegate) {
            mDelegate = new BaseCompatFragmentDelegate(this, this);
        }
        // Registers a receiver each time the fragment attaches; onDetach unregisters it.
        registerLocalBroadcast();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterLocalBroadcast();
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public PageLayout getPageLayout() {
        return mDelegate.getPageLayout();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (AppCompatActivity) activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   Bundle savedInstanceState) {
        // Final so every fragment page goes through the delegate; subclasses customise through the
        // onCreate… and on…Created hooks instead.
        return mDelegate.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public AppBarLayout onCreateAppBar(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
                                       View contentView) {
        return mDelegate.onCreateAppBar(inflater, container, savedInstanceState, contentView);
    }

    @Override
    public PageOverlayLayout onCreatePageOverlay(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
                                                 View contentView) {
        return mDelegate.onCreatePageOverlay(inflater, container, savedInstanceState, contentView);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return mDelegate.onCreateContentView(inflater, container, savedInstanceState);
    }

    /**
     * Empty hooks for subclasses; the delegate is expected to call them once each part is built.
     */
    @Override
    public void onAppBarCreated(AppBarLayout layout, Topbar topbar, Bundle savedInstanceState) {
    }

    @Override
    public void onPageOverlayCreated(PageOverlayLayout layout, Bundle savedInstanceState) {
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public Topbar getTopbar() {
        return mDelegate.getTopbar();
    }

    @Override
    public PageOverlayLayout getPageOverlayLayout() {
        return mDelegate.getPageOverlayLayout();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets this fragment add items to the host's options menu.
        setHasOptionsMenu(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of the back key is routed, so one press is handled once;
                // returning true consumes it. The listener fires only while the root view holds
                // focus.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return onBackPressed();
                    }
                }
                return false;
            }
        });
        ContentView contentView = ButterFork.getContentView(this);
        // A title of 0 means the annotation sets none, so the current title is left alone.
        if (contentView != null && contentView.title() != 0) {
            setTitle(contentView.title());
        }
        // Binding happens after the view exists and after the title is set.
        ButterKnife.bind(this, view);
    }

    @Override
    public int getContentLayout() {
        ContentView contentView = ButterFork.getContentView(this);
        Log.d(TAG, "getContentLayout() contentView == " + (null == contentView ? "null" : (contentView + " layoutId = " + contentView.value() + " title = " + contentView.title())) + " this : " + this);
        if (contentView != null) {
            return contentView.value();
        }
        return 0;
    }

    @Override
    public void onReload() {
        mDelegate.onReload();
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
        showLoading(null);
    }

    public void showLoading(CharSequence message) {
        // Default: the user can cancel the loading state and the content stays visible.
        showLoading(message,true,false);
    }

    public void showLoading(int resId) {
        showLoading(getContext().getText(resId));
    }

    public void showLoading(int resId, boolean cancelable, boolean hideContent) {
        showLoading(getContext().getText(resId), cancelable, hideContent);
    }

    @Override
    public void showLoading(CharSequence message, boolean cancelable, boolean hideContent) {
        mDelegate.showLoading(message, cancelable, hideContent);
    }

    @Override
    public void hideLoading() {
        mDelegate.hideLoading();
    }

    public void showError(IRequestError error) {
        // Passes a null default, so an empty error message falls back to the network-failure
        // string.
        showError(getErrorMsg(error, null));
    }

    public void showError(int resId) {
        showError(getContext().getText(resId));
    }

    @Override
    public void showError(CharSequence message) {
        mDelegate.showError(message);
    }

    @Override
    public void hideError() {
        mDelegate.hideError();
    }

    public void showBlank() {
        showBlank(null);
    }

    public void showBlank(int resId) {
        showBlank(getContext().getText(resId));
    }

    @Override
    public void showBlank(CharSequence message) {
        mDelegate.showBlank(message);
    }

    @Override
    public void hideBlank() {
        mDelegate.hideBlank();
    }

    public void showToast(IRequestError error) {
        showToast(getErrorMsg(error, null));
    }

    public void showToast(int resId) {
        showToast(getContext().getText(resId));
    }

    public void showToast(CharSequence message) {
        // Uses the application context, so the toast still shows after this fragment is detached.
        WDToastUtils.show(Framework.appContext(),message);
    }

    @Override
    public boolean isNeedAppbar() {
        ContentView contentView = ButterFork.getContentView(this);
        if (contentView != null) {
            // The annotation wins; without one the delegate answers, and
            // BaseCompatFragmentDelegate returns false.
            return contentView.appbar();
        }
        return mDelegate.isNeedAppbar();
    }

    public void setTitle(int id) {
        setTitle(getContext().getText(id));
    }

    public void setTitle(CharSequence title) {
        // Ignored when no appbar is wanted or the topbar was not built.
        if (isNeedAppbar() && null != getTopbar()) {
            getTopbar().setTitle(title);
        }
    }

    public boolean onBackPressed() {
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            // Iterates a copy so a child that adds or removes fragments inside its callback does
            // not disturb the loop. Children that are BaseCompatFragments recurse into their own
            // children. Example: with children [A, B], A returns false and B returns true, so this
            // returns true and the host does not handle the key.
            final List<Fragment> fragmentsCopy = new ArrayList<>(fragments);
            // 优先处理最先被add进来的Fragment的返回回调
            for (int i = 0; i < fragmentsCopy.size(); i++) {
                final Fragment fragment = fragmentsCopy.get(i);
                if (fragment != null
                        && fragment.isAdded()
                        && !fragment.isDetached()
                        && fragment instanceof BaseCompatFragment
                        && ((BaseCompatFragment) fragment).onBackPressed()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean finish() {
        if (!isDetached() && null != mActivity && !mActivity.isFinishing()) {
            // Goes through the host's back handling rather than finishing the activity, so the
            // host decides whether to pop this fragment or close. Returns false when detached, not
            // attached or already finishing.
            mActivity.onBackPressed();
            return true;
        }
        return false;
    }

    public String getCurPageAlias() {
       // The host must implement IBaseActivity or the cast throws.
       return ((IBaseActivity)mActivity).getCurPageAlias();
    }

    public WDMulDialogManager getMulDialogManager() {
        return ((IBaseActivity)mActivity).getMulDialogManager();
    }

    @Override
    public boolean isNeedOverlay() {
        ContentView contentView = ButterFork.getContentView(this);
        if (contentView != null) {
            // The annotation wins; otherwise the delegate answers, and BaseCompatFragmentDelegate
            // returns true.
            return contentView.overlay();
        }
        return mDelegate.isNeedOverlay();
    }


    /**
     * Hook run after a real-certify broadcast, once any loading state is hidden.
     */
    public void onRealCertify() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isAdded() && !isDetached()) {

        }
    }

    /**
     * An API error gives its description, or its error message when the description is empty. Any
     * other error gives the network-failure string. An empty result falls back to defaultMsg, or
     * to the network-failure string when that is empty too. Example: an API error with empty
     * description and error message "x" gives "x".
     */
    private CharSequence getErrorMsg(IRequestError error, String defaultMsg) {
        CharSequence retMsg = null;
        if (null != error) {
            if (error.isApiError()) {
                retMsg = error.getDescription();
                if (TextUtils.isEmpty(retMsg)) {
                    retMsg = error.getErrorMsg();
                }
            } else {
                retMsg = getContext().getString(R.string.WDSTR_ERROR_NET_FAIL);
            }
        }

        if (TextUtils.isEmpty(retMsg)) {
            retMsg = TextUtils.isEmpty(defaultMsg) ? getContext().getString(R.string.WDSTR_ERROR_NET_FAIL) : defaultMsg;
        }
        return retMsg;
    }

    public void setResult(int resultCode) {
        Activity activity = getActivity();
        // Does nothing when the fragment is not attached to an activity.
        if (null != activity) {
            activity.setResult(resultCode);
        }
    }

    public void setResult(int resultCode, Bundle bundle) {
        Activity activity = getActivity();
        if (null != activity) {
            // The bundle's extras are copied into a new Intent for the result.
            Intent intent = new Intent();
            intent.putExtras(bundle);
            activity.setResult(resultCode, intent);
        }
    }

    @Override
    public void onStartLoadingData() {
        // Null-checked so loading callbacks arriving before the first attach are ignored.
        if (null != mDelegate) {
            mDelegate.onStartLoadingData();
        }
    }

    @Override
    public void onCompleteLoadingData() {
        if (null != mDelegate) {
            mDelegate.onCompleteLoadingData();
        }
    }

    @Override
    public void onLoadFinish() {
        if (null != mDelegate) {
            mDelegate.onLoadFinish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        ButterFork.onSaveInstanceState(this, outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ButterFork.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void handleMessage(Intent message) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Stops when the child manager is destroyed or has no fragments. Otherwise it passes the
        // message to each added, attached direct child that implements IMessageHandler.
        // BaseCompatFragment children pass it further down.
        if (fragmentManager == null || fragmentManager.isDestroyed())
            return;
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.isEmpty())
            return;
        for (int i = 0; i < fragments.size(); i++) {
            final Fragment fragment = fragments.get(i);
            if (fragment != null && fragment instanceof IMessageHandler
                    && fragment.isAdded() && !fragment.isDetached()) {
                ((IMessageHandler) fragment).handleMessage(message);
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Log.e("RouteCenter", "我帮你try了一下尝试用application打开", e);
            e.printStackTrace();

            // Only a request code of -1, meaning no result is wanted, is retried through the host
            // activity's startActivity. If that also fails, or for any other code, the original
            // exception is rethrown.
            if (requestCode == -1) {
                try {
                    mActivity.startActivity(intent);
                } catch (Exception e2) {
                    throw e;
                }
            } else {
                throw e;
            }

        }
    }

    private void registerLocalBroadcast() {
        // Registered on the application-wide LocalBroadcastManager, so only broadcasts sent
        // through that manager reach it.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Framework.appContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvolin.weishop.action.needRealCertify");
        filter.addAction("com.fenvolin.weishop.action.qiyu.msgchange");
        // Each registration creates a new receiver and overwrites the field, and unregistration
        // uses the field. The anonymous receiver holds this fragment until it is unregistered.
        mRealCertifyBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                switch (intent.getAction()) {
                    case "com.fenvolin.weishop.action.needRealCertify":
                        dealwithRealCertify();
                        break;
                    case "com.fenvolin.weishop.action.qiyu.msgchange":
                        WDCommonFloatWinUtils.BroadCastCheck(intent);
                        break;
                    default:
                        break;
                }
            }
        };
        lbm.registerReceiver(mRealCertifyBroadcastReceiver,filter);
    }

    private void unregisterLocalBroadcast() {
        // Null only if the fragment never attached, since the field is set on every attach.
        if (mRealCertifyBroadcastReceiver != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(Framework.appContext());
            lbm.unregisterReceiver(mRealCertifyBroadcastReceiver);
        }
    }

    private void dealwithRealCertify() {
        // Clears any loading state before handing off to the onRealCertify hook.
        hideLoading();
        onRealCertify();
    }
}
