/*
 * Builds a page-open request from a page name, optional flags and a lazily created Bundle of
 * extras, then hands it to a router chosen from the caller's context. The constructor picks the
 * router once: a Fragment gets a FragmentPageRouter directly, while a Context goes to
 * getPageRouter, which unwraps ContextWrappers until it finds an Activity, an Application or a
 * ViewerContext host. Callers chain putExtra and setFlags calls, then call an open method, and
 * each open method passes the router a copy of the extras from getExtras.
 */
package com.fenvolin.weishop.base.page.intent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.mvp.ViewerContext;
import com.fenvolin.lib.mvp.base.IViewerContainer;
import com.fenvolin.weishop.boostbus.api.IBoostbusService;

import java.io.Serializable;
import java.util.ArrayList;

public class PageIntent {

    /**
     * Request code meaning the open expects no result; FragmentPageRouter.openPage passes it to
     * openForResult.
     */
    public static final int INVALID_REQUEST_CODE = -1;

    /**
     * A value offered to callers; mFlags starts at 0, not at this value, when setFlags is never
     * called.
     */
    public static final int INVALID_FLAGS = -1;

    private Logger logger = Logger.getLogger(getClass());

    /**
     * Within this class it is read only by getContext; routing goes through mPageRouter, which is
     * fixed at construction.
     */
    final Context mContext;
    final AbsPageRouter mPageRouter;

    protected String mPageName;
    private int mFlags;
    /**
     * Null until the first put; the getters treat null as an empty set of extras.
     */
    private Bundle mExtras;

    /**
     * Unlike the Fragment constructor, this one chooses the router from the runtime type of
     * context, resolved by getPageRouter.
     */
    public PageIntent(Context context, String pageName) {
        this.mContext = context;
        this.mPageRouter = getPageRouter(context);
        this.mPageName = pageName;
    }

    public PageIntent(Fragment fragment, String pageName) {
        // Fragment.getContext returns null for a detached fragment, so mContext may be null while
        // the router still holds the fragment.
        this.mContext = fragment.getContext();
        this.mPageRouter = new FragmentPageRouter(fragment);
        this.mPageName = pageName;
    }

    public Context getContext() {
        return this.mContext;
    }

    public static PageIntent page(Context context, String pageName) {
        return new PageIntent(context, pageName);
    }

    public static PageIntent page(Fragment fragment, String pageName) {
        return new PageIntent(fragment, pageName);
    }

    /**
     * Sends the flags that were set, or 0 by default, and a copy of the extras that is null if no
     * extra was ever put.
     */
    public void open() {
        this.mPageRouter.openPage(this.mPageName, getExtras(), getFlags());
    }

    /**
     * Takes the same inputs as open, plus requestCode, which the router receives unchanged.
     */
    public void openForResult(int requestCode) {
        this.mPageRouter.openForResult(this.mPageName, getExtras(), getFlags(), requestCode);
    }

    /**
     * FragmentPageRouter's host-taking version of this callback open throws a RuntimeException.
     */
    public void openForResult(IBoostbusService.OpenPageCallback openPageCallback){
        this.mPageRouter.openForResult(this.mPageName, getExtras(), getFlags(), openPageCallback);
    }

    /**
     * This variant sends no flags; the router gets only the extras copy, callBackId and
     * pageCallback.
     */
    public void open(String callBackId, IBoostbusService.JSBridgePageCallback pageCallback) {
        this.mPageRouter.openPage(this.mPageName, getExtras(), callBackId, pageCallback);
    }

    /**
     * Branch order matters: Application and Activity both extend ContextWrapper, so they are
     * tested before the unwrapping branch, which would otherwise replace them with their base
     * context and lose their type.
     */
    private AbsPageRouter getPageRouter(Context context) {

        AbsPageRouter pageRouter = null;

        // An Application is still accepted: an error is logged three times and a plain
        // ContextPageRouter is built, so opening goes ahead.
        if (context instanceof Application) {
            logger.e("打开 Page Context 不能为 Application !");
            logger.e("打开 Page Context 不能为 Application !");
            logger.e("打开 Page Context 不能为 Application !");
            pageRouter = new ContextPageRouter(context);
        } else if (context instanceof Activity) {
            pageRouter = new ActivityPageRouter((Activity) context);
        } else if (context instanceof ViewerContext) {
            // A ViewerContext is routed by its host, so a viewer opens pages through the Fragment
            // or Activity that contains it; any other host type throws.
            IViewerContainer host = ((ViewerContext) context).getHost();
            if (host instanceof Fragment) {
                pageRouter = new FragmentPageRouter((Fragment) host);
            } else if (host instanceof Activity) {
                pageRouter = new ActivityPageRouter((Activity) host);
            } else {
                throw new RuntimeException("unknown ViewerContext#Host: " + host);
            }
        } else if (context instanceof ContextWrapper) {
            // Recurses through wrapper layers until a recognised type appears, e.g. a
            // ContextThemeWrapper around an Activity yields an ActivityPageRouter; a base context
            // that matches nothing reaches the last branch.
            pageRouter = getPageRouter(((ContextWrapper) context).getBaseContext());
        } else {
            // Reached for contexts that are not wrappers, including the innermost base reached by
            // the recursion above.
            pageRouter = new ContextPageRouter(context);
        }

        return pageRouter;
    }

