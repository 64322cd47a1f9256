/*
 * Holds a server error code and message plus a log id, with several getter aliases that all return
 * the same two fields.
 */
package com.ss.union.gamecommon.network;

/**
 * SDK接口错误：服务端error_code/error_msg，以及响应头中的logid。
 */
public class ApiError {
    /**
     * 0 when built with the no-argument or the message-only constructor.
     */
    private int code;
    private String message;
    private String logId;

    public ApiError() {
    }

    public ApiError(String message) {
        this.message = message;
    }

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getLogId() {
        return logId;
    }

    public int getCode() {
        return code;
    }

    /**
     * Same value as getCode; in the same way, getMessage, getMsg, getErrorMsg and getErrorMessage
     * all return message.
     */
    public int getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMsg() {
        return message;
    }

    public String getErrorMsg() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ApiError{code=" + code + ", message=" + message + ", logId=" + logId + "}";
    }
}
