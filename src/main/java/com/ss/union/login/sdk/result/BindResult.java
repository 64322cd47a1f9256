package com.ss.union.login.sdk.result;

import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.model.User;

/**
 * Result of binding the guest account to another login type.
 */
public class BindResult {
    public LoginTypes.LoginType loginType;
    public User user;
    public int errorCode;
    public String errorMsg;
}
