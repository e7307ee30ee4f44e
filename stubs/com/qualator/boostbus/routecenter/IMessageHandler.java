package com.qualator.boostbus.routecenter;

import android.content.Intent;

/**
 * Stand-in for the route center's IMessageHandler (outside code, not in the repository): a page that takes the
 * messages that the boostbus sends to pages.
 */
public interface IMessageHandler {
    void handleMessage(Intent message);
}
