// Stand-in for the ad SDK's download library: ad information handed back in click callbacks.
package d.c.a.b.a.c;

public class a_2 {
}
