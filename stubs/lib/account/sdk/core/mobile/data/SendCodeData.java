// Stand-in for the sign-in SDK: data of a send-SMS-code answer.
package lib.account.sdk.core.mobile.data;

import org.json.JSONObject;

public class SendCodeData {
    /** Seconds until another code may be sent. */
    public int retryTime;
    /** Code type to send again with once a captcha is passed. */
    public int failCode;
    public int errorCode;
    public String errorMsg;
    /** Extra fields of the answer, e.g. "logid". */
    public JSONObject extra;
}
