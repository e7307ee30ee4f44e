/*
 * A message with no payload whose only data is the type given at construction; here it is used for
 * unbind requests.
 */
package com.qualator.lib.light.message;

public class CommandMessage extends LightMessage {

    private MessageType mMessageType;

    public CommandMessage(MessageType type) {
        this.mMessageType = type;
    }

    @Override
    public MessageType getMessageType() {
        return mMessageType;
    }
}
