/*
 * Serializable bean for a pushed message, holding two times, a response string and an ordered
 * string map, all set and read through plain accessors with no checks.
 */
package com.fenvolin.android.lib.bifrost;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ModuleMessage implements Serializable
{
    private long validTime = 0;       //push消息的有效期
    private long pushTime = 0;       //push消息的时间
    private String response = null;
    /**
     * Starts as an empty insertion-ordered map, so the getter returns non-null unless the setter
     * is given null.
     */
    private Map<String, String> throughMessages = new LinkedHashMap<String, String>();

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * Keeps the caller's map itself rather than a copy.
     */
    public void setThroughMessages(LinkedHashMap<String, String> throughMessages) {
        this.throughMessages = throughMessages;
    }

    public long getValidTime() {
        return validTime;
    }

    public long getPushTime() {
        return pushTime;
    }

    public String getResponse() {
        return response;
    }

    public Map<String, String> getThroughMessages() {
        return throughMessages;
    }
}
