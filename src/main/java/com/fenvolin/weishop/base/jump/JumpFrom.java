/*
 * Lists where a jump request comes from, each with a lowercase string value.
 */
package com.fenvolin.weishop.base.jump;

/**
 * 跳转来源
 */
public enum JumpFrom {
    PUSH("push"),  //推送跳转
    INNER_LINKER("inner_linker"),  //内部联链跳转
    OUTER_LINKER("outer_linker"),  //外部联链跳转
    BRIDGE("bridge");  //H5组件跳转

    private final String mValue;
    JumpFrom(String value) {
        this.mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Returns that value, so string concatenation yields it too.
     */
    @Override
    public String toString() {
        return getValue();
    }
}
