/*
 * Wires presenters into fragments that implement IViewerFragmentContainer as a FragmentManager
 * moves them through their lifecycle. On attach the fragment gets a ViewerContext. On create its
 * presenter is built through a companion class named after the fragment, bound to arguments,
 * viewer, saved state and context, and handed to the fragment. The later view-destroyed, destroyed
 * and save callbacks reach the presenter through the fragment's getPresenter. Presenter state is
 * saved under "presenter_out" and read back on create.
 */
package com.fenvolin.lib.mvp.base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.lib.mvp.ViewerContext;
import com.fenvolin.lib.mvp.itfc.IPresenter;
import com.fenvolin.lib.mvp.itfc.IViewer;
import com.fenvolin.lib.mvp.itfc.IViewerFlyer;

public class ViewerFragmentLifecycleCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
    @Override
    public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentPreAttached(fm, f, context);
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentAttached(fm, f, context);
        // The fragment is also cast to IViewerContainer, so such fragments must implement both
        // interfaces.
        if (f instanceof IViewerFragmentContainer) {
            //创建 ViewerInflater 的环境
            ViewerContext viewerContext = new ViewerContext(f.getActivity(),
                    (IViewerContainer) f, f.getLayoutInflater(null));
            ((IViewerFragmentContainer) f).onAttach(viewerContext);
        }
    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentCreated(fm, f, savedInstanceState);
        if (f instanceof IViewerFragmentContainer) {
            //混入
            IPresenter presenter;
            try {
                String viewerName = f.getClass().getName();
                String viewerSimpleName = f.getClass().getSimpleName();
                // For "a.b.Home" the prefix "a.b." plus "Flyer_" plus "Home" gives
                // "a.b.Flyer_Home". A nested "a.b.Outer$Inner" gives "a.b.Outer$Flyer_Inner".
                String flyerName = viewerName.substring(0, viewerName.length() - viewerSimpleName.length())
                        + "Flyer_"
                        + viewerSimpleName;
                IViewerFlyer flyer = (IViewerFlyer) Class.forName(flyerName).newInstance();
                presenter = flyer.getPresenter();
            } catch (Exception e) {
                // Any failure to find or build the flyer is rethrown unchecked, so the fragment
                // cannot finish creation without its flyer class.
                throw new RuntimeException(e);
            }
            //绑定
            presenter.setArguments(f.getArguments());
            // Arguments are set before the viewer is attached. Saved state is restored before the
            // fragment receives the presenter, and the context is bound last.
            presenter.onAttachViewer(((IViewer) f));

            //从 view 的角度去考虑数据恢复
            if (savedInstanceState != null) {
                // getBundle returns null when the key is absent, so the presenter can receive null
                // here even when saved state exists.
                presenter.onRestoreInstanceState(savedInstanceState.getBundle("presenter_out"));
            }
            ((IViewerFragmentContainer) f).onAttach(presenter);
            //绑定
            presenter.onAttachContext(f.getContext());
        }
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentViewDestroyed(fm, f);
        if (f instanceof IViewerFragmentContainer) {
            IPresenter presenter = ((IViewerFragmentContainer) f).getPresenter();
            // When the view is torn down the presenter is detached; full teardown follows in
            // onFragmentDestroyed.
            presenter.onDetached();
        }
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentDestroyed(fm, f);
        if (f instanceof IViewerFragmentContainer) {
            IPresenter presenter = ((IViewerFragmentContainer) f).getPresenter();
            presenter.onDestroyed();
        }
    }

    @Override
    public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
        super.onFragmentSaveInstanceState(fm, f, outState);
        if (f instanceof IViewerFragmentContainer) {
            IPresenter presenter = ((IViewerFragmentContainer) f).getPresenter();
            //添加数据
            Bundle out = new Bundle();
            presenter.onSaveInstanceState(out);
            outState.putBundle("presenter_out", out);
        }
    }

}
