/*
 * Fragment base for the MVP layer. The two onAttach overloads store a ViewerContext and a
 * presenter. Once a ViewerContext is set, the fragment uses it for getContext and for layout
 * inflation. Activity results are forwarded to the presenter, and setResult passes results to a
 * hosting BaseCompatActivity.
 */
package com.fenvolin.weishop.base.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.lib.mvp.ViewerContext;
import com.fenvolin.lib.mvp.base.IViewerContainer;
import com.fenvolin.lib.mvp.base.IViewerFragmentContainer;
import com.fenvolin.lib.mvp.itfc.IPresenter;
import com.fenvolin.weishop.base.ui.activity.BaseCompatActivity;
import com.fenvolin.weishop.base.ui.fragment.BaseCompatFragment;

public class ViewerFragment<P extends IPresenter> extends BaseCompatFragment implements IViewerContainer, IViewerFragmentContainer, IBaseViewer {

    private P mPresenter;
    private ViewerContext mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(ViewerContext viewerContext) {
        mContext = viewerContext;
    }

    @Override
    public void onAttach(IPresenter presenter) {
        // The cast is unchecked, so a presenter of the wrong P type fails only where
        // getPresenter's result is used, not here.
        mPresenter = (P) presenter;
    }

    @Override
    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public Context getContext() {
        // Falls back to the fragment's own context until a ViewerContext has been attached.
        return mContext != null ? mContext : super.getContext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the base handling, the result is handed to the presenter, which must already be
        // attached and be a BasePresenter.
        super.onActivityResult(requestCode, resultCode, data);
        ((BasePresenter) getPresenter()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public FragmentManager getSelfFragmentManager() {
        // Uses the child manager, so nested fragments are scoped to this fragment and not to its
        // activity.
        return getChildFragmentManager();
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        // Once a ViewerContext is attached, views are inflated from it rather than from the
        // fragment's default inflater.
        return mContext == null ? super.getLayoutInflater(savedInstanceState) : LayoutInflater.from(mContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void setResult(int resultCode){
        // Results are set only when hosted in a BaseCompatActivity, as its callback result: the
        // page's result and what its helper reports on finish. Elsewhere the call does nothing.
        if (getActivity() != null && getActivity() instanceof BaseCompatActivity) {
            ((BaseCompatActivity) getActivity()).setSupportCallbackResult(resultCode);
        }
    }

    @Override
    public final void setResult(int resultCode, Bundle data){
        // Follows the same hosting rule as the one-argument form, with data added as extras of a
        // new Intent.
        if (getActivity() != null && getActivity() instanceof BaseCompatActivity) {
            ((BaseCompatActivity) getActivity()).setSupportCallbackResult(resultCode, new Intent().putExtras(data));
        }
    }
}
