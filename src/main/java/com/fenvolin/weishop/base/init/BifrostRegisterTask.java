/*
 * Init task, run at the application stage after the IMLight task, that sets up Bifrost. It reads
 * the stored account user id, registers a broadcast receiver, initialises a BifrostExtension with
 * app details and registers it as a processor, then adds an IM data listener. IM messages for
 * group 10001 reach Bifrost.dispatchData by two routes: the direct LightHelper listener and the
 * data notify broadcast. Both routes forward the message's string content unchanged.
 */
package com.fenvolin.weishop.base.init;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.fenvolin.android.lib.bifrost.Bifrost;
import com.fenvolin.android.lib.bifrost_extension.BifrostExtension;
import com.fenvolin.android.lib.wdutils.WDAppUtils;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.weishop.base.bifrost.BifrostCallback;
import com.fenvolin.weishop.base.util.WDBusinessUtils;
import com.fenvolin.weishop.framework.SharedStorage;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.TaskDependence;
import com.qualator.framework.init.InitTask;
import com.qualator.lib.light.IDataNotifyListener;
import com.qualator.lib.light.LightHelper;
import com.qualator.lib.light.message.CommonMessage;

import java.util.HashMap;

@TaskDependence(tasks = {"com.fenvolin.weishop.base.init.IMLightTask"})
public class BifrostRegisterTask extends InitTask {

    private static Logger logger = LoggerFactory.getLogger("BifrostRegisterTask");

    // Static so the registered receiver stays referenced; each call to registerBroadcastReceiver
    // overwrites it with a new receiver.
    private static BroadcastReceiver receiver;

    protected int taskRuntime() { return TaskRuntime.application.getValue(); }

    protected void execute(TaskRuntime pRuntime) {

        // An empty string when no user id has been stored, and it is passed to Bifrost as is.
        String userId = SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getString("sp_key_unit_account_userId", "");
        registerBroadcastReceiver();
        BifrostExtension bifrostExtension = new BifrostExtension(Framework.appContext(),Framework.app().getPackageManager());
        final HashMap<String,String> map = new HashMap<String, String>();
        map.put("appName", WDBusinessUtils.getAppName());
        map.put("version", WDAppUtils.getAppVersionCode(Framework.appContext()));
        map.put("userId",userId);
        map.put("downloadPath", WDBusinessUtils.getCommonFilePath());
        map.put("uploadPath", "");
        // The extension gets its config map and callback before it is registered as a processor,
        // so it is configured before Bifrost can route data to it.
        bifrostExtension.initBft(map, new BifrostCallback());
        Bifrost.registerProcessor(bifrostExtension);

        // Added last, so IM data is forwarded only after the processor is in place.
        registerImListener();
    }

    private void registerImListener() {
        // 10001 is the message group this task forwards; the broadcast receiver filters on the
        // same group id.
        LightHelper.getInstance().addDataNotify(10001, new IDataNotifyListener() {
            @Override
            public void dataNotify(CommonMessage pCommonMessage) {
                logger.d("imLight receive message is:" + pCommonMessage.getStringContent());
                Bifrost.dispatchData(Framework.appContext(), pCommonMessage.getStringContent());
            }
        });
    }

    private static void registerBroadcastReceiver(){

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                if (intent == null) {
                    return;
                }
                Bundle bundle = intent.getExtras();
                // The message is read from the extras key that LightHelper names for data notify
                // broadcasts. Messages of other groups, or intents with no message, are ignored.
                CommonMessage commonMessage = (CommonMessage) bundle.get(LightHelper.
                        getDataNotifyBroadcastMessageKey());
                if (commonMessage != null && commonMessage.getGroupId() == 10001) {
                    logger.d("通过IM广播接收到的信令："+commonMessage.getStringContent());
                    Bifrost.dispatchData(Framework.appContext(), commonMessage.getStringContent());
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(LightHelper.getDataNotifyBroadcastAction(Framework.appContext()));
        // RECEIVER_NOT_EXPORTED and the three-argument registerReceiver exist only from API 33, so
        // older versions use the two-argument form. Not exported means other apps cannot send to
        // this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Framework.appContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            Framework.appContext().registerReceiver(receiver, filter);
        }
    }
}
