/*
 * Base of all messages the handlers pass around. Subclasses supply the type, and this class holds
 * a timeout, an optional send callback and an id taken from the creation time. It is Serializable
 * because messages are handed to the IPC communicators.
 */
package com.qualator.lib.light.message;

import com.qualator.lib.light.ISendMessageCallback;
import com.qualator.lib.light.LightConstants;

import java.io.Serializable;

public abstract class LightMessage implements Serializable {

    public enum MessageType {

        TYPE_COMMON,
        TYPE_BIND,
        TYPE_UNBIND,
        TYPE_COMMON_ACK,
        TYPE_BIND_ACK,
        TYPE_UNBIND_ACK,

    }

    public abstract MessageType getMessageType();

    private static final long serialVersionUID = 1553951630781783245L;
    /**
     * The id is the creation time in milliseconds, so two messages of the same type built in the
     * same millisecond compare equal.
     */
    private final long messageID = System.currentTimeMillis();

    /**
     * 消息发送是否成功的默认超时时间
     * 默认为10秒
     */
    private long timeout = LightConstants.DEFAULT_TIME_OUT;
    /**
     * Not transient, so serializing a message needs the callback object, when set, to be
     * serializable too.
     */
    private ISendMessageCallback callback;

    public long getMessageID() {
        return messageID;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public ISendMessageCallback getLightMessageCallback() {
        return callback;
    }

    public void setLightCallback(ISendMessageCallback callback) {
        this.callback = callback;
    }

	/*-----------------------------------以下是父类公共方法------------------------------------*/

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LightMessage)) {
            return false;
        }
        LightMessage other = (LightMessage) o;
        // Two messages are equal only when both the type and the id match.
        return getMessageType() == other.getMessageType() && messageID == other.messageID;
    }

    @Override
    public int hashCode() {
        // Hashes on the id alone; this stays consistent with equals, since equal messages share
        // the id.
        return Long.toString(messageID).hashCode();
    }

    @Override
    public String toString() {
        return getMessageType() + "  timeout:" + timeout ;
    }


}
