package com.fenvolin.lib.appconfig;

import org.json.JSONObject;

/**
 * Told when the online config has been updated. It is the marker that callers hand to
 * {@link AppConfigAgent#updateOnlineConfig(android.content.Context, AppConfigMarker, boolean)}.
 */
public interface AppConfigUpdateListener extends AppConfigMarker {
    /**
     * Receives the result of the update as a JSON object.
     */
    void onConfigUpdated(JSONObject result);
}
