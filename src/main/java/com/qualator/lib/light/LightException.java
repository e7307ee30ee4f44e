/*
 * Defines the library's checked exception and a set of subclasses, each with a fixed message.
 * Callers can catch one specific condition or every library failure through the base type.
 */
package com.qualator.lib.light;

/**
 * <p>
 * Title:LightException.java
 */
public class LightException extends Exception {
    /**
     * Each class declares its own serialVersionUID, as serializable Exception subclasses should,
     * so the serialized form stays stable.
     */
    private static final long serialVersionUID = 1844674365368214457L;

    /**
     * The three constructors pass a cause, a message, or both straight to Exception.
     */
    public LightException(Throwable throwable) {
        super(throwable);
    }

    public LightException(String message) {
        super(message);
    }

    public LightException(String message, Throwable throwable) {
        super(message, throwable);
    }

    /**
     * Each nested subclass takes no arguments and sets only a fixed message, so none of them
     * carries a cause or extra detail.
     */
    public static class MultipleRequestConnectException extends LightException {
        private static final long serialVersionUID = 2246122121620261800L;

        public MultipleRequestConnectException() {
            super("Multiple request connect");
        }
    }

    public static class AlreadyConnectedException extends LightException {
        private static final long serialVersionUID = 5011416918049135231L;

        public AlreadyConnectedException() {
            super("Client is already connected");
        }
    }

    public static class NotConnectedException extends LightException {
        private static final long serialVersionUID = 9197980400776001173L;

        public NotConnectedException() {
            super("Client is not, or no longer, connected");
        }
    }

    /**
     * Its message says reconnecting stops, so it marks a terminal condition rather than a
     * retryable one.
     */
    public static class NoServerAddressException extends LightException {
        private static final long serialVersionUID = 3216216839100019279L;

        public NoServerAddressException() {
            super("No service address can be use, stop reconnect");
        }
    }

    public static class IPCQueuePutException extends LightException {
        private static final long serialVersionUID = 1686944201672697996L;

        public IPCQueuePutException() {
            super("ipc queue put element error");
        }
    }

    public static class SendDataTooLargeException extends LightException {
        private static final long serialVersionUID = 4938438024211101686L;

        public SendDataTooLargeException() {
            super("send data too large error");

        }

    }

    public static class TLSSocketException extends LightException {
        private static final long serialVersionUID = 635888053129791823L;

        public TLSSocketException() {
            super("create tls socket error");

        }

    }
}
