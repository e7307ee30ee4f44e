/*
 * Serializable record of public string fields describing one bundle entry, with no logic.
 */
package com.android.jalnelix.zeus.dync;

import java.io.Serializable;

public class BundleFileInfo implements Serializable {
    public String bundlePackage;
    public String bundleVersion;
    public String url;
    public String md5;
    public String status;
    public String version;
}
