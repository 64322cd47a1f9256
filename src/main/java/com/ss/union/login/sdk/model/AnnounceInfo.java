/*
 * Holds one server announcement and turns the announce_list array of a response into a list of
 * them.
 */
package com.ss.union.login.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An announcement from the server: a web page shown over the game at the given rate
 * (1 once a day, 2 never again, otherwise every 2 hours).
 */
public class AnnounceInfo implements Serializable {
    /**
     * value is the number the server sends in type; the type field keeps the raw int rather than
     * this enum.
     */
    public enum Type {
        NORMAL(0), UPDATE_VERSION(1);

        public final int value;

        Type(int value) {
            this.value = value;
        }
    }

    public int id;
    public int rate;
    public int type;
    public String title;
    public String url;

    /**
     * Never returns null: null data or a missing or empty array gives an empty list, non-object
     * entries are skipped, and missing fields fall back to 0 or the empty string.
     */
    public static ArrayList<AnnounceInfo> parseAnnounceInfo(JSONObject data) {
        ArrayList<AnnounceInfo> list = new ArrayList<>();
        JSONArray array = data == null ? null : data.optJSONArray("announce_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                AnnounceInfo info = new AnnounceInfo();
                info.id = item.optInt("id");
                info.rate = item.optInt("rate");
                info.type = item.optInt("type");
                info.title = item.optString("title");
                info.url = item.optString("url");
                list.add(info);
            }
        }
        return list;
    }
}
