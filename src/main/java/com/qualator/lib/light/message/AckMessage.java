/*
 * An acknowledgement with a result code. It is tied either to the packet number of a sent common
 * message or to a bind or unbind type.
 */
package com.qualator.lib.light.message;

public class AckMessage extends LightMessage {

    private int mSendPacketNum;
    private int mCode;
    private MessageType mMessageType;

    /**
     * Used for common-data acks. The type is fixed to TYPE_COMMON_ACK, so handlers match it
     * against the wait-ack map by packet number.
     */
    public AckMessage(int sendPacketNum, int code) {
        this.mSendPacketNum = sendPacketNum;
        this.mCode = code;
        this.mMessageType = MessageType.TYPE_COMMON_ACK;
    }

    /**
     * Used for bind and unbind acks; the packet number stays 0.
     */
    public AckMessage(MessageType type, int code) {
        this.mMessageType = type;
        this.mCode = code;
    }

    public int getSendPacketNum() {
        return mSendPacketNum;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public MessageType getMessageType() {
        return mMessageType;
    }

    @Override
    public String toString() {
        return super.toString() + " sendPacketNum:" + mSendPacketNum + " code:" + mCode;
    }
}
