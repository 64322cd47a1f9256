// Stand-in for the carrier one-key login SDK: the lookup of its services. No carrier SDK is on
// this device, so no service is registered and getService answers null; the login pages then
// fall back to the phone page.
package core.auth.sdk.api.onekey.support;

public class ServiceManager {
    public static <T> T getService(Class<T> type) {
        return null;
    }
}
