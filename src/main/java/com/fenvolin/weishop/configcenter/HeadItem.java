/*
 * Holds an int and a long as a serializable value pair that compares and hashes by both fields;
 * clone delegates to copy.
 */
package com.fenvolin.weishop.configcenter;

import java.io.Serializable;

class HeadItem implements Serializable, Cloneable {
    public int t;
    public long v;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HeadItem)) {
            return false;
        }
        HeadItem item = (HeadItem) obj;
        return item.t == t && item.v == v;
    }

    @Override
    public int hashCode() {
        int hashCode = 17;
        hashCode = hashCode * 31 + this.t;
        // The int product is widened before adding v, then truncated, so only v's low 32 bits
        // count: v of 2^32 hashes like 0.
        hashCode = (int) ((long) (hashCode * 31) + this.v);
        return hashCode;
    }

    public HeadItem copy() {
        try {
            // Both fields are primitives, so this field copy shares no state with the original.
            return (HeadItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
