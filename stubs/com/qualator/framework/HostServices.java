package com.qualator.framework;

import android.app.Application;

import com.fenvolin.weishop.account.UnitAccountService;
import com.fenvolin.weishop.boostbus.BoostbusService;
import com.fenvolin.weishop.boostbus.PageService;
import com.fenvolin.weishop.monitor.AppMonitorService;

/**
 * Part of the plug-in framework's stand-in (the host, outside code): registers the host's services with
 * Framework, as the host does at start: account ("unitAccount_service", "i_account"), pages ("page_service",
 * tracked from the application's activity lifecycle), boostbus ("boostbus_service") and monitor
 * ("monitor_service").
 */
public final class HostServices {
    private HostServices() {
    }

    public static void install(Application app) {
        UnitAccountService account = new UnitAccountService();
        Framework.register("unitAccount_service", account);
        Framework.register("i_account", account);
        PageService pages = new PageService();
        app.registerActivityLifecycleCallbacks(pages);
        Framework.register("page_service", pages);
        Framework.register("boostbus_service", new BoostbusService(pages));
        Framework.register("monitor_service", new AppMonitorService());
        Framework.register("fileUpload_service", new com.fenvolin.weishop.network.FileUploadService());
        Framework.register("share_service", new com.qualator.framework.share.ShareService());
    }
}
