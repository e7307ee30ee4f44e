/*
 * Serializable holder of a BundleFileInfo list, left null until assigned.
 */
package com.android.jalnelix.zeus.dync;

import java.io.Serializable;
import java.util.List;

public class BundleResponse implements Serializable {
    public List<BundleFileInfo> bundles;
}
