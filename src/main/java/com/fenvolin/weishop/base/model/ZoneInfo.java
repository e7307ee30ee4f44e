/*
 * Immutable triple of a numeric code, a zone name and an index string, each set once in the
 * constructor.
 */
package com.fenvolin.weishop.base.model;

public class ZoneInfo {
    public final int mCode;
    public final String mZoneName;
    public final String mIndexStr;

    public ZoneInfo(int code, String zoneName, String indexStr) {
        this.mCode = code;
        this.mZoneName = zoneName;
        this.mIndexStr = indexStr;
    }
}
