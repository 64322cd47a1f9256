package com.ss.union.login.sdk.result;

import com.ss.union.login.sdk.data.LoginTypes;
import com.ss.union.login.sdk.model.User;

/**
 * Result of a third-party (OAuth) or account login (what 10 success, 11 failure).
 */
public class OauthLoginResult {
    public LoginTypes.LoginType loginType;
    public User user;
    public int errorCode;
    public String errorMsg;
}
