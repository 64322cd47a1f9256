/*
 * Carries a numeric code and a message. The message also goes to the Exception superclass, so
 * getMessage returns the same text as getError_msg.
 */
package com.ss.union.login.sdk;

/**
 * Error handed to the game's callbacks: an error code and its message.
 */
public class LGException extends Exception {
    private final int error_code;
    private final String error_msg;

    public LGException(int error_code, String error_msg) {
        super(error_msg);
        this.error_code = error_code;
        this.error_msg = error_msg;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    @Override
    public String toString() {
        return "LGException{error_code=" + error_code + ", error_msg='" + error_msg + "'}";
    }
}
