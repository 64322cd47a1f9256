// Stand-in for the carrier one-key login SDK: the service the carrier's SDK registers.
package core.auth.sdk.api.onekey.service;

import core.auth.sdk.api.onekey.OneKeyLoginCallback;
import core.auth.sdk.api.onekey.support.PhoneInfoCallback;

public interface OneKeyLoginService {
    void getPhoneInfo(PhoneInfoCallback callback);

    void login(OneKeyLoginCallback callback);

    void cancel();
}
