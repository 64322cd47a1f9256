/*
 * Mutable pair of a string key and a value of any type.
 */
package com.talvavia.ad.config;

public class KeyValue<T> {

    public String key;
    public T value;

    public KeyValue(String key, T value) {
        this.key = key;
        this.value = value;
    }
}
