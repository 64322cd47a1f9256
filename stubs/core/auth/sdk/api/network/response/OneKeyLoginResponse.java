// Stand-in for the carrier one-key login SDK: the carrier's login answer.
package core.auth.sdk.api.network.response;

public class OneKeyLoginResponse {
    public String token;
    public String netType;
}
