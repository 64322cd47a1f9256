/*
 * Receives a switch result: the new User, or an LGException with code and message.
 */
package com.ss.union.login.sdk.callback;

import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.model.User;

public interface LGSwitchAccountCallback {
    void onSuccess(User user);

    void onFail(LGException exception);
}
