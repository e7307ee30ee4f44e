/*
 * Turns a viewer name of the form "Contract$Viewer" into a new IViewer and can attach it to a
 * parent: a Fragment replaces the parent's id through the container's FragmentManager, and a View
 * is added as a child. The class is looked up in an IContractManifest built by reflection for the
 * host's package. Manifests are cached in a static map keyed by package, so all instances share
 * one per package. As a layout factory it handles only Viewer tags, reading the name from the tag
 * and inflating into that Viewer.
 */
package com.fenvolin.lib.mvp;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.LayoutInflaterFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvolin.lib.mvp.base.IViewerContainer;
import com.fenvolin.lib.mvp.itfc.IContractManifest;
import com.fenvolin.lib.mvp.itfc.IViewer;
import com.fenvolin.lib.mvp.widget.Viewer;
import com.qualator.framework.bundle.BundleClassLoader;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class ViewerInflater implements LayoutInflaterFactory {
    private static HashMap<String, IContractManifest> mManifests = new HashMap<>();

    private final IViewerContainer mContractorPage;


    public ViewerInflater(IViewerContainer host) {
        mContractorPage = host;
    }

    /**
     * The package comes from the host's bundle class loader; when that loader class is absent, or
     * the host's class was not loaded by a bundle class loader, the application package is used.
     */
    static IContractManifest getManifest(Context c) {
        String manifestPackage;
        try {
            // For a ViewerContext the host's class is used, so the package follows the container
            // that owns the layout rather than the wrapper.
            Class<?> clshost = c instanceof ViewerContext ?
                    ((ViewerContext) c).getHost().getClass() : c.getClass();
            // Throws ClassNotFoundException when the bundle framework is not on the classpath,
            // which sends control to the fallback before the cast below runs.
            Class.forName("com.qualator.framework.bundle.BundleClassLoader");
            ClassLoader classLoader = clshost.getClassLoader();
            // A ClassCastException here means the host's class came from an ordinary class loader,
            // which also falls back to the application package.
            manifestPackage = ((BundleClassLoader) classLoader).getBundle().mPluginInfo.packageName;
        } catch (ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            manifestPackage = c.getApplicationContext().getPackageName();
        }
        IContractManifest ret = mManifests.get(manifestPackage);
        if (ret == null) {
            Class<?> cls;
            try {
                // For package "p.q" this loads "p.q.ContractManifest".
                cls = Class.forName(manifestPackage + ".ContractManifest");
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(String.format("找不到 %s.ContractManifest", manifestPackage), e);
            }
            try {
                // The manifest class needs a public constructor that takes a ContractInternal, and
                // it is given ContractInternal.get().
                Constructor<?> ctor = cls.getConstructor(ContractInternal.class);
                ret = ((IContractManifest) ctor.newInstance(ContractInternal.get()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The value is stored even when construction failed above, so later calls for the same
            // package return it without trying again.
            mManifests.put(manifestPackage, ret);
        }
        return ret;
    }

    /**
     * The cast succeeds only when the context answers VIEWER_INFLATER_SERVICE, as a ViewerContext
     * or a wrapper around one does.
     */
    public static ViewerInflater from(Context context) {
        return (ViewerInflater) context.getSystemService(ViewerContext.VIEWER_INFLATER_SERVICE);
    }

    public IViewer inflate(String name) {
        return inflate(name, null, false);
    }

    public IViewer inflate(String name, ViewGroup root, boolean attachToRoot) {
        return inflate(name, null, root, attachToRoot);
    }

    public IViewer inflate(String name, AttributeSet attrs, ViewGroup root, boolean attachToRoot) {
        IViewer viewer = getViewer(name, attrs);
        // When attaching is off, or root is null, the viewer is only created and the caller must
        // place it.
        if (attachToRoot && root != null)
            attachToRoot(root, viewer);
        return viewer;
    }

    private void attachToRoot(ViewGroup root, IViewer viewer) {
        if (viewer instanceof Fragment) {
            FragmentManager fragmentManager = mContractorPage.getSelfFragmentManager();
            int id = root.getId();
            // A fragment replace targets the root's id, so a root without an id is rejected before
            // any transaction starts.
            if (id == View.NO_ID) throw new RuntimeException("必须指定一个ID");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(id, (Fragment) viewer);
            // commitAllowingStateLoss lets the replace run even after the host has saved its
            // state.
            fragmentTransaction.commitAllowingStateLoss();
        } else if (viewer instanceof View) {
            root.addView((View) viewer);
        } else {
            throw new RuntimeException("未知的viewer " + viewer.getClass().getName());
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attributeSet) {
        // The tag must match the Viewer class's full name, ignoring case. Returning null makes the
        // inflater create the tag in its normal way.
        if (!Viewer.class.getName().equalsIgnoreCase(name))
            return null;//不是本查签的，不托管
        Viewer v = new Viewer(context, attributeSet);
        String viewerName = v.getName();
        // A Viewer tag without a name also returns null, so that tag is left to normal inflation.
        if (TextUtils.isEmpty(viewerName))
            return null;
        // The Viewer acts as its own root. The new viewer is added inside it, or for a Fragment it
        // fills the Viewer's id.
        inflate(viewerName, attributeSet, (ViewGroup) v, true);
        return v;
    }


    private IViewer getViewer(String str, AttributeSet attrs) {
        // The manifest comes from the container's context, not from the context passed to
        // onCreateView.
        IContractManifest manifest = getManifest(mContractorPage.getContext());

        // "Order$List" gives contract "Order" and viewer "List". A plain "Order" passes null as
        // the viewer name.
        Class<? extends IViewer> cls = manifest.getSign(getContractName(str)).getViewer(getViewerName(str));
        try {
            // The viewer class needs a public no-argument constructor.
            return cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Contractor 构造失败", e);
        }
    }

    private String getContractName(String str) {
        if (TextUtils.isEmpty(str)) return null;

        // The dollar sign is escaped because split takes a regex, where a bare $ means end of
        // input.
        String[] names = str.split("\\$");
        return names[0];
    }

    private String getViewerName(String str) {
        if (TextUtils.isEmpty(str)) return null;

        String viewer = null;
        String[] names = str.split("\\$");
        // Only the second segment is used, so "A$B$C" gives "B".
        if (names.length >= 2)
            viewer = names[1];
        return viewer;
    }
}
