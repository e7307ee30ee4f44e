/*
 * Races connection attempts against a sorted server list and keeps the first one that succeeds.
 * requestConnect runs the subclass's connectionScheme on a static single daemon thread, and that
 * method calls scheduleRequestConnect, whose Timer later submits one ConnectionTask per server to
 * a fixed-size pool. Tasks report back through ConnectCallback. Under mLock, the first success
 * sets mConnectSuccess, shuts everything down and hands the connection to the ConnectionIncubator.
 * Failures are counted until every address has failed, which also shuts down and reports no
 * connection.
 */
package com.qualator.lib.light.network.session;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.LightException;
import com.qualator.lib.light.ReportManager;
import com.qualator.lib.light.network.address.IAddressSort;
import com.qualator.lib.light.network.address.ServerManager;
import com.qualator.lib.light.network.connect.AbsConnection;
import com.qualator.lib.light.utils.LightUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

abstract class AbsConnectionScheme {
    protected Context mContext;
    protected List<ServerManager.ServerInfo> mAddressList;
    protected Logger logger = LightUtils.getDefaultLogger();

    private IAddressSort mAddressSort;
    /**
     * Set once, under mLock, by the first live connection; after that, scheduling, submitting and
     * failure handling all stop early.
     */
    private volatile boolean mConnectSuccess;
    private ThreadPoolExecutor mConnectionExecutor;
    private Timer mTimer;
    /**
     * Holds one task per distinct server, because ConnectionTask equality compares ServerInfo;
     * shutdown walks it to cancel each task.
     */
    private CopyOnWriteArrayList<ConnectionTask> mConnectionTaskList;
    /**
     * Its size is compared with mAddressList's size to tell when every address has failed.
     */
    private List<ConnectionTask> mConnectionFailTaskList;
    /**
     * Guards the success flag, both task lists, timer scheduling and shutdown, which are reached
     * from the Timer thread and from pool threads.
     */
    private Object mLock = new Object();
    private ConnectionIncubator mConnectionIncubator;
    /**
     * Static, so the connectionScheme calls of all scheme instances run one after another on this
     * one daemon thread.
     */
    private static ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ConnectionScheme");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * One-shot guard: each scheme instance accepts requestConnect only once.
     */
    private volatile boolean mRequested;

    public AbsConnectionScheme(Context context, ConnectionIncubator connectionIncubator, IAddressSort addressSort) {
        mContext = context;
        mConnectionIncubator = connectionIncubator;
        mAddressSort = addressSort;
        mAddressList = mAddressSort.getSortAddressList();
    }

