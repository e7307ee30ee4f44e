/*
 * Runs the main process end of the link to the light process as a single shared instance.
 * bindService starts and binds LightService; when the connection comes up, the two sides swap
 * Messengers over ConnectAIDL and the light side is told that the bind succeeded. After that,
 * processCommand turns connection-state commands from the light process into LightHelper calls and
 * hands data messages to the main process message handler. isConnect asks the light process over
 * Binder.
 */
package com.qualator.lib.light.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.qualator.lib.light.LightConstants;
import com.qualator.lib.light.LightHelper;
import com.qualator.lib.light.message.LightMessage;
import com.qualator.lib.light.msghandler.AbsMessageHandler;
import com.qualator.lib.light.msghandler.MainProcessMessageHandler;
import com.qualator.lib.light.utils.LightUtils;
import com.qualator.lib.light.utils.ProcessUtils;

public class MainProcessCommunicator extends AbsCommunicator {
    private static MainProcessCommunicator mMainProcessCommunicator;
    /**
     * Null while unbound; it is set when the service connects and cleared on disconnect, and the
     * methods below treat null as no link.
     */
    private ConnectAIDL mConnectAIDL = null;
    private LightHelper mConnectHelper = null;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mConnectAIDL = ConnectAIDL.Stub.asInterface(iBinder);
            // A null binder gives a null interface, and then success is not reported.
            if (mConnectAIDL != null) {
                mBindStatusCallback.onBindSuccess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the light process dies or its service crashes; the binding stays
            // registered, so the system may connect again later.
            mConnectAIDL = null;
            mBindStatusCallback.onUnbound();
        }
    };

    public static MainProcessCommunicator getInstance(Context context) {
        if (mMainProcessCommunicator == null) {
            synchronized (MainProcessCommunicator.class) {
                if (mMainProcessCommunicator == null) {
                    mMainProcessCommunicator = new MainProcessCommunicator(context);
                }
            }
        }
        return mMainProcessCommunicator;
    }

    private MainProcessCommunicator(Context context) {
        super(context);
        mConnectHelper = LightHelper.getInstance();
    }

    @Override
    public synchronized void bindService() {
        // Binding from any other process is refused, because only the main process owns this end
        // of the link.
        if (!ProcessUtils.isMainProcess(mContext)) {
            loger.d("only main process can bind connect service : " + LightUtils.getCurProcessName(mContext));
            return;
        }
        loger.d("main process start to bind light process : " + LightUtils.getCurProcessName(mContext));
        final Intent intent = new Intent(mContext, LightService.class);
        // The service is started as well as bound, so its onStartCommand runs and moves it to the
        // foreground.
        if (!LightUtils.isServiceWork(mContext, LightService.class.getName())) {
            LightUtils.startService(mContext, intent);
        }
        // An old connection is unbound first, so only one binding through mConnection is held once
        // the new bind is made.
        if (mConnectAIDL != null) {
            LightUtils.unBindService(mContext, mConnection);
        }
        LightUtils.bindService(mContext, intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onBindSuccess() {
        try {
            loger.d("main process bind success");
            // Both Messengers are in place before PROCESS_BIND_SUCCESS is sent.
            // setMainProcessMessenger is a blocking call, so by the time it returns the light side
            // already holds this side's Messenger.
            mRemoteMessenger = mConnectAIDL.getConnectProcessMessenger();
            mConnectAIDL.setMainProcessMessenger(mLocalMessenger);
            sendCommand(LightConstants.IPCCommand.PROCESS_BIND_SUCCESS);
            loger.d("main process send 'BIND_SUCCESS' message to light process");
        } catch (RemoteException e) {
            loger.w("main process communicator on binn error :", e);
        }
    }

    @Override
    public void processCommand(LightConstants.IPCCommand command, LightMessage msg) {
        loger.d("main process received command : " + command);
        switch (command) {
            case START_CONNECT:
                mConnectHelper.startConnect();
                break;
            case CONNECT_SUCCESS:
                mConnectHelper.connectSuccess();
                break;
            case CONNECT_CLOSED:
                mConnectHelper.connectClosed();
                break;
            case CONNECT_ERROR_WITH_RECONNECT:
                mConnectHelper.connectErrorWithRecont();
                break;
            case CONNECT_FAIL:
                mConnectHelper.connectFail();
                break;
            case SEND_COMMON_DATA:
                MainProcessMessageHandler.getInstance(mContext).onReceiveMessage(msg);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isConnect() {
        // With no link, the callback is told the link is unbound and the answer is false.
        if (mConnectAIDL == null) {
            mBindStatusCallback.onUnbound();
            return false;
        }
        try {
            return mConnectAIDL.isConnect();
        } catch (RemoteException e) {
            loger.e("request is connect error ", e);
            mBindStatusCallback.onUnbound();
        } catch (Exception e) {
            loger.e("request is connect error ", e);
            mBindStatusCallback.onUnbound();
        }
        return false;
    }

    @Override
    public AbsMessageHandler getMessageHandler() {
        return MainProcessMessageHandler.getInstance(mContext);
    }

    @Override
    public String remoteProcessName() {
        return LightUtils.getConnectProcessName(mContext);
    }
}
