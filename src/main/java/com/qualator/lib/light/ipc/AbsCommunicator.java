/*
 * Carries commands and messages between this process and a remote service over Android Messengers,
 * leaving binding and command handling to subclasses. Outgoing work runs on one send thread: each
 * call wraps the command and optional message in a Bundle, puts it on a bounded command or data
 * queue, and drains that queue to mRemoteMessenger while isBind is true. A full queue or a send
 * failure calls onUnbound, which drops queued commands and rebinds. Incoming messages arrive on a
 * HandlerThread through mLocalMessenger, mark the link bound, and go in arrival order to
 * processCommand on a separate receive thread. A successful bind flushes any data still queued.
 */
package com.qualator.lib.light.ipc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.LightConstants;
import com.qualator.lib.light.LightException;
import com.qualator.lib.light.ReportManager;
import com.qualator.lib.light.message.AckMessage;
import com.qualator.lib.light.message.CommonMessage;
import com.qualator.lib.light.message.LightMessage;
import com.qualator.lib.light.msghandler.AbsMessageHandler;
import com.qualator.lib.light.utils.LightUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * IPC Communicator
 */
public abstract class AbsCommunicator {
    protected Logger loger = LightUtils.getDefaultLogger();
    /**
     * These are fair, bounded queues: add throws IllegalStateException once IPC_QUEUE_SIZE
     * messages are waiting, and putQueue turns that into IPCQueuePutException. Data messages
     * survive an unbind, but commands are cleared.
     */
    private final BlockingQueue<Message> dataQueue = new ArrayBlockingQueue<>(LightConstants.IPC_QUEUE_SIZE, true);//data queue
    private final BlockingQueue<Message> cmdQueue = new ArrayBlockingQueue<>(LightConstants.IPC_QUEUE_SIZE, true);//command queue
    protected Context mContext = null;
    /**
     * A single thread means processCommand calls never overlap and run in the order the messages
     * arrived; as a daemon, it does not keep the process alive.
     */
    private ExecutorService mIPCReceiveExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "IPCProcessData");
            thread.setDaemon(true);
            return thread;
        }
    });//receive data thread
    /**
     * Every queue add and drain in this class runs on this one thread, so messages go out in the
     * order their send calls were submitted.
     */
    private ExecutorService mIPCSendExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "IPCSendData");
            thread.setDaemon(true);
            return thread;
        }
    });//send data thread
    /**
     * Marked volatile because it is written outside the send thread (the receive handler and bind
     * callback set it) and read on that thread.
     */
    private volatile boolean isBind = false;//true:服务绑定成功，可正常通信.false:服务未绑定，无法与服务进行正常通信
    public abstract boolean isConnect();
    public abstract String remoteProcessName();
    public abstract void bindService();
    protected abstract void processCommand(LightConstants.IPCCommand command, LightMessage msg);
    protected abstract void onBindSuccess();
    protected abstract AbsMessageHandler getMessageHandler();

    protected Messenger mRemoteMessenger = null;//远端服务对应的Messenger
    /**
     * onBindSuccess sets isBind before calling the subclass hook and only then schedules the data
     * flush, so data queued while unbound goes out once the link is up.
     */
    protected BindStatusCallback mBindStatusCallback = new BindStatusCallback(){

        @Override
        public void onBindSuccess() {
            loger.d("ipc bind success :" + LightUtils.getCurProcessName(mContext));
            isBind = true;
            AbsCommunicator.this.onBindSuccess();
            cleanDataQueue();
        }

        // Drops pending commands but keeps queued data for the next bind, reports the unbind with
        // the current isBind value, and asks the subclass to bind again.
        @Override
        public void onUnbound() {
            cmdQueue.clear();
            ReportManager.onUnbind(isBind, LightUtils.getCurProcessName(mContext));
            String process = LightUtils.getCurProcessName(mContext) + "--" + isBind;
            loger.d("ipc unbound : " + process);
            bindService();
        }
    };
    protected Messenger mLocalMessenger;//自身的Messenger，发送给远端

    /**
     * The receive HandlerThread must be started before getLooper is called, because getLooper
     * returns null for a thread that is not alive.
     */
    AbsCommunicator(Context context){

        mContext = context;
        HandlerThread thread = new HandlerThread("IPCReceiveData");//receive data handler thread
        thread.setDaemon(true);
        thread.start();

        mLocalMessenger = new Messenger(new Handler(thread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                final LightConstants.IPCCommand command = LightConstants.IPCCommand.fromValue(bundle.getInt("ipc_command"));
                final LightMessage lightMessage = (LightMessage) bundle.getSerializable("ipc_msg");
                isBind = true;
                mIPCReceiveExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        processCommand(command, lightMessage);
                    }
                });
            }
        });
    }

    /**
     * Returns at once; enqueueing and sending happen later on the send thread. When unbound, the
     * message stays queued and onUnbound starts a rebind, after which a bind success flushes it.
     */
    public void sendData(final LightConstants.IPCCommand type, final LightMessage lightMessage){
        mIPCSendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    putQueue(type, lightMessage);//put data to queue
                    if(isBind){
                        sendDataMessage();
                    }else{
                        loger.e("ipc will unbind when send data type = " + String.valueOf(type));
                        mBindStatusCallback.onUnbound();
                    }
                } catch (LightException.IPCQueuePutException e){
                    loger.e("send data error", e);
                    mBindStatusCallback.onUnbound();
                }
            }
        });
    }

    /**
     * Same flow as sendData but without a payload. A command queued while unbound is dropped by
     * the onUnbound call that follows, because that call clears cmdQueue.
     */
    public void sendCommand(final LightConstants.IPCCommand type){
        mIPCSendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    putQueue(type, null);//put command to queue
                    if(isBind){
                        sendCmdMessage();
                    }else{
                        loger.e("ipc will unbind when send command type = " + String.valueOf(type));
                        mBindStatusCallback.onUnbound();
                    }
                }catch (LightException.IPCQueuePutException e){
                    loger.e("send command error", e);
                    mBindStatusCallback.onUnbound();
                }
            }
        });
    }

    /**
     * Schedules a drain of the data queue on the send thread, behind any send tasks already
     * submitted.
     */
    public void cleanDataQueue(){
        mIPCSendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendDataMessage();
            }
        });
    }

    //put data or command to queue
    private void putQueue(LightConstants.IPCCommand type, LightMessage lightMessage) throws LightException.IPCQueuePutException {

        // Message.obtain takes a pooled instance; only the Bundle set on it carries content.
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putInt("ipc_command", type.getValue());
        if(lightMessage != null){
            bundle.putSerializable("ipc_msg", lightMessage);
        }
        msg.setData(bundle);

        try{
            // The six connection-state types listed here go to cmdQueue, and every other type goes
            // to dataQueue, e.g. CONNECT_SUCCESS is a command while any unlisted type is data.
            switch (type){
                case START_CONNECT:
                case PROCESS_BIND_SUCCESS:
                case CONNECT_SUCCESS:
                case CONNECT_CLOSED:
                case CONNECT_ERROR_WITH_RECONNECT:
                case CONNECT_FAIL:
                    cmdQueue.add(msg);
                    loger.d("put ipc send queue (command:" + type + ")");
                    break;
                default:
                    dataQueue.add(msg);
                    loger.d("put ipc send queue (data:" + type + ")");
                    break;
            }
        }catch (IllegalStateException e){
            loger.e("put ipc queue error");
            throw new LightException.IPCQueuePutException();
        }
    }

    /**
     * Sends from the head and removes a message only after send succeeds, so a failed message
     * stays first. The loop stops at the first failure, after onUnbound has cleared the queue. A
     * null mRemoteMessenger throws NullPointerException, which the generic catch handles like any
     * other failure.
     */
    private void sendCmdMessage() {

        while (!cmdQueue.isEmpty()){
            final Message msg = cmdQueue.peek();
            if(null == msg){
                continue;
            }
            try {
                mRemoteMessenger.send(msg);
                cmdQueue.poll();
                loger.d("ipc send cmd success : cmd = " + LightConstants.IPCCommand.fromValue(msg.getData().getInt("ipc_command")));
            } catch (RemoteException e) {
                loger.e("ipc send cmd remote exception error ", e);
                ReportManager.ipcSendMessageError(mContext, LightUtils.getCurProcessName(mContext), e.toString());
                mBindStatusCallback.onUnbound();
                break;
            } catch (Exception e) {
                loger.e("ipc send cmd error ", e);
                ReportManager.ipcSendMessageError(mContext, LightUtils.getCurProcessName(mContext), e.toString());
                mBindStatusCallback.onUnbound();
                break;
            }
        }
    }

    private void sendDataMessage() {

        // Same head-first draining as sendCmdMessage, except that an oversized message is removed
        // while later ones keep going, and other failures leave the data queue intact for the next
        // flush.
        while (!dataQueue.isEmpty()){
            Message msg = dataQueue.peek();
            if(msg == null){
                continue;
            }

            try{
                mRemoteMessenger.send(msg);
                dataQueue.poll();
                loger.d("ipc send data success  : cmd = " + LightConstants.IPCCommand.fromValue(msg.getData().getInt("ipc_command")));
            }catch (TransactionTooLargeException e){
                loger.e("ipc send data too large error ", e);
                // An oversized message leaves the queue; a common one is answered locally with a
                // failure ack for its own packet number, so the sender does not keep waiting.
                dataQueue.poll();
                LightMessage failedMessage = (LightMessage) msg.getData().getSerializable("ipc_msg");
                if(failedMessage != null && failedMessage.getMessageType() == LightMessage.MessageType.TYPE_COMMON){
                    getMessageHandler().onReceiveMessage(new AckMessage(((CommonMessage) failedMessage).getPacketNum(), LightConstants.SEND_DATA_TOO_LARGE_CODE));
                }
            }catch (RemoteException e) {
                loger.e("ipc send data remote exception error ", e);
                ReportManager.ipcSendMessageError(mContext, LightUtils.getCurProcessName(mContext), e.toString());
                mBindStatusCallback.onUnbound();
                break;
            } catch (Exception e) {
                loger.e("ipc send data error ", e);
                ReportManager.ipcSendMessageError(mContext, LightUtils.getCurProcessName(mContext), e.toString());
                mBindStatusCallback.onUnbound();
                break;
            }
        }
    }

    /**
     * Implemented by mBindStatusCallback; within this class only onUnbound is called, from send
     * failures, full queues and sends attempted while unbound.
     */
    protected interface BindStatusCallback{
        public void onBindSuccess();
        public void onUnbound();
    }
}
