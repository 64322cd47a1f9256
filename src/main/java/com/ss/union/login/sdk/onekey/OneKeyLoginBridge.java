/*
 * View contract that is handed its OneKeyLogin presenter through the inherited Presenter
 * interface.
 */
package com.ss.union.login.sdk.onekey;

import com.ss.union.login.sdk.mvp.Presenter;

public interface OneKeyLoginBridge extends Presenter<OneKeyLogin> {
}
