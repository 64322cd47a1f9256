package com.ss.union.login.sdk.result;

import com.ss.union.login.sdk.model.User;

/**
 * A visitor account made for an account-SDK login, still to be passed on to login or bind.
 */
public class VisitorLogin {
    public String authData;
    public User user;
}
