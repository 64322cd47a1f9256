// Stand-in for the sign-in SDK: answer to AccountApi.sendCode.
package lib.account.sdk.core.mobile.callback.sms;

import lib.account.sdk.core.api.response.ApiResponse;
import lib.account.sdk.core.api.response.BaseApiResponse;
import lib.account.sdk.core.mobile.data.SendCodeData;

public abstract class SendCodeCallback {
    public abstract void dispatchSuccess(BaseApiResponse response);

    public abstract void dispatchNeedCaptcha(BaseApiResponse response);

    public abstract void onError(ApiResponse<SendCodeData> response, int code);
}
