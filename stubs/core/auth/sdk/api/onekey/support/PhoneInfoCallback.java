// Stand-in for the carrier one-key login SDK: answer to the phone query; the Bundle holds
// "security_phone" (masked number) and "net_type".
package core.auth.sdk.api.onekey.support;

import android.os.Bundle;

public interface PhoneInfoCallback {
    void onSuccess(Bundle data);

    void onError(OneKeyError error);
}
