// Stand-in for the ad network SDK: called when the user picks install on the exit prompt.
package com.bytedance.sdk.openadsdk.downloadnew.core;

public interface ExitInstallListener {
    void onExitInstall();
}
