// Stand-in for the sign-in SDK: base of every answer it hands to a callback.
package lib.account.sdk.core.api.response;

public class BaseApiResponse {
    public boolean success;
    public int errorCode;
}
