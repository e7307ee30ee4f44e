package com.android.jalnelix.zeus.dync;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

/**
 * The gateway service of the dynamic bundles: the list of bundles that the server offers.
 */
public interface BundleService {
    /**
     * Called through the gateway as scope "zeus", name "bundle.list", version 1.0. The list
     * arrives in the callback.
     */
    @ThorApi(scope = "zeus", name = "bundle.list", version = "1.0")
    void fetchBundles(ThorCallback<BundleResponse> callback);
}
