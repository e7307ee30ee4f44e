package com.qualator.lib.light.message;

public class BindMessage extends LightMessage {

    private String mUserId;
    private String mToken;

    public BindMessage(String userID, String mToken) {
        this.mUserId = userID;
        this.mToken = mToken;
    }


    public String getUserID() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }


    @Override
    public MessageType getMessageType() {
        return MessageType.TYPE_BIND;
    }

}
