// Stand-in for the ad SDK's download library: asks the host whether the app is in the background.
package d.c.a.b.a.b;

public interface a_2 {
    boolean isAppInBackground();
}
