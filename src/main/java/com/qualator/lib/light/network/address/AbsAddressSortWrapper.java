/*
 * Decorates another IAddressSort by passing the wrapped sorter's list through a subclass hook. The
 * connect result callbacks do nothing here and are not forwarded.
 */
package com.qualator.lib.light.network.address;

import java.util.List;

public abstract class AbsAddressSortWrapper implements IAddressSort {

    private IAddressSort mIAddressSort;

    public AbsAddressSortWrapper(IAddressSort addressSort) {
        mIAddressSort = addressSort;
    }

    public List<ServerManager.ServerInfo> getSortAddressList() {
        if (mIAddressSort != null) {
            return getSortAddressListWrapper(mIAddressSort.getSortAddressList());
        }
        // With no wrapped sorter, the hook is skipped and null is returned.
        return null;
    }

    public void connectFail(ServerManager.ServerInfo serverInfo) {

    }

    public void connectSuccess(ServerManager.ServerInfo serverInfo) {

    }

    protected abstract List<ServerManager.ServerInfo> getSortAddressListWrapper(List<ServerManager.ServerInfo> serverInfos);
}
