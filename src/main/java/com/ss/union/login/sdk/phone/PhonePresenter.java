/*
 * Starts an SMS code request for a string of the form "area-number".
 */
package com.ss.union.login.sdk.phone;

public interface PhonePresenter {
    void sendCode(String mobile);
}