    /**
     * Replaces any earlier flags rather than combining with them, and returns this so calls can be
     * chained.
     */
    public PageIntent setFlags(int flags) {
        mFlags = flags;
        return this;
    }

    public int getFlags() {
        return this.mFlags;
    }

    /**
     * Each putExtra creates the Bundle on first use and overwrites any value already under the
     * same key, even one of another type; every overload returns this so calls chain.
     */
    public PageIntent putExtra(String key, boolean value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putBoolean(key, value);
        return this;
    }

    public PageIntent putExtra(String key, byte value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putByte(key, value);
        return this;
    }

    public PageIntent putExtra(String key, char value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putChar(key, value);
        return this;
    }

    public PageIntent putExtra(String key, short value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putShort(key, value);
        return this;
    }

    public PageIntent putExtra(String key, int value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putInt(key, value);
        return this;
    }

    public PageIntent putExtra(String key, long value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putLong(key, value);
        return this;
    }

    public PageIntent putExtra(String key, float value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putFloat(key, value);
        return this;
    }

    public PageIntent putExtra(String key, double value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putDouble(key, value);
        return this;
    }

    /**
     * A String picks this overload over the CharSequence and Serializable ones because String is
     * the most specific of the three types, so it is stored with putString.
     */
    public PageIntent putExtra(String key, String value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putString(key, value);
        return this;
    }

    public PageIntent putExtra(String key, CharSequence value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putCharSequence(key, value);
        return this;
    }

    /**
     * A value whose type implements both Parcelable and Serializable matches this overload and the
     * Serializable one equally, so such a call needs a cast to pick one.
     */
    public PageIntent putExtra(String key, Parcelable value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putParcelable(key, value);
        return this;
    }

    public PageIntent putExtra(String key, Parcelable[] value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putParcelableArray(key, value);
        return this;
    }

    /**
     * Each ArrayList variant has its own name because overloads that differ only in element type
     * would erase to the same signature.
     */
    public PageIntent putParcelableArrayListExtra(String key, ArrayList<? extends Parcelable> value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putParcelableArrayList(key, value);
        return this;
    }

    public PageIntent putIntegerArrayListExtra(String key, ArrayList<Integer> value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putIntegerArrayList(key, value);
        return this;
    }

    public PageIntent putStringArrayListExtra(String key, ArrayList<String> value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putStringArrayList(key, value);
        return this;
    }

    public PageIntent putCharSequenceArrayListExtra(String key, ArrayList<CharSequence> value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putCharSequenceArrayList(key, value);
        return this;
    }

    /**
     * Types without a dedicated overload land here, e.g. an Integer[] or an ArrayList<String>
     * passed to putExtra rather than to putStringArrayListExtra, since both are Serializable.
     */
    public PageIntent putExtra(String key, Serializable value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putSerializable(key, value);
        return this;
    }

    public PageIntent putExtra(String key, boolean[] value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putBooleanArray(key, value);
        return this;
    }

    public PageIntent putExtra(String key, byte[] value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putByteArray(key, value);
        return this;
    }

    public PageIntent putExtra(String key, short[] value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putShortArray(key, value);
        return this;
    }

    public PageIntent putExtra(String key, char[] value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putCharArray(key, value);
        return this;
    }

    public PageIntent putExtra(String key, int[] value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putIntArray(key, value);
        return this;
    }

    public PageIntent putExtra(String key, long[] value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putLongArray(key, value);
        return this;
    }

    public PageIntent putExtra(String key, float[] value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putFloatArray(key, value);
        return this;
    }

    public PageIntent putExtra(String key, double[] value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putDoubleArray(key, value);
        return this;
    }

    public PageIntent putExtra(String key, String[] value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putStringArray(key, value);
        return this;
    }

    public PageIntent putExtra(String key, CharSequence[] value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putCharSequenceArray(key, value);
        return this;
    }

