/*
 * Enumerates the two fixed failure codes and messages of an account switch; each constant stores
 * its code and text once, and the getters read them back.
 */
package com.ss.union.login.sdk.result;

/**
 * Fixed failures of switching account.
 */
public enum LGAccountSwitchResult {
    UN_LOGIN(-4001, "当前未登录，无法切换账号"),
    CANCEL_SWITCH(-1004, "用户取消切换账号");

    private final int error_code;
    private final String error_msg;

    LGAccountSwitchResult(int error_code, String error_msg) {
        this.error_code = error_code;
        this.error_msg = error_msg;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }
}
