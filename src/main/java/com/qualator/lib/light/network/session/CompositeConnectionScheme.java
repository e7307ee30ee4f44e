/*
 * Schedules a staggered connection attempt for every sorted address and supplies the base scheme's
 * pool size; its success and failure hooks do nothing.
 */
package com.qualator.lib.light.network.session;

import android.content.Context;

import com.qualator.lib.light.network.address.IAddressSort;
import com.qualator.lib.light.network.address.ServerManager;

import java.util.List;


public class CompositeConnectionScheme extends AbsConnectionScheme {

    /**
     * Milliseconds between the start times of consecutive addresses among the first five.
     */
    private static final int ADD_STEP = 2000;
    private static final int DEFOULT_MAX_SIZE = 5;
    private int maxConcurrentSize;

    public CompositeConnectionScheme(Context context, ConnectionIncubator connectionIncubator, IAddressSort addressSort) {
        super(context, connectionIncubator, addressSort);
    }

    @Override
    public void connectionScheme() {
        List<ServerManager.ServerInfo> serverInfos = getAddressList();
        // With no addresses nothing is scheduled, so no task runs and no callback reaches the
        // incubator.
        if (serverInfos == null || serverInfos.size() == 0) {
            logger.e("serverInfo list is null when connectionScheme");
            return;
        }

        // stagger the first five addresses by ADD_STEP, the rest all start after 10 seconds
        for (int i = 0; i < serverInfos.size(); i++) {
            // Cases 0 to 4 all compute ADD_STEP * i, giving start times of 0, 2000, 4000, 6000 and
            // 8000 ms; index 5 onward gets 10000 ms.
            switch (i) {
                case 0:
                    scheduleRequestConnect(serverInfos.get(i), ADD_STEP * i);
                    break;
                case 1:
                    scheduleRequestConnect(serverInfos.get(i), ADD_STEP * i);
                    break;
                case 2:
                    scheduleRequestConnect(serverInfos.get(i), ADD_STEP * i);
                    break;
                case 3:
                    scheduleRequestConnect(serverInfos.get(i), ADD_STEP * i);
                    break;
                case 4:
                    scheduleRequestConnect(serverInfos.get(i), ADD_STEP * i);
                    break;
                default:
                    scheduleRequestConnect(serverInfos.get(i), 10000L);
            }
        }
    }

    @Override
    protected void onConnectSuccess() {
    }

    @Override
    protected void onConnectFail() {
    }

    @Override
    protected int maxConcurrentSize() {
        // Fetched once and cached; when ServerManager returns 0, DEFOULT_MAX_SIZE is used, so the
        // pool gets 5 threads.
        if (maxConcurrentSize == 0) {
            maxConcurrentSize = ServerManager.getInstance().getMaxConnectCount(mContext);
            if(maxConcurrentSize == 0){
                maxConcurrentSize = DEFOULT_MAX_SIZE;
            }
        }
        logger.d("max concurrent connect size is :" + maxConcurrentSize);
        return maxConcurrentSize;
    }
}