    /**
     * Returns at once; the scheme runs on mExecutor, and a second call on the same instance throws
     * MultipleRequestConnectException.
     */
    public void requestConnect() throws LightException.MultipleRequestConnectException {
        if (mRequested) {
            throw new LightException.MultipleRequestConnectException();
        }

        mRequested = true;

        try {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    connectionScheme();
                }
            });
        } catch (Error e) {
            // An Error raised while submitting, such as an OutOfMemoryError, is reported and
            // swallowed, so connectionScheme never runs for this scheme.
            ReportManager.oomContext(mContext);
        }
    }

    protected abstract void connectionScheme();

    /**
     * Wraps one server in a single-element list; a null server is logged and skipped.
     */
    protected void scheduleRequestConnect(ServerManager.ServerInfo serverInfo, long delay) {
        if (null == serverInfo) {
            logger.w("serverInfo is null,cancel request connect");
            return;
        }
        logger.d("schedule connect after " + delay + " [" + serverInfo.toString() + "]");
        List<ServerManager.ServerInfo> servers = new ArrayList<>();
        servers.add(serverInfo);
        scheduleRequestConnect(servers, delay);
    }


    /**
     * Nothing is scheduled once a connection has succeeded; the delay is in milliseconds, as
     * Timer.schedule takes it.
     */
    protected void scheduleRequestConnect(List<ServerManager.ServerInfo> serverInfos, long delay) {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        synchronized (mLock) {
            if (!mConnectSuccess) {
                TimerTask connSchTask = new ConnectionSchemeTask(serverInfos);
                mTimer.schedule(connSchTask, delay);
            }
        }
    }

    private class ConnectionSchemeTask extends TimerTask {

        private List<ServerManager.ServerInfo> mServerInfos;

        ConnectionSchemeTask(List<ServerManager.ServerInfo> serverInfos) {
            mServerInfos = serverInfos;
        }

        @Override
        public void run() {
            requestConnect(mServerInfos);
        }
    }

    /**
     * Submits a task for each server that is not already in mConnectionTaskList, and stops as soon
     * as a connection has succeeded. Example: if server A is scheduled twice, it runs only once,
     * because contains uses ConnectionTask.equals on ServerInfo.
     */
    private void requestConnect(List<ServerManager.ServerInfo> serverInfoList) {
        if (null == serverInfoList || serverInfoList.size() == 0) {
            return;
        }
        synchronized (mLock) {
            for (ServerManager.ServerInfo serverInfo : serverInfoList) {
                if (mConnectSuccess) {
                    break;
                }

                try {
                    ConnectionTask task = new ConnectionTask(mContext, serverInfo, new ConnectCallback());
                    if (null == mConnectionTaskList) {
                        mConnectionTaskList = new CopyOnWriteArrayList<>();
                    }
                    if (!mConnectionTaskList.contains(task)) {
                        mConnectionTaskList.add(task);
                        // Built on first use with core and maximum size both set to
                        // maxConcurrentSize(), so at most that many attempts connect at once, and
                        // up to 100 more wait in the queue.
                        if (mConnectionExecutor == null) {
                            int maxSize = maxConcurrentSize();
                            mConnectionExecutor = new ThreadPoolExecutor(maxSize, maxSize,
                                    0L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100),
                                    new ExecutorThreadFactory());
                        }
                        mConnectionExecutor.execute(task);
                        logger.d("connect executor execute task " + task.getServerInfo().toString());
                    }
                } catch (Exception e) {
                    logger.e("execute connect task error: " + e.toString());
                    break;
                }
            }
        }
    }

    protected abstract int maxConcurrentSize();

    /**
     * A report counts as a success only when the task's connection is live; otherwise it is
     * handled as a failure. The first success wins under mLock, and later ones only log.
     */
    private void onConnectSuccess(ConnectionTask task) {
        if (task == null) {
            return;
        }
        AbsConnection connection = task.getConnection();
        if (null != connection && connection.isConnected()) {
            synchronized (mLock) {
                if (mConnectSuccess) {
                    logger.i("connection task connect cussess,but other task has connect success yet!");
                    return;
                }
                logger.i("build connection success " + task.getServerInfo().toString());
                mConnectSuccess = true;
                onConnectSuccess();
                // Shutdown happens while mLock is still held, so no other task can record a
                // success or failure in between.
                shutdown();
            }
            // The incubator and the address sort are notified outside mLock, after the scheme has
            // stopped.
            if (mConnectionIncubator != null) {
                mConnectionIncubator.notifyConnection(connection);
            }
            mAddressSort.connectSuccess(task.getServerInfo());
        } else {
            onConnectFail(task);
        }
    }

    protected abstract void onConnectSuccess();

    /**
     * Records the failure and tells the subclass and the address sort. When failures equal the
     * address count, for example three failures for three addresses, the scheme shuts down and
     * reports no connection.
     */
    private void onConnectFail(ConnectionTask task) {
        if (mConnectSuccess) {
            return;
        }
        if (task == null) {
            return;
        }
        synchronized (mLock) {
            logger.w("connect fail " + task.getServerInfo().toString());
            if (mConnectionFailTaskList == null) {
                mConnectionFailTaskList = new ArrayList<>();
            }
            mConnectionFailTaskList.add(task);
            onConnectFail();
            mAddressSort.connectFail(task.getServerInfo());
            if (mConnectionFailTaskList.size() == mAddressList.size()) {
                shutdown();
                if (mConnectionIncubator != null) {
                    mConnectionIncubator.noConnection();
                }
            }
        }
    }

    protected abstract void onConnectFail();

    /**
     * Numbers pool threads with a running counter and marks them daemon, so they do not keep the
     * process alive.
     */
    private static final class ExecutorThreadFactory implements ThreadFactory {
        private int count = 0;

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "CreateConnectionExecutorService :" + count++);
            thread.setDaemon(true);
            return thread;
        }
    }

    public class ConnectCallback implements IConnectCallback {

        @Override
        public void connectSuccess(ConnectionTask task) {
            onConnectSuccess(task);
        }

        @Override
        public void connectFail(ConnectionTask task) {
            onConnectFail(task);
        }
    }

    public interface IConnectCallback {
        void connectSuccess(ConnectionTask task);

        void connectFail(ConnectionTask task);
    }

    protected List<ServerManager.ServerInfo> getAddressList() {
        return mAddressList;
    }

    /**
     * Number of distinct servers submitted so far; zero before the first submission.
     */
    protected int connectCount() {
        return mConnectionTaskList == null ? 0 : mConnectionTaskList.size();
    }

    /**
     * Always called with mLock held. Cancelling the Timer drops submissions that have not run yet.
     * Each task is flagged so that running and still-queued tasks stop retrying and send no
     * callback. The pool is then shut down and cleared.
     */
    private void shutdown() {
        logger.d("connect executor shut down");

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            logger.d("timer has cancel and set null");
        }

        if (mConnectionTaskList != null) {
            for (int i = 0; i < mConnectionTaskList.size(); i++) {
                ConnectionTask task = mConnectionTaskList.get(i);
                if (task != null) {
                    task.cancel();
                }
                logger.d("cancel task (" + (i + 1) + "/" + mConnectionTaskList.size() + ")  "
                        + task.getServerInfo().toString());
            }

        }
        if (mConnectionExecutor != null && !mConnectionExecutor.isShutdown()) {
            mConnectionExecutor.shutdown();
            mConnectionExecutor = null;
            logger.d("connection executor has shutdown");
        }
    }

}
