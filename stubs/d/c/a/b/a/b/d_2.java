// Stand-in for the ad SDK's download library: asked to free storage space.
package d.c.a.b.a.b;

public interface d_2 {
    void a();
}
