// Stand-in for the ad SDK's download library: a download model (what to fetch and how to name it).
package d.c.a.b.a.c;

public abstract class c_2 {
    public long id;
    public String url;
    public String packageName;
    public String name;
    public String extra;
    public long extValue;

    /** The download URL. */
    public String i() {
        return url;
    }
}
