package com.jalnelix.android.lib.protocol.thor;

/**
 * Stand-in for the Thor gateway client's failure (outside code, not in the repository): a transport error
 * (code -1), an HTTP error (its status code) or a gateway reply whose status code is not 0.
 */
public class ThorException extends Exception {
    public final int code;

    public ThorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ThorException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    @Override
    public String toString() {
        return "ThorException{code=" + code + ", message=" + getMessage() + "}";
    }
}
