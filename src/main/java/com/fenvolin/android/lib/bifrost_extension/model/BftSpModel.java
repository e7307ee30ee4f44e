/*
 * Holds one sharedPreferences command as strings: the action, plus a nested params object with the
 * preferences file name, the key and the value.
 */
package com.fenvolin.android.lib.bifrost_extension.model;

import java.io.Serializable;

/**
 * sharedPreferences 模块的指令：{"action": ..., "params": {"spName": ..., "key": ..., "value": ...}}。
 */
public class BftSpModel implements Serializable {
    private String action;
    private ParamsBean params;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ParamsBean getParams() {
        return params;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    /**
     * These three read through params and give null when params is absent, so callers only need to
     * check the value they read.
     */
    public String getSpName() {
        return params == null ? null : params.getSpName();
    }

    public String getKey() {
        return params == null ? null : params.getKey();
    }

    public String getValue() {
        return params == null ? null : params.getValue();
    }

    /**
     * The nested params object, also Serializable, so the whole command serializes together.
     */
    public static class ParamsBean implements Serializable {
        private String spName;
        private String key;
        private String value;

        public String getSpName() {
            return spName;
        }

        public void setSpName(String spName) {
            this.spName = spName;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
