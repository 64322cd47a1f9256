// Stand-in for the ad SDK's download library: one download event.
package d.c.a.b.a.d;

import org.json.JSONObject;

public class b_2 {
    private final String label;
    private final long extValue;
    private final long id;
    private final String source;
    private final JSONObject extra;

    public b_2(String label, long extValue, long id, String source, JSONObject extra) {
        this.label = label;
        this.extValue = extValue;
        this.id = id;
        this.source = source;
        this.extra = extra;
    }

    /** Download id. */
    public long a() {
        return id;
    }

    /** Values, with an "extra" object. */
    public JSONObject b() {
        return extra;
    }

    /** The value set on the download model. */
    public long c() {
        return extValue;
    }

    /** Label, e.g. "click_start". */
    public String d() {
        return label;
    }

    /** Where the event came from. */
    public String e() {
        return source;
    }

    @Override
    public String toString() {
        return "DownloadEvent{label=" + label + ", id=" + id + ", source=" + source + ", extra=" + extra + "}";
    }
}
