/*
 * Runs the light process end of the link between the main and light processes as a single shared
 * instance. Its Stub, handed out by LightService.onBind, lets the main process read the connection
 * state, fetch this side's Messenger and store the main process's Messenger as the remote one.
 * Commands from the main process arrive in processCommand: the bind-success command marks the link
 * as set up, and data commands go to the light process message handler.
 */
package com.qualator.lib.light.ipc;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

import com.qualator.lib.light.LightConstants;
import com.qualator.lib.light.message.LightMessage;
import com.qualator.lib.light.msghandler.AbsMessageHandler;
import com.qualator.lib.light.msghandler.LightProcessMessageHandler;
import com.qualator.lib.light.network.ConnectionManager;
import com.qualator.lib.light.utils.LightUtils;

public class LightProcessCommunicator extends AbsCommunicator {
    private static LightProcessCommunicator mConnectProcessCommunicator = null;
    /**
     * When called from the main process these methods run on a binder thread, and they only read
     * or replace fields, with no locking.
     */
    private final ConnectAIDL.Stub mBinder = new ConnectAIDL.Stub() {

        @Override
        public boolean isConnect() throws RemoteException {
            return ConnectionManager.getInstance(mContext).isConnect();
        }

        @Override
        public void setMainProcessMessenger(Messenger mainProcessMessenger) throws RemoteException {
            mRemoteMessenger = mainProcessMessenger;
        }

        @Override
        public Messenger getConnectProcessMessenger() throws RemoteException {
            return mLocalMessenger;
        }
    };

    /**
     * Stays false until the main process first sends PROCESS_BIND_SUCCESS and is never reset;
     * volatile so a value set in processCommand is seen by other threads calling bindService.
     */
    protected volatile boolean firstBindSuccess = false;

    private LightProcessCommunicator(Context context) {
        super(context);
    }

    public static LightProcessCommunicator getInstance(Context context) {
        if (mConnectProcessCommunicator == null) {
            synchronized (LightProcessCommunicator.class) {
                if (mConnectProcessCommunicator == null) {
                    mConnectProcessCommunicator = new LightProcessCommunicator(context);
                }
            }
        }
        return mConnectProcessCommunicator;
    }

    public IBinder getIBinder() {
        return mBinder;
    }

    @Override
    public void bindService() {
        // Before a first bind the main process has never reached this side, so no attempt is made
        // to start it.
        if (!firstBindSuccess) {
            loger.d("first bind not success, do not rebind service");
            return;
        }
        loger.d("light process start to wakeup main process");
        // Starting MainProcessService is how this side wakes the main process; this side never
        // binds to it.
        Intent it = new Intent(mContext, MainProcessService.class);
        LightUtils.startService(mContext, it);
    }

    @Override
    protected void onBindSuccess() {
        loger.d("light process received bind success message  ");
        ConnectionManager.getInstance(mContext).onProcessBindSuccess();
    }

    @Override
    public void processCommand(LightConstants.IPCCommand command, LightMessage msg) {
        loger.d("light process received command : " + command);
        switch (command) {
            case PROCESS_BIND_SUCCESS:
                // Set before the callback so code reached from it already sees the link as set up.
                firstBindSuccess = true;
                mBindStatusCallback.onBindSuccess();
                break;
            case SEND_COMMON_DATA:
                LightProcessMessageHandler.getInstance(mContext).onSendMessage(msg);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean isConnect() {
        return ConnectionManager.getInstance(mContext).isConnect();
    }

    @Override
    public AbsMessageHandler getMessageHandler() {
        return LightProcessMessageHandler.getInstance(mContext);
    }

    @Override
    public String remoteProcessName() {
        return LightUtils.getMainProcessName(mContext);
    }

}
