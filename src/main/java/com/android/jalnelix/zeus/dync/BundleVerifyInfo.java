/*
 * Serializable holder of a single boolean flag, false by default.
 */
package com.android.jalnelix.zeus.dync;

import java.io.Serializable;

public class BundleVerifyInfo implements Serializable {
    public boolean signVerify;
}
