/*
 * Ties the shared page-building delegate to a fragment. After the base view is built, a topbar
 * becomes the host AppCompatActivity's support action bar with its title hidden, and navigation
 * clicks go to the host's back press. By default there is no appbar and there is an overlay.
 * Loading lifecycle events are passed up to the host whenever the host itself implements
 * IBaseCompat.
 */
package com.fenvolin.weishop.base.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.weishop.base.ui.BaseCompatDelegate;
import com.fenvolin.weishop.base.ui.IBaseCompat;

public class BaseCompatFragmentDelegate extends BaseCompatDelegate {

    private BaseCompatFragment fragment;

    protected BaseCompatFragmentDelegate(BaseCompatFragment fragment, IBaseCompat baseCompat) {
        // Reads the fragment's context, so in BaseCompatFragment this must be built after mContext
        // is set in onAttach.
        super(fragment.getContext(), baseCompat);
        this.fragment = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Skipped when no topbar was built, and the topbar is wired only when the host is an
        // AppCompatActivity.
        if (null != getTopbar()) {
            FragmentActivity activity = fragment.getActivity();
            if (activity instanceof AppCompatActivity) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                appCompatActivity.setSupportActionBar(getTopbar());
                ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
                if (supportActionBar != null) {
                    // Stops the action bar from drawing the activity title over the topbar.
                    supportActionBar.setDisplayShowTitleEnabled(false);
                }
                getTopbar().setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickNavigation();
                    }
                });
            }
        }
        return view;
    }

    @Override
    protected void onClickNavigation() {
        Activity activity = fragment.getActivity();
        // The activity is null once the fragment is detached, and then the click does nothing.
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public boolean isNeedAppbar() {
        // Default used only when the fragment has no @ContentView annotation.
        return false;
    }

    @Override
    public boolean isNeedOverlay() {
        return true;
    }

    @Override
    public void onStartLoadingData() {
        super.onStartLoadingData();
        // Runs the delegate's own handling first, then passes the event up only when the host
        // implements IBaseCompat; other hosts see nothing.
        if (null != fragment.getActivity() && fragment.getActivity() instanceof IBaseCompat) {
            ((IBaseCompat)fragment.getActivity()).onStartLoadingData();
        }
    }

    @Override
    public void onCompleteLoadingData() {
        super.onCompleteLoadingData();
        if (null != fragment.getActivity() && fragment.getActivity() instanceof IBaseCompat) {
            ((IBaseCompat)fragment.getActivity()).onCompleteLoadingData();
        }
    }

    @Override
    public void onLoadFinish() {
        super.onLoadFinish();
        if (null != fragment.getActivity() && fragment.getActivity() instanceof IBaseCompat) {
            ((IBaseCompat) fragment.getActivity()).onLoadFinish();
        }
    }
}
