package com.ss.union.login.sdk.data;

/**
 * Login types; each value is the login_type the server uses and the label events carry.
 */
public class LoginTypes {
    public enum LoginType {
        LOGIN_TYPE_GUEST("GUEST"),
        LOGIN_TYPE_TT("TOUTIAO_AUTH"),
        LOGIN_TYPE_DY("DOUYIN_AUTH"),
        LOGIN_TYPE_PHONE("MOBILE"),
        LOGIN_TYPE_CLOUD_PHONE("APP_CLOUD_MOBILE");

        private final String value;

        LoginType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
