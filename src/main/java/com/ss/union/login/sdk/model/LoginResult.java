package com.ss.union.login.sdk.model;

/**
 * Result of a visitor login (what 10 success, 11 failure).
 */
public class LoginResult {
    public User user;
    public int code;
    public String message;
    public long detail;
}
