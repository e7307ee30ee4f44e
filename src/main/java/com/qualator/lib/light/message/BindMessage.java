/*
 * A bind request carrying a user id and a token. Its type is always TYPE_BIND, which the handlers
 * route to their bind senders.
 */
package com.qualator.lib.light.message;

public class BindMessage extends LightMessage {

    private String mUserId;
    private String mToken;

    public BindMessage(String userID, String token) {
        this.mUserId = userID;
        this.mToken = token;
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
