/*
 * Acts as the process-wide entry point of the light connection, a lazily created singleton. Once
 * initialized in the main process, it starts LightService, binds the main-process communicator and
 * hands outgoing messages to the main-process message handler. Send, bind and status methods
 * return early while the communicator is null, so init must run first, and in the main process.
 * Connection events fan out to the registered ILightConnectListener objects. Each incoming
 * CommonMessage goes either to the listener registered for its group id or to a package-local
 * broadcast, and setDebug and its shortcuts persist the chosen server settings in preferences.
 */
package com.qualator.lib.light;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.ipc.AbsCommunicator;
import com.qualator.lib.light.ipc.LightService;
import com.qualator.lib.light.ipc.MainProcessCommunicator;
import com.qualator.lib.light.message.BindMessage;
import com.qualator.lib.light.message.CommandMessage;
import com.qualator.lib.light.message.CommonMessage;
import com.qualator.lib.light.message.LightMessage;
import com.qualator.lib.light.msghandler.AbsMessageHandler;
import com.qualator.lib.light.msghandler.MainProcessMessageHandler;
import com.qualator.lib.light.utils.LightUtils;
import com.qualator.lib.light.utils.ProcessUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * Title:LightHelper.java
 *
 * @description Light操作类
 */
public class LightHelper {
    /**
     * Lazily created by getInstance and stays null until the first call.
     */
    private static LightHelper mConnectHelper = null;

    /**
     * Copy-on-write, so the notify loops iterate a snapshot even if listeners are added or removed
     * during a callback.
     */
    private CopyOnWriteArrayList<ILightConnectListener> mConnectListeners;

    /**
     * Holds at most one listener per group id. The concurrent map lets registration and dispatch
     * happen on different threads.
     */
    private Map<Integer, IDataNotifyListener> mDataNotifyMap;

    protected Logger loger = LightUtils.getDefaultLogger();

    private AbsCommunicator mCommunicator;
    private AbsMessageHandler mMessageHandler;

    private Context mContext = null;

    private LightHelper() {
        mDataNotifyMap = new ConcurrentHashMap<Integer, IDataNotifyListener>();
        mConnectListeners = new CopyOnWriteArrayList<ILightConnectListener>();
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized LightHelper getInstance() {
        if (mConnectHelper == null) {
            mConnectHelper = new LightHelper();
        }

        return mConnectHelper;
    }

    public void init(Context context) {
        if (context == null) {
            loger.e("context is null when init connect helper ");
            return;
        }

        loger.d("connect helper init ");

        // Stored before the process check, so other processes still have a context for dataNotify
        // and setDebug even though they never get a communicator.
        mContext = context;

        // In any other process mCommunicator and mMessageHandler stay null, so every send method
        // logs and returns, and isConnect reports false.
        if (!ProcessUtils.isMainProcess(mContext)) {
            loger.d("only main process can init connect helper");
            return;
        }

        mCommunicator = MainProcessCommunicator.getInstance(mContext);
        mMessageHandler = MainProcessMessageHandler.getInstance(mContext);
        // Runs after both singletons are assigned, because bindSerivce returns early while
        // mCommunicator is null.
        LightUtils.startService(mContext, new Intent(mContext, LightService.class));
        bindSerivce();
    }

    /**
     * Does nothing while mCommunicator is null, that is before init in the main process.
     */
    private void bindSerivce() {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when bindSerivce");
            return;
        }

        mCommunicator.bindService();

        loger.d("connect helper bind service");
    }

    /**
     * 发送自定义的数据
     *
     * @param groupId
     * @param data
     */
    public void sendData(int groupId, byte[] data) {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when sendData");
            return;
        }

        // Builds a CommonMessage for the group with data as its content, then passes it through
        // sendCommonMessage, which checks the communicator again.
        CommonMessage.DefultBuilder builder = new CommonMessage.DefultBuilder(groupId);
        builder.setContent(data);
        CommonMessage msg = builder.build();

