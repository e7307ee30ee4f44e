/*
 * Mutable settings for one server connection; ConnectionTask decrements connectCount after each
 * attempt, so toString shows the attempts left.
 */
package com.qualator.lib.light.network.session;

public class ConnConfiguration {

    /**
     * Overwritten from the server info when a task is created.
     */
    public int timeout = 10000;
    public int connectCount = 1;
    public String host;
    public int port;

    public ConnConfiguration(String host, int port) {
        this.host = host;
        this.port = port;
    }


    public void setConnectCount(int connectCount) {
        this.connectCount = connectCount;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }


    @Override
    public String toString() {
        return "[" + host + ":" + port + "] left count :" + connectCount;
    }
}
