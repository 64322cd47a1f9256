/*
 * Receives real-name results as adult and validated flags, or an LGException.
 */
package com.ss.union.login.sdk.callback;

import com.ss.union.login.sdk.LGException;

public interface RealNameCallback {
    void onSuccess(boolean isAdult, boolean validated);

    void onFail(LGException exception);
}
