// Stand-in for the carrier one-key login SDK: answer to the login, bound to the activity that
// asked.
package core.auth.sdk.api.onekey;

import android.app.Activity;

import core.auth.sdk.api.network.response.OneKeyLoginResponse;
import core.auth.sdk.api.onekey.support.OneKeyError;

public abstract class OneKeyLoginCallback {
    protected final Activity activity;

    public OneKeyLoginCallback(Activity activity) {
        this.activity = activity;
    }

    public abstract void onError(OneKeyError error);

    public abstract void onSuccess(OneKeyLoginResponse response);
}
