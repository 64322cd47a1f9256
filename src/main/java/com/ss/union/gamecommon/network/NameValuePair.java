/*
 * An immutable name/value pair whose name must not be null and whose value may be null. It is used
 * to collect form parameters. Equality and hashing both use the name and the value, so two pairs
 * are equal only when both parts match.
 */
package com.ss.union.gamecommon.network;

import com.ss.union.gamecommon.util.ForegroundChecker;

import java.io.Serializable;

public class NameValuePair implements Serializable, Cloneable {

    private final String name;
    private final String value;

    public NameValuePair(String name, final String value) {
        super();
        // Rejects a null name up front, so equals and hashCode can call methods on name without
        // checks.
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        }
        if (this == object) {
            return true;
        }

        if (object instanceof NameValuePair) {
            NameValuePair that = (NameValuePair) object;
            // Values are compared null-safely: two null values are equal, but a null value never
            // equals a non-null one.
            return this.name.equals(that.name) &&
                    (this.value == that.value ||
                            (this.value != null && this.value.equals(that.value)));
        }
        return false;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public int hashCode() {
        // The hash is folded through ForegroundChecker.hash, starting from 17 with the name and
        // then with the value.
        int hash = ForegroundChecker.hash(17, this.name);
        hash = ForegroundChecker.hash(hash, this.value);
        return hash;
    }

    public String toString() {
        // A null value prints just the name, for example "debug"; otherwise the output is
        // "name=value", for example "a=1".
        if (this.value == null) {
            return this.name;
        } else {
            return this.name + "=" + this.value;
        }
    }

}
