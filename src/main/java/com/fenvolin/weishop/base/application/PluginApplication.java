/*
 * Base application class for a plugin bundle. On creation it listens for app status, location,
 * GUID and app config changes through a local broadcast helper bound to the host application. Each
 * change becomes a call to a protected hook that subclasses override. The inner receiver maps an
 * action to a handler, and the private handlers unpack intent extras before calling the hooks. The
 * jump-parsing and Observer methods return false, null or nothing, so a subclass must override
 * them to handle jumps or updates.
 */
package com.fenvolin.weishop.base.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fenvolin.android.lib.wdutils.WDLocalBroadcastUitl;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.weishop.base.jump.IJumpParser;
import com.fenvolin.weishop.base.jump.JumpInfo;
import com.fenvolin.weishop.base.jump.JumpParamsException;
import com.fenvolin.weishop.base.util.WDIntent;
import com.qualator.framework.bundle.BundleApplication;
import com.qualator.framework.install.HostRuntimeArgs;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PluginApplication extends BundleApplication implements IJumpParser, Observer {

    /**
     * Static and protected, so one logger tagged "plugin" is shared by this class and all its
     * subclasses.
     */
    protected static Logger logger = Logger.getLogger("plugin");

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("qualator.intent.action.APPSTATUS_CHANGED");
        intentFilter.addAction("qualator.intent.action.ACCOUNT_CHANGED");
        intentFilter.addAction("qualator.intent.action.LOCATION_CHANGED");
        intentFilter.addAction("qualator.intent.action.APP_CONFIG_CHANGED");
        intentFilter.addAction("qualator.intent.action.GUID_CHANGED");
        // The superclass setup has already run. No reference to the new receiver is kept, so it
        // cannot be passed to unregisterLocalReceiver, and this class never unregisters it.
        registerLocalReceiver(new LocalActionReceiver(), intentFilter);
    }

    /**
     * By default no action is supported and no jump is processed; subclasses override these to
     * take part in jump handling.
     */
    @Override
    public boolean isSupport(String action) {
        return false;
    }

	@Override
	public boolean process(String action, Map<String, String> jumpParam) {
		return false;
	}

	@Override
    public void update(Observable observable, Object data) {}

    /**
     * The three parse and convert methods return null, so no JumpInfo is produced unless a
     * subclass overrides them.
     */
    @Override
    public JumpInfo parsePushData(String type, Map<String, String> param) throws JumpParamsException {
        return null;
    }

    @Override
    public JumpInfo parseLinkerData(int type, Map<String, String> param) throws JumpParamsException {
        return null;
    }

    @Override
    public JumpInfo convertJSBridgeData(String scheme, Bundle bundle) {
        return null;
    }

    /**
     * Registers on the host's application object held in HostRuntimeArgs rather than on this
     * bundle's own context, going through the same local broadcast helper that onCreate uses.
     */
    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        WDLocalBroadcastUitl.registerReceiver(HostRuntimeArgs.mApplication, receiver, intentFilter);
    }

    /**
     * Pass the same receiver instance that was given to registerLocalReceiver, since both calls go
     * through the host application.
     */
    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        WDLocalBroadcastUitl.unregisterReceiver(HostRuntimeArgs.mApplication, receiver);
    }

    private void onAppStatusChanged(Intent intent) {
        // A missing appStatus extra and any value other than the foreground or background constant
        // only log an error. For foreground, isColdStart defaults to false when absent and goes to
        // the boolean overload of onSwitchForeground.
        if (intent != null && intent.hasExtra("appStatus")) {
            int appStatus = intent.getIntExtra("appStatus", -1);
            switch (appStatus) {
                case WDIntent.APPSTATUS_FOREGROUND:
                    onSwitchForeground(intent.getBooleanExtra("isColdStart", false));
                    break;
                case WDIntent.APPSTATUS_BACKGROUND:
                    onSwitchBackground();
                    break;
                default:
                    logger.e("Parameter error when onAppStatusChanged");
                    break;
            }
        } else {
            logger.e("Parameter error when onAppStatusChanged");
        }
    }

    private void onGuidChanged(Intent intent) {
        // guid reaches the hook as null when the extra is absent.
        onReceiveGuid(intent.getStringExtra("guid"));
    }

    private void onLocationChanged(Intent intent) {
        // Absent latitude or longitude extras arrive as 0.0.
        onReceiveLocation(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
    }

    /**
     * The hooks below are empty; subclasses override only the ones they need.
     */
    protected void onReceiveGuid(String oguid) {

    }

    protected void onReceiveLocation(double lat, double lon) {

    }

    protected void onSwitchForeground() {

    }

    protected void onSwitchForeground(boolean coldStart) {

    }

    protected void onSwitchBackground() {

    }

    protected void onAppConfigChanged() {

    }

    /**
     * Maps the action string to an index, then the index to a handler, in two steps. An action
     * with no case leaves index at -1, so nothing is called; this includes the account change
     * action that onCreate also registers.
     */
    private class LocalActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = -1;
            switch (intent.getAction()) {
                case "qualator.intent.action.APPSTATUS_CHANGED":
                    index = 0;
                    break;
                case "qualator.intent.action.LOCATION_CHANGED":
                    index = 1;
                    break;
                case "qualator.intent.action.GUID_CHANGED":
                    index = 2;
                    break;

                case "qualator.intent.action.APP_CONFIG_CHANGED":
                    index = 3;
                    break;
            }
            switch (index) {
                case 0:
                    onAppStatusChanged(intent);
                    break;
                case 1:
                    onLocationChanged(intent);
                    break;
                case 2:
                    onGuidChanged(intent);
                    break;

                case 3:
                    // Config changes carry no extras to unpack, so this hook takes no arguments.
                    onAppConfigChanged();
                    break;
            }
        }
    }

}
