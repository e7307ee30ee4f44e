package com.jalnelix.android.lib.protocol.thor;

/**
 * Stand-in for the Thor gateway client's status (outside code, not in the repository): the status part of a
 * gateway reply, handed to {@link ThorCallback#onSuccess}.
 */
public class ThorStatus {
    public final int code;
    public final String message;

    public ThorStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ThorStatus{code=" + code + ", message=" + message + "}";
    }
}
