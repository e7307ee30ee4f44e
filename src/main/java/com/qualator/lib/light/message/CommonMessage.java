/*
 * A business data message with a packet number, a byte payload, a group id and a send mode.
 * Outgoing messages come from DefultBuilder or JsonBuilder, which number them from a shared
 * counter. Incoming ones come from ReceiveBuilder, which keeps the server's packet number.
 * Handlers use the packet number as the key that matches an ack to its message.
 */
package com.qualator.lib.light.message;

import com.qualator.lib.light.ISendMessageCallback;
import com.qualator.lib.light.utils.LightUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonMessage extends LightMessage {

    /**
     * Static, so packet numbers are unique only within a process. The first message built gets 2,
     * because incrementAndGet runs before the value is used.
     */
    static protected AtomicInteger mSequenceGenerator = new AtomicInteger(1);

    /**
     * Handlers treat NO_CACHE as needing an ack timeout and an entry in the wait-ack map. Any
     * other mode is kept for resending on reconnect.
     */
    public static enum MessageSendMode {
        NO_CACHE, MEMORY_CACHE, DATABASE_CACHE,
    }

    /**
     * Public and non-final, so it can be changed outside the builders.
     */
    public int mPacketNum;
    private byte[] mContent;
    private String mToUserId;
    private int mGroupId;

    /**
     * Defaults to NO_CACHE, so a message built without setSendMode gets timeout monitoring.
     */
    private MessageSendMode sendMode = MessageSendMode.NO_CACHE;

    public CommonMessage() {
        // Each outgoing message draws a fresh number; for example, two builders in a row get 2 and
        // then 3.
        mPacketNum = mSequenceGenerator.incrementAndGet();
    }

    /**
     * Private, so only ReceiveBuilder can set a number that does not come from the counter.
     */
    private CommonMessage(int packetNum) {
        this.mPacketNum = packetNum;
    }

    public int getPacketNum() {
        return mPacketNum;
    }

    public byte[] getByteContent() {
        return mContent;
    }

    public String getStringContent() {
        // Decodes with the platform default charset; throws NullPointerException if no content was
        // set.
        return new String(mContent);
    }

    public JSONObject getJsonContent() throws JSONException {
        // Throws JSONException when the content is not the text of a JSON object.
        return new JSONObject(getStringContent());
    }

    public String getToUserId() {
        return mToUserId;
    }

    public int getGroupId() {
        return mGroupId;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.TYPE_COMMON;
    }

    public MessageSendMode getSendMode() {
        return sendMode;
    }

    /**
     * Private, so the builder's setSendMode is the only way to change the mode.
     */
    private void setSendMode(MessageSendMode sendMode) {
        this.sendMode = sendMode;
    }

    @Override
    public String toString() {
        return super.toString() +" sendMode:"+sendMode+" packetNum:"+mPacketNum +" groupid:"+mGroupId;
    }

    public static class DefultBuilder {

        private CommonMessage mCommonMessage;

        /**
         * The message is built right away, so each setter changes it in place and build returns
         * that same instance every time.
         */
        public DefultBuilder(int groupId) {
            mCommonMessage = new CommonMessage();

            mCommonMessage.mGroupId = groupId;
        }

        public DefultBuilder setContent(byte[] content) {
            mCommonMessage.mContent = content;
            return this;
        }

        public DefultBuilder setTimeout(long timeout) {
            mCommonMessage.setTimeout(timeout);
            return this;
        }

        public DefultBuilder setSendMode(MessageSendMode sendMode) {
            mCommonMessage.setSendMode(sendMode);
            return this;
        }

        public DefultBuilder setCallback(ISendMessageCallback callback) {
            mCommonMessage.setLightCallback(callback);
            return this;
        }

        public CommonMessage build() {
            return mCommonMessage;
        }

    }

    /**
     * The content comes from the parameter map, which LightUtils turns into JSON text at build
     * time. Any setContent call made before build is overwritten.
     */
    public static class JsonBuilder extends DefultBuilder {
        private Map<String, Object> mParams;

        public JsonBuilder(int groupId) {
            super(groupId);

            mParams = new HashMap<String, Object>();
        }

        public void addParam(String key, Object value) {
            // A later value for the same key replaces the earlier one.
            if (mParams.containsKey(key)) {
                mParams.remove(key);
            }
            mParams.put(key, value);
        }

        public void setParams(Map<String, Object> params) {
            // Keeps the reference to the passed map, so later changes to it are seen at build
            // time.
            this.mParams = params;
        }

        public void removeParam(String key) {
            if (mParams.containsKey(key)) {
                mParams.remove(key);
            }
        }

        @Override
        public CommonMessage build() {
            // getBytes encodes with the platform default charset.
            setContent(mapToByteArray(mParams));
            return super.build();
        }

        private byte[] mapToByteArray(Map params) {
            return LightUtils.getAttributesOfJsonStr(params).getBytes();
        }
    }

    // 该实体 接收到服务器下行数据时构造实体使用
    public static class ReceiveBuilder {
        private CommonMessage mCommonMessage;

        /**
         * Number, recipient, group and content come from the server data. The send mode stays
         * NO_CACHE and no callback is set.
         */
        public ReceiveBuilder(int packetNum, String toUserId, int groupId, byte[] content) {
            mCommonMessage = new CommonMessage(packetNum);

            mCommonMessage.mToUserId = toUserId;
            mCommonMessage.mGroupId = groupId;
            mCommonMessage.mContent = content;
        }

        public CommonMessage build() {
            return mCommonMessage;
        }

    }

}
