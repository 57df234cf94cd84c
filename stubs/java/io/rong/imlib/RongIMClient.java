/*
 * Plain stand-in for the RongCloud IM SDK's client types: the connect callback and the error
 * codes it reports. The real chat service is not available to this app.
 */
package io.rong.imlib;

public class RongIMClient {

    private RongIMClient() {
    }

    /** Answers a connect request. */
    public abstract static class ConnectCallback {

        /** The token is missing or not accepted; a new one has to be fetched. */
        public abstract void onTokenIncorrect();

        /** Connected as the given user. */
        public abstract void onSuccess(String userid);

        /** The connection failed for another reason. */
        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        /** A failure with no more specific code. */
        UNKNOWN(-1),
        /** No network connection could be made. */
        NETWORK_UNAVAILABLE(30001),
        /** The token is no longer valid and should be discarded. */
        TOKEN_INVALID(31004);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
