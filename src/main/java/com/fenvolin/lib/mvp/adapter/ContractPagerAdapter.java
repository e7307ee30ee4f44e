/*
 * A FragmentPagerAdapter whose pages are viewers inflated by name through the context's
 * ViewerInflater, with optional arguments for each page.
 */
package com.fenvolin.lib.mvp.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenvolin.lib.mvp.ViewerInflater;

public abstract class ContractPagerAdapter extends FragmentPagerAdapter {
    private final ViewerInflater mViewerInflater;

    public ContractPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mViewerInflater = ViewerInflater.from(context);
    }

    public abstract String getViewerName(int i);

    @Override
    public final Fragment getItem(int i) {
        String name = getViewerName(i);
        // Each name must resolve to a Fragment viewer. Nothing is attached here; the pager adds
        // the fragment itself.
        Fragment fragment = (Fragment) mViewerInflater.inflate(name, null, false);
        Bundle bundle = getArgument(i);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * By default no arguments are passed; override this to supply a Bundle for each position.
     */
    public Bundle getArgument(int i){
        return null;
    }
}