    /**
     * Stores value as one nested entry, unlike putExtras(Bundle), which merges its keys into this
     * intent's extras.
     */
    public PageIntent putExtra(String key, Bundle value) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        this.mExtras.putBundle(key, value);
        return this;
    }

    /**
     * Merges another intent's extras, with its keys overwriting equal keys here. When this intent
     * has none yet, the Bundle copy constructor copies src's mappings, so the two intents do not
     * share one map. A src with no extras leaves this intent unchanged.
     */
    public PageIntent putExtras(PageIntent src) {
        Bundle data = src.mExtras;
        if (data != null) {
            if (mExtras == null) {
                mExtras = new Bundle(data);
            } else {
                mExtras.putAll(data);
            }
        }

        return this;
    }

    /**
     * Unlike the PageIntent overload, this creates mExtras before merging, so even an empty source
     * leaves getExtras returning a non-null empty Bundle.
     */
    public PageIntent putExtras(Bundle extras) {
        if (mExtras == null) {
            mExtras = new Bundle();
        }

        mExtras.putAll(extras);
        return this;
    }

    /**
     * The primitive getters return defaultValue when nothing was put yet, when key is absent, or
     * when key holds another type, a case in which Bundle also returns the default.
     */
    public boolean getBooleanExtra(String key, boolean defaultValue) {
        return mExtras == null ? defaultValue :
                mExtras.getBoolean(key, defaultValue);
    }

    public byte getByteExtra(String key, byte defaultValue) {
        return mExtras == null ? defaultValue :
                mExtras.getByte(key, defaultValue);
    }

    public short getShortExtra(String key, short defaultValue) {
        return mExtras == null ? defaultValue :
                mExtras.getShort(key, defaultValue);
    }

    public char getCharExtra(String key, char defaultValue) {
        return mExtras == null ? defaultValue :
                mExtras.getChar(key, defaultValue);
    }

    public int getIntExtra(String key, int defaultValue) {
        return mExtras == null ? defaultValue :
                mExtras.getInt(key, defaultValue);
    }

    public long getLongExtra(String key, long defaultValue) {
        return mExtras == null ? defaultValue :
                mExtras.getLong(key, defaultValue);
    }

    public float getFloatExtra(String key, float defaultValue) {
        return mExtras == null ? defaultValue :
                mExtras.getFloat(key, defaultValue);
    }

    public double getDoubleExtra(String key, double defaultValue) {
        return mExtras == null ? defaultValue :
                mExtras.getDouble(key, defaultValue);
    }

    /**
     * The object getters return null in those same cases, so a caller cannot tell a missing key
     * from one stored with a null value.
     */
    public String getStringExtra(String key) {
        return mExtras == null ? null : mExtras.getString(key);
    }

    public CharSequence getCharSequenceExtra(String key) {
        return mExtras == null ? null : mExtras.getCharSequence(key);
    }

    /**
     * T is inferred at the call site and not checked here, so a mismatched type shows up as a
     * ClassCastException where the result is assigned.
     */
    public <T extends Parcelable> T getParcelableExtra(String key) {
        return mExtras == null ? null : mExtras.<T>getParcelable(key);
    }

    public Parcelable[] getParcelableArrayExtra(String key) {
        return mExtras == null ? null : mExtras.getParcelableArray(key);
    }

    public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(String key) {
        return mExtras == null ? null : mExtras.<T>getParcelableArrayList(key);
    }

    public Serializable getSerializableExtra(String key) {
        return mExtras == null ? null : mExtras.getSerializable(key);
    }

    public ArrayList<Integer> getIntegerArrayListExtra(String key) {
        return mExtras == null ? null : mExtras.getIntegerArrayList(key);
    }

    public ArrayList<String> getStringArrayListExtra(String key) {
        return mExtras == null ? null : mExtras.getStringArrayList(key);
    }

    public ArrayList<CharSequence> getCharSequenceArrayListExtra(String key) {
        return mExtras == null ? null : mExtras.getCharSequenceArrayList(key);
    }

    public boolean[] getBooleanArrayExtra(String key) {
        return mExtras == null ? null : mExtras.getBooleanArray(key);
    }

    public byte[] getByteArrayExtra(String key) {
        return mExtras == null ? null : mExtras.getByteArray(key);
    }

    public short[] getShortArrayExtra(String key) {
        return mExtras == null ? null : mExtras.getShortArray(key);
    }

    public char[] getCharArrayExtra(String key) {
        return mExtras == null ? null : mExtras.getCharArray(key);
    }

    public int[] getIntArrayExtra(String key) {
        return mExtras == null ? null : mExtras.getIntArray(key);
    }

    public long[] getLongArrayExtra(String key) {
        return mExtras == null ? null : mExtras.getLongArray(key);
    }

    public float[] getFloatArrayExtra(String key) {
        return mExtras == null ? null : mExtras.getFloatArray(key);
    }

    public double[] getDoubleArrayExtra(String key) {
        return mExtras == null ? null : mExtras.getDoubleArray(key);
    }

    public String[] getStringArrayExtra(String key) {
        return mExtras == null ? null : mExtras.getStringArray(key);
    }

    public CharSequence[] getCharSequenceArrayExtra(String key) {
        return mExtras == null ? null : mExtras.getCharSequenceArray(key);
    }

    public Bundle getBundleExtra(String key) {
        return mExtras == null ? null : mExtras.getBundle(key);
    }

    /**
     * Returns a fresh Bundle on each call so the router cannot change this intent's extras; the
     * copy is shallow, so arrays and Parcelables are shared. With no extras it returns null rather
     * than an empty Bundle.
     */
    public Bundle getExtras() {
        return (mExtras != null) ? new Bundle(mExtras) : null;
    }
}
