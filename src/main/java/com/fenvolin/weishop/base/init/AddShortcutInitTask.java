/*
 * Asks the launcher once to pin a shortcut that fires the app's launch intent. The preference flag
 * is written only after requestPinShortcut returns true, so an unsupported launcher or a missing
 * launch intent makes the task try again on the next start.
 */
package com.fenvolin.weishop.base.init;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.weishop.base.util.WDBusinessUtils;
import com.qualator.framework.Framework;
import com.qualator.framework.init.InitTask;

/**
 * Asks the launcher for a desktop shortcut that opens the app, with the app's name and icon; once a
 * request has gone out, later starts ask no more.
 */
public class AddShortcutInitTask extends InitTask {

    @Override
    protected boolean runInMainProcessOnly() {
        return true;
    }

    @Override
    protected void execute(TaskRuntime taskRuntime) {
        Context context = Framework.appContext();
        if (WDPreferenceUtils.loadBoolean(context, "sp_key_shortcut_added", false)
                || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        // The fixed shortcut id "app" means a repeated request names the same shortcut.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "app")
                .setShortLabel(WDBusinessUtils.getAppName())
                .setIcon(IconCompat.createWithResource(context, WDBusinessUtils.getAppIconId()))
                .setIntent(launch)
                .build();
        // True means the launcher took the request, not that the user pinned the shortcut; a
        // declined pin still sets the flag.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            WDPreferenceUtils.saveBoolean(context, "sp_key_shortcut_added", true);
        }
    }
}
