package com.ss.union.login.sdk.model;

/**
 * The last account saved on this device, used to log in again with its token.
 */
public class LoginCache {
    public User user;
    public boolean canAutoLogin;

    public LoginCache(User user, boolean canAutoLogin) {
        this.user = user;
        this.canAutoLogin = canAutoLogin;
    }
}
