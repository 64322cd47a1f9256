// Stand-in for the ad SDK's download library: listener a host binds to a download.
package d.c.a.b.a.c;

public interface d_2 {
}
