/*
 * Contract for supplying server addresses in order and for receiving the result of each connect
 * attempt.
 */
package com.qualator.lib.light.network.address;

import java.util.List;

public interface IAddressSort {

    public List<ServerManager.ServerInfo> getSortAddressList();

    public void connectFail(ServerManager.ServerInfo serverInfo);

    public void connectSuccess(ServerManager.ServerInfo serverInfo);
}
