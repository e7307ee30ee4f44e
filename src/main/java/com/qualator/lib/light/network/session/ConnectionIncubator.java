/*
 * Hands a caller one live connection. requestConnection checks the network, starts a new
 * CompositeConnectionScheme over the sorted addresses, then waits on a ThreadBlocker for up to
 * five minutes. The scheme calls notifyConnection with the winning connection, or noConnection
 * once every address has failed. Both calls release the waiting thread and report the outcome to
 * ServerManager.
 */
package com.qualator.lib.light.network.session;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.LightException;
import com.qualator.lib.light.network.address.IAddressSort;
import com.qualator.lib.light.network.address.ServerManager;
import com.qualator.lib.light.network.connect.AbsConnection;
import com.qualator.lib.light.utils.LightUtils;
import com.qualator.lib.light.utils.NetworkUtils;
import com.qualator.lib.light.utils.ThreadBlocker;

public class ConnectionIncubator {

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long TIMEOUT = 5 * 60 * 1000;

    private volatile boolean noConnection = false;
    private Context mContext;
    private ThreadBlocker<AbsConnection> mThreadBlocker;
    private Logger logger = LightUtils.getDefaultLogger();

    ConnectionIncubator(Context context) {
        mContext = context;
        mThreadBlocker = new ThreadBlocker<>();
    }

    /**
     * Returns null without trying when the network check fails or no scheme could start; each call
     * starts a fresh scheme.
     */
    public AbsConnection requestConnection() {
        if (!checkNetwork()) {
            logger.w("network is not avalid,sotp connect");
            return null;
        }
        logger.d("start request connection");
        if (buildConnection()) {
            return getConnection();
        }
        return null;
    }

    private AbsConnection getConnection() {
        long start = System.currentTimeMillis();
        AbsConnection connection = null;
        // Once noConnection has been set it stays true until the next scheme starts, so a request
        // whose scheme already reported none returns null without waiting.
        if (noConnection) {
            logger.w("connectionScheme has callback and no connection can be ues");
        } else {
            connection = mThreadBlocker.block(TIMEOUT);
        }
        if (connection != null) {
            logger.v("[time monitor] request connection time : "
                    + (System.currentTimeMillis() - start));
        }
        return connection;
    }

    /**
     * Starts a scheme only when the address sort has a non-empty list. Otherwise the exception
     * thrown in the else branch is caught and logged below, and the caller gets false.
     */
    private boolean buildConnection() {
        try {
            IAddressSort addressSort = ServerManager.getInstance().getAddressSort(mContext);
            if (addressSort != null && addressSort.getSortAddressList() != null
                    && !addressSort.getSortAddressList().isEmpty()) {
                // Cleared before the scheme starts, so a failure left over from an earlier request
                // does not cut this wait short.
                noConnection = false;
                AbsConnectionScheme scheme = new CompositeConnectionScheme(mContext, this, addressSort);
                scheme.requestConnect();
                return true;
            } else {
                throw new LightException.MultipleRequestConnectException();
            }
        } catch (LightException.MultipleRequestConnectException e) {
            logger.e(e.toString());
        } catch (LightException.NoServerAddressException e) {
            logger.e(e.toString());
        }
        return false;
    }

    /**
     * A null connection is ignored and nothing is released.
     */
    public void notifyConnection(AbsConnection connection) {
        if (connection == null) {
            return;
        }
        logger.d("connection has build and threadblocker will notify thread");
        mThreadBlocker.unblock(connection);
        ServerManager.getInstance().connectSuccess(mContext);
    }

    public void noConnection() {
        logger.w("no connect can be build");
        // Set before releasing the waiter, so a request that reaches getConnection afterwards
        // returns without waiting.
        noConnection = true;
        mThreadBlocker.unblock();
        ServerManager.getInstance().connectFail(mContext);
    }


    public boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvalid(mContext)) {
            return false;
        }
        return true;
    }

}
