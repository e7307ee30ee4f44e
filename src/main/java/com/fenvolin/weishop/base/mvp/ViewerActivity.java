/*
 * Activity that hosts viewers built by a ViewerInflater. The inflater is created with the
 * activity, is offered through getSystemService under "#viewer_inflater", and gets first chance at
 * every view created by name. setContentView(String) inflates a named viewer into the
 * content_contract container and gives a Fragment viewer the intent extras as its arguments.
 */
package com.fenvolin.weishop.base.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.lib.mvp.ViewerInflater;
import com.fenvolin.lib.mvp.base.IViewerContainer;
import com.fenvolin.lib.mvp.itfc.IViewer;
import com.fenvolin.weishop.base.ui.activity.BaseCompatActivity;
import com.fenvolin.weishop.library.base.R;

public class ViewerActivity extends BaseCompatActivity implements IViewerContainer {

    private ViewerInflater mViewerInflater;

    public ViewerActivity() {
        mViewerInflater = new ViewerInflater(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * When the superclass returns 0, the contract_content layout is used instead.
     */
    @Override
    public int getContentLayout() {
        int contentLayout = super.getContentLayout();
        return contentLayout == 0 ? R.layout.contract_content : contentLayout;
    }

    public void setContentView(String viewer) {
        // Looks up content_contract in the current layout, so the content layout must already be
        // in place when this runs.
        IViewer inflatedViewer = mViewerInflater.inflate(viewer, (ViewGroup) findViewById(R.id.content_contract), true);
        if (inflatedViewer instanceof Fragment) {
            ((Fragment) inflatedViewer).setArguments(getIntent().getExtras());
        }
    }

    public ViewerInflater getViewerInflater() {
        return mViewerInflater;
    }

    @Override
    public FragmentManager getSelfFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Returns the shared inflater for the "#viewer_inflater" key, so code holding only a Context
     * can reach it; any other name goes to the normal lookup.
     */
    @Override
    public Object getSystemService(String name) {
        if ("#viewer_inflater".equals(name)) {
            return mViewerInflater;
        }
        return super.getSystemService(name);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // The inflater decides first; a null result means normal inflation proceeds.
        View view = mViewerInflater.onCreateView(parent, name, context, attrs);
        if (view != null) {
            return view;
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Wraps the Bundle as the extras of a new Intent and delegates to the Intent overload; the
     * method is final, so subclasses keep this mapping.
     */
    @Override
    public final void setResult(int resultCode, Bundle extras) {
        this.setResult(resultCode, new Intent().putExtras(extras));
    }
}
