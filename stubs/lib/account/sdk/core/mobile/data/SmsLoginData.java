// Stand-in for the sign-in SDK: data of an SMS-code login answer.
package lib.account.sdk.core.mobile.data;

public class SmsLoginData {
    public String mobile;
}
