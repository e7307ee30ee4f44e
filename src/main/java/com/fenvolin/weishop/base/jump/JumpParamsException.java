/*
 * Checked exception carrying a message, declared by the IJumpParser parse methods.
 */
package com.fenvolin.weishop.base.jump;

public class JumpParamsException extends Exception {

    public JumpParamsException(String message) {
        super(message);
    }
}
