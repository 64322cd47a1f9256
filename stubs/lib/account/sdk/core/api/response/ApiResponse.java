// Stand-in for the sign-in SDK: an answer with its typed data.
package lib.account.sdk.core.api.response;

public class ApiResponse<T> extends BaseApiResponse {
    public T data;
    public String errorMsg;
    public boolean needSecureCaptcha;
}
