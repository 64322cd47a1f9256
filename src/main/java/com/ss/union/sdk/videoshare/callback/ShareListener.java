/*
 * Callback for the share outcome, where success and failure each carry a ScreenRecordErrors value.
 */
package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.error.ScreenRecordErrors;

public interface ShareListener {
    /**
     * 失败的回调
     */
    void onFail(ScreenRecordErrors result);

    /**
     * 成功的回调
     */
    void onSuc(ScreenRecordErrors result);
}
