/*
 * Mutable holder for a jump target: an alias name, its Bundle of parameters and a module.
 */
package com.fenvolin.weishop.base.jump;

import android.os.Bundle;

/**
 * 跳转信息
 */
public class JumpInfo {
    private String aliasName;
    private Bundle params;
    /**
     * Set by neither constructor, so it stays null until setModule is called.
     */
    private String module;

    public JumpInfo() {
    }

    public JumpInfo(String aliasName, Bundle params) {
        this.aliasName = aliasName;
        // The Bundle is stored as given, not copied.
        this.params = params;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public Bundle getParams() {
        return params;
    }

    public void setParams(Bundle params) {
        this.params = params;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }
}
