/*
 * One version header entry: t is the config type (100 static, 101 A/B test) and v its version.
 * Equality compares both fields and clone is a field copy.
 */
package com.qualator.configcenter;

import java.io.Serializable;

class HeadItem implements Serializable, Cloneable {
    public int t;
    public long v;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof HeadItem) {
            HeadItem item = (HeadItem) obj;
            return (item.t == t && item.v == v);
        }

        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;

        result = 31 * result + t;
        // The cast keeps only the low 32 bits of v; equals still compares the full long.
        result = 31 * result + (int) v;

        return result;
    }

    @Override
    public HeadItem clone() {
        HeadItem ret = null;
        try {
            ret = (HeadItem) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
