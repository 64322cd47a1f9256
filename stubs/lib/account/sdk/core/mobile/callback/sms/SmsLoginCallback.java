// Stand-in for the sign-in SDK: answer to AccountApi.smsLogin.
package lib.account.sdk.core.mobile.callback.sms;

import lib.account.sdk.core.api.response.ApiResponse;
import lib.account.sdk.core.api.response.BaseApiResponse;
import lib.account.sdk.core.mobile.data.SmsLoginData;

public abstract class SmsLoginCallback {
    public abstract void dispatchSuccess(BaseApiResponse response);

    public abstract void onError(ApiResponse<SmsLoginData> response, int code);
}
