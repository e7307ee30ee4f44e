/*
 * Wraps a Context so that layouts inflated through it send view creation to a ViewerInflater bound
 * to one viewer container. The constructor clones the given LayoutInflater into this context and
 * sets itself as the clone's factory. getSystemService then returns that clone and the
 * ViewerInflater, and onCreateView hands every tag to the ViewerInflater.
 */
package com.fenvolin.lib.mvp;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.LayoutInflaterCompat;
import androidx.core.view.LayoutInflaterFactory;

import com.fenvolin.lib.mvp.base.IViewerContainer;

public class ViewerContext extends ContextWrapper implements LayoutInflaterFactory {
    private final IViewerContainer mHost;
    private LayoutInflater mInflater;
    private ViewerInflater mViewerInflater;

    public final static String VIEWER_INFLATER_SERVICE = "#viewer_inflater";

    public ViewerContext(Context context, IViewerContainer host, LayoutInflater inflater) {
        super(context);
        mHost = host;
        mInflater = inflater.cloneInContext(this);
        LayoutInflaterCompat.setFactory(mInflater, this);
        mViewerInflater = new ViewerInflater(mHost);
    }

    public IViewerContainer getHost() {
        return mHost;
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            return mInflater;
        }
        // The key is this class's own string, so ViewerInflater.from finds an inflater only
        // through a ViewerContext; any other name goes to the wrapped context.
        if (VIEWER_INFLATER_SERVICE.equals(name)) {
            return mViewerInflater;
        }
        return super.getSystemService(name);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attributeSet) {
        return mViewerInflater.onCreateView(parent, name, context, attributeSet);
    }
}
