// Stand-in for the ad SDK's download library: result of a permission request.
package d.c.a.b.a.b;

public interface l {
    void onGranted();

    void onDenied(String permission);
}
