package com.qualator.boostbus.routecenter;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for the route center's IActivityMsgCallback (outside code, not in the repository): hears which open
 * pages a message sent to pages reached.
 */
public interface IActivityMsgCallback {
    void onReceiveMessage(List<Activity> activities, Intent message);
}