        sendCommonMessage(msg);
    }

    public void sendCommonMessage(CommonMessage message) {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when sendData");
            return;
        }

        sendMessage(message);
    }

    /**
     * 绑定用户
     *
     * @param userId
     * @param token
     * @param listener
     */
    public void bindUser(String userId, String token, ISendMessageCallback listener) {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when bindUser");
            return;
        }

        LightMessage message = new BindMessage(userId, token);
        // The result is reported through the callback attached to the message, not through a
        // return value.
        message.setLightCallback(listener);

        sendMessage(message);
    }

    /**
     * 解绑用户
     *
     * @param listener
     */
    public void unbindUser(ISendMessageCallback listener) {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when bindUser");
            return;
        }

        // Unbinding is a bare command of type TYPE_UNBIND with no user id or token.
        LightMessage message = new CommandMessage(LightMessage.MessageType.TYPE_UNBIND);
        message.setLightCallback(listener);

        sendMessage(message);
    }

    /**
     * Checks mCommunicator but then calls mMessageHandler. Init assigns both together, so a
     * non-null communicator implies a handler.
     */
    private void sendMessage(LightMessage message) {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when bindUser");
            return;
        }
        mMessageHandler.onSendMessage(message);
    }

    /**
     * 检测是否已经连接上服务端
     *
     * @return
     */
    public boolean isConnect() {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when isConnect");
            return false;
        }

        // Returns the communicator's own connection state. Before init it answers false.
        return mCommunicator.isConnect();
    }

    /**
     * 跟连接相关的监听器
     *
     * @param listener
     */
    public void addConnectListener(ILightConnectListener listener) {
        // Skips a listener that is already present, so each one is notified once per event.
        if (mConnectListeners.contains(listener)) {
            return;
        }

        mConnectListeners.add(listener);
    }

    public void removeConnectListener(ILightConnectListener listener) {
        if (mConnectListeners.contains(listener)) {
            mConnectListeners.remove(listener);
        }
    }

    public void startConnect() {
        // mConnectListeners is created in the constructor and never reassigned, so it is never
        // null here.
        if (mConnectListeners.isEmpty()) {
            return;
        }

        for (ILightConnectListener listener : mConnectListeners) {
            listener.startConnect();
        }
    }

    public void connectSuccess() {
        if (mConnectListeners == null || mConnectListeners.isEmpty()) {
            return;
        }

        for (ILightConnectListener listener : mConnectListeners) {
            listener.connectSuccess();
        }
    }

    public void connectClosed() {
        if (mConnectListeners == null || mConnectListeners.isEmpty()) {
            return;
        }

        for (ILightConnectListener listener : mConnectListeners) {
            listener.connectClosed();
        }
    }

    public void connectErrorWithRecont() {
        if (mConnectListeners == null || mConnectListeners.isEmpty()) {
            return;
        }

        for (ILightConnectListener listener : mConnectListeners) {
            listener.connectErrorWithRecont();
        }
    }

    public void connectFail() {
        if (mConnectListeners == null || mConnectListeners.isEmpty()) {
            return;
        }

        for (ILightConnectListener listener : mConnectListeners) {
            listener.connectFail();
        }
    }

    /**
     * 跟数据广播相关，目的是为了抽离LightMessage，对于用户来说只是关注一条数据而已
     *
     * @param groupId
     * @param listener
     */
    public void addDataNotify(int groupId, IDataNotifyListener listener) {
        if (listener == null) {
            return;
        }

        // A second registration for the same group id replaces the first, so only the latest
        // listener receives that group.
        if (mDataNotifyMap.containsKey(groupId)) {
            mDataNotifyMap.remove(groupId);
        }

        mDataNotifyMap.put(groupId, listener);
    }

    public void removeDataNotify(int groupId) {
        if (mDataNotifyMap.containsKey(groupId)) {
            mDataNotifyMap.remove(groupId);
        }
    }

    public void dataNotify(CommonMessage msg) {
        // A group with a registered listener gets the message directly. Any other group falls
        // through to the broadcast below, which needs mContext from init.
        if (mDataNotifyMap.containsKey(msg.getGroupId())) {
            mDataNotifyMap.get(msg.getGroupId()).dataNotify(msg);

            loger.d("light dataNotify callback " + msg.toString());
        } else {
            // The action is the package name plus .light.notify; for example, package a.b gives
            // a.b.light.notify. setPackage keeps the broadcast inside this app, and receivers read
            // the message under the key message.
            Intent intent = new Intent(getDataNotifyBroadcastAction(mContext));
            intent.setPackage(mContext.getPackageName());
            Bundle bundle = new Bundle();
            bundle.putSerializable(getDataNotifyBroadcastMessageKey(), msg);
            intent.putExtras(bundle);

            mContext.sendBroadcast(intent);

            loger.d("light dataNotify braodcast " + msg.toString());
        }
    }

    public static String getDataNotifyBroadcastAction(Context context) {
        return context.getPackageName() + ".light.notify";
    }

    public static String getDataNotifyBroadcastMessageKey() {
        return "message";
    }

    public void setOnline() {
        // Stores debug as false and leaves the address and port keys as they were, since setDebug
        // writes them only in debug mode.
        setDebug(false, "", 0);
    }

    public void setDebug() {
        setDebug(true, LightConstants.DEBUG_ADDRESS, LightConstants.DEBUG_PROT);
    }

    public void setSandbox() {
        setDebug(true, LightConstants.SANDBOX_ADDRESS, LightConstants.SANDBOX_PROT);
    }

    /**
     * Uses mContext, so it relies on init having run first. Outside the main process it writes
     * nothing.
     */
    public void setDebug(boolean isDebug, String address, int port) {
        if (!ProcessUtils.isMainProcess(mContext)) {
            loger.d("only main process can set debug address");
            return;
        }

        loger.i("connect set address : isDebug = " + isDebug + " , " + address + " , " + port);

        LightUtils.getPreferenceEntry(mContext).putBoolean(LightConstants.SP_KEY_DEBUG, isDebug);

        // Only a debug request with a non-empty address stores the address and port, so
        // setDebug(true, "", 0) updates the flag alone.
        if (isDebug && !TextUtils.isEmpty(address)) {// debug
            LightUtils.getPreferenceEntry(mContext).putString(LightConstants.SP_KEY_ADDRESS, address);
            LightUtils.getPreferenceEntry(mContext).putInt(LightConstants.SP_KEY_PROT, port);
        }
    }
}
