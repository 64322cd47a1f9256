// Stand-in for the ad SDK's download library: switch set when the ad SDK takes part in downloads.
package d.c.a.b.a.b;

public interface j {
    boolean a();
}
