/*
 * Orders the manager's server list by weight, lowest first, sorting that same list in place. A
 * successful connection sets a server's weight to -1 so it moves ahead of the 0–10 range; each
 * failure raises it by one, to at most 10.
 */
package com.qualator.lib.light.network.address;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimpleAddressSort implements IAddressSort {

    private List<ServerManager.ServerInfo> mServerList;

    public SimpleAddressSort(List<ServerManager.ServerInfo> serverList) {
        mServerList = serverList;
    }


    @Override
    public void connectSuccess(ServerManager.ServerInfo serverInfo) {
        serverInfo.weight = -1;
    }

    @Override
    public void connectFail(ServerManager.ServerInfo serverInfo) {
        // 0~10
        if (serverInfo.weight < ServerManager.ServerInfo.MAX_WEIGHT) {
            serverInfo.weight ++;
        }
    }

    @Override
    public List<ServerManager.ServerInfo> getSortAddressList() {
        if (null != mServerList && mServerList.size() > 1) {
            // Collections.sort is stable, so servers with equal weight keep their shuffled stored
            // order.
            Collections.sort(mServerList, new Comparator<ServerManager.ServerInfo>() {
                @Override
                public int compare(ServerManager.ServerInfo info1, ServerManager.ServerInfo info2) {
                    if (info1.weight > info2.weight) {
                        return 1;
                    } else if (info1.weight < info2.weight) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        return mServerList;
    }
}
