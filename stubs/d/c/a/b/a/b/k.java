// Stand-in for the ad SDK's download library: result of a network request made by the host.
package d.c.a.b.a.b;

public interface k {
    void a(String response);

    void a(Throwable error);
}
