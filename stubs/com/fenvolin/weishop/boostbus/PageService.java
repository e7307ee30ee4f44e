package com.fenvolin.weishop.boostbus;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenvolin.weishop.boostbus.api.IPageService;

import com.qualator.framework.Framework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the boostbus' service "page_service" (outside code, not in the repository): the open pages, in the
 * order they were created, found from the activity lifecycle. A page's alias is the "page_alias" meta-data of its
 * activity in the manifest; the pages that the boostbus can open are the manifest's activities that have one
 * (hasConfig, getAllAliasNames). A bundle makes its activity a page by giving it that meta-data:
 * <pre>
 * &lt;activity android:name="com.example.SomeActivity"&gt;
 *     &lt;meta-data android:name="page_alias" android:value="SomePage" /&gt;
 * &lt;/activity&gt;
 * </pre>
 */
public class PageService implements IPageService, Application.ActivityLifecycleCallbacks {
    static final String META_PAGE_ALIAS = "page_alias";

    private final List<Activity> mPages = new ArrayList<>();
    private Activity mTop;

    /** The activity that the manifest gives this alias, or null. */
    static ComponentName findActivity(Context context, String alias) {
        try {
            ActivityInfo[] activities = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).activities;
            for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
                if (info.metaData != null && alias != null && alias.equals(info.metaData.getString(META_PAGE_ALIAS))) {
                    return new ComponentName(info.packageName, info.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }

    /** Each alias of the manifest's activities with its activity, in manifest order. */
    static Map<String, ComponentName> aliases(Context context) {
        Map<String, ComponentName> aliases = new LinkedHashMap<>();
        try {
            ActivityInfo[] activities = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).activities;
            for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
                String alias = info.metaData == null ? null : info.metaData.getString(META_PAGE_ALIAS);
                if (alias != null && !aliases.containsKey(alias)) {
                    aliases.put(alias, new ComponentName(info.packageName, info.name));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return aliases;
        }
        return aliases;
    }

    static String aliasOf(Activity activity) {
        try {
            Bundle meta = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString(META_PAGE_ALIAS);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The open pages with this alias, or all of them when it is null. */
    synchronized List<Activity> pages(String alias) {
        List<Activity> pages = new ArrayList<>();
        for (Activity page : mPages) {
            if (alias == null || alias.equals(aliasOf(page))) {
                pages.add(page);
            }
        }
        return pages;
    }

    @Override
    public synchronized int getOpenedPageNum() {
        return mPages.size();
    }

    @Override
    public boolean findPage(String alias) {
        return alias != null && !pages(alias).isEmpty();
    }

    @Override
    public boolean hasConfig(String alias) {
        return alias != null && aliases(Framework.appContext()).containsKey(alias);
    }

    @Override
    public List<String> getAllAliasNames() {
        return new ArrayList<>(aliases(Framework.appContext()).keySet());
    }

    @Override
    public synchronized Activity getTopActivity() {
        if (mTop != null) {
            return mTop;
        }
        return mPages.isEmpty() ? null : mPages.get(mPages.size() - 1);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mPages.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        mTop = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        mPages.remove(activity);
        if (mTop == activity) {
            mTop = null;
        }
    }
}
