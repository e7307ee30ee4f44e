/*
 * Callbacks that AbsConnection fires on connect, on a normal close and on an error shutdown.
 */
package com.qualator.lib.light.network.connect;

public interface ISocketConnListener {

    void onSocketConnected();

    void onSocketClosed();

    void onSocketClosedOnError(Exception e);

}
