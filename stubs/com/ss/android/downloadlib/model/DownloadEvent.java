// Stand-in for the ad SDK's download library: one download event.
package com.ss.android.downloadlib.model;

import org.json.JSONObject;

public class DownloadEvent {
    private final String label;
    private final long extValue;
    private final long id;
    private final String source;
    private final JSONObject extra;

    public DownloadEvent(String label, long extValue, long id, String source, JSONObject extra) {
        this.label = label;
        this.extValue = extValue;
        this.id = id;
        this.source = source;
        this.extra = extra;
    }

    public long getId() {
        return id;
    }

    /** Values, with an "extra" object. */
    public JSONObject getValues() {
        return extra;
    }

    public long getExtValue() {
        return extValue;
    }

    /** Label, e.g. "click_start". */
    public String getLabel() {
        return label;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        return "DownloadEvent{label=" + label + ", id=" + id + ", source=" + source + ", extra=" + extra + "}";
    }
}
