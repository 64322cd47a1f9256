// Stand-in for the carrier one-key login SDK: an error of the carrier query or login.
package core.auth.sdk.api.onekey.support;

public class OneKeyError {
    public String errorCode;
    public String errorMsg;

    public OneKeyError(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
