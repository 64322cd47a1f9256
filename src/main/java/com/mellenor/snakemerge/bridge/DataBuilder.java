/*
 * Builds a JSON object for the script side with chained calls; each setter writes one property and
 * returns the same builder, and build serialises what has been added so far.
 */
package com.mellenor.snakemerge.bridge;

import com.google.gson.JsonObject;

/**
 * 拼发给脚本的 JSON，add 修改并返回自身
 */
public class DataBuilder {
    private JsonObject data = new JsonObject();

    public static DataBuilder builder() {
        return new DataBuilder();
    }

    public DataBuilder setCommand(int command) {
        // The command is just the property named "command"; adding a key again replaces its
        // earlier value.
        data.addProperty("command", command);
        return this;
    }

    public DataBuilder add(String key, int value) {
        data.addProperty(key, value);
        return this;
    }

    public DataBuilder add(String key, String value) {
        data.addProperty(key, value);
        return this;
    }

    public DataBuilder add(String key, boolean value) {
        data.addProperty(key, value);
        return this;
    }

    /**
     * build does not reset the object, so calling it twice gives the same text.
     */
    public String build() {
        return data.toString();
    }
}
