/*
 * Reports a real-name check: validated and adult flags, or the failure.
 */
package com.ss.union.login.sdk.listener;

import com.ss.union.login.sdk.LGException;

public interface RealNameAuthListener {
    void onSuccess(boolean validated, boolean adult);

    void onFail(LGException exception);
}
