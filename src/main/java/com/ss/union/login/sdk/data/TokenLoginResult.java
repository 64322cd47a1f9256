package com.ss.union.login.sdk.data;

import com.ss.union.login.sdk.model.User;

/**
 * Result of a token login (what 10 success with the user, 11 failure with code and message).
 */
public class TokenLoginResult {
    public User user;
    public String loginType;
    public int code;
    public String message;
    public long detail;
}
