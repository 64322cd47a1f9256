// Stand-in for the ad SDK's download library: receiver of the library's download events.
package d.c.a.b.a.b;

public interface e {
    void onV3Event(d.c.a.b.a.d.b_2 event);

    void onEvent(d.c.a.b.a.d.b_2 event);
}
