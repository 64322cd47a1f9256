// Stand-in for the ad SDK's download library: item information handed back in click callbacks.
package d.c.a.b.a.c;

public class b_2 {
}
