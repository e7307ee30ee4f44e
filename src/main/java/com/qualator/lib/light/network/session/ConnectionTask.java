/*
 * Tries to open a connection to one server, retrying up to its connect count until it succeeds or
 * is cancelled, and reports the result to the owning scheme through IConnectCallback. Each socket
 * error becomes a LightException with a readable message, which is logged and reported through
 * ReportManager before the next attempt. Tasks compare equal when their ServerInfo is equal, which
 * lets the scheme skip duplicate servers.
 */
package com.qualator.lib.light.network.session;

import android.content.Context;
import android.os.SystemClock;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.LightException;
import com.qualator.lib.light.ReportManager;
import com.qualator.lib.light.network.address.ServerManager;
import com.qualator.lib.light.network.connect.AbsConnection;
import com.qualator.lib.light.network.connect.Connection;
import com.qualator.lib.light.utils.LightUtils;
import com.qualator.lib.light.utils.NetworkUtils;

import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

class ConnectionTask implements Runnable {


    private final Logger logger = LightUtils.getDefaultLogger();
    private Context mContext;
    private ServerManager.ServerInfo mServerInfo;
    private AbsConnectionScheme.IConnectCallback mConnectCallback;
    /**
     * Set by the scheme's shutdown, and checked before each attempt and before either callback.
     */
    private boolean isCancel;
    private ConnConfiguration mConfiguration;
    private AbsConnection mConnection;

    ConnectionTask(Context context, ServerManager.ServerInfo serverInfo,
                   AbsConnectionScheme.IConnectCallback connectCallback) {
        mContext = context;
        mServerInfo = serverInfo;
        mConnectCallback = connectCallback;



        // Attempt count and timeout come from the server info; connectCount then works as a
        // countdown.
        mConfiguration = new ConnConfiguration(mServerInfo.serverAddress, mServerInfo.serverPort);
        mConfiguration.setConnectCount(mServerInfo.connectCount);
        mConfiguration.setTimeout(mServerInfo.timeout);
    }

    @Override
    public void run() {
        long startTime = SystemClock.elapsedRealtime();
        // Each pass is one attempt, and connectCount drops whether the attempt threw or simply
        // left the connection unconnected. Example: connectCount 3 allows at most three attempts,
        // and a count of 0 allows none and goes straight to connectFail.
        while (mConfiguration.connectCount > 0 && !isCancel) {
            logger.d("connect task will init socket  " + mConfiguration.toString());
            try {
                initSocektConnect();
                String address = mConfiguration.host + ":" + mConfiguration.port;
                if (mConnection != null && mConnection.isConnected()) {
                    logger.i("connect build success : " + mConfiguration.toString());
                    ReportManager.addressConnectSuccess(mContext,address,(SystemClock.elapsedRealtime()-startTime));
                    // Cancelled while connecting means the scheme has already shut down, so this
                    // socket is closed and nothing is reported.
                    if (!isCancel) {
                        mConnectCallback.connectSuccess(this);
                    } else {
                        mConnection.disconnect();
                    }
                    return;
                }
            } catch (LightException e) {
                e.printStackTrace();

                logger.e(e.toString() + mConfiguration.toString());

                ReportManager.socketCreateError(mContext
                        , e.toString(), mConfiguration.host + mConfiguration.port);
                ReportManager.addressConnectFail(mContext,
                        mConfiguration.host + ":" + mConfiguration.port,
                        e.toString());
            }
            mConfiguration.connectCount--;
        }
        // A cancelled task stays silent, so only uncancelled tasks count toward the scheme's
        // failure total.
        if (!isCancel) {
            mConnectCallback.connectFail(this);
        }
    }

    /**
     * mConnection is assigned before connect, so after a failure it holds the unconnected
     * instance. NoRouteToHostException is a SocketException subclass, so it must be caught first.
     * An unknown host gets a different message when the network check also fails.
     */
    private void initSocektConnect() throws LightException {
        String errTip;
        try {
            mConnection = new Connection(mContext, mConfiguration);
            mConnection.connect();
            logger.d("Socket connected");
        } catch (UnknownHostException e) {
            errTip = "DNS 错误，无法连接到服务器(" + e.getMessage() + ")";
            if (!NetworkUtils.isNetworkAvalid(mContext)) {
                errTip = "网络不可用(" + e.getMessage() + ")";
            }
            throw new LightException(errTip);
        } catch (NoRouteToHostException e) {
            errTip = "无法连接到服务器(" + e.getMessage() + ")";
            throw new LightException(errTip);
        } catch (SocketException e) {
            errTip = "无法与服务器建立连接(" + e.getMessage() + ")";
            throw new LightException(errTip);
        } catch (SocketTimeoutException e) {
            errTip = "连接服务器超时(" + e.getMessage() + ")";
            throw new LightException(errTip);
        } catch (Exception e) {
            errTip = "未知错误(" + e.getMessage() + ")";
            throw new LightException(errTip);
        }
    }


    public AbsConnection getConnection() {
        return mConnection;
    }

    public void cancel() {
        isCancel = true;
    }

    public ServerManager.ServerInfo getServerInfo() {
        return mServerInfo;
    }

    /**
     * Only ServerInfo is compared; a task with a null ServerInfo equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConnectionTask)) {
            return false;
        }

        ConnectionTask task = (ConnectionTask) o;
        if (mServerInfo == null || task.mServerInfo == null) {
            return false;
        }

        return mServerInfo.equals(task.getServerInfo());
    }

}
