/*
 * Single-method callback for the install prompt shown at exit.
 */
package com.ss.union.sdk.ad.callback;

/**
 * 退出时安装提示的回调
 */
public interface ExitInstallCallback {
    void onExitInstall();
}
