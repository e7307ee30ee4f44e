/*
 * TLS socket connection. connectInternal gets an unconnected socket from SecurityUtils, connects
 * it with the configured timeout and wraps its streams in buffers. It then starts a SocketWriter
 * and a SocketReader, each on its own thread. Errors from sends or from either thread go to
 * notifyConnectionError, which shuts everything down and fires the error listeners. isConnected
 * requires both mConnected and the volatile mSocketClosed flag to agree.
 */
package com.qualator.lib.light.network.connect;

import android.content.Context;
import android.os.SystemClock;

import com.qualator.lib.light.LightException;
import com.qualator.lib.light.ReportManager;
import com.qualator.lib.light.network.packet.Packet;
import com.qualator.lib.light.network.session.ConnConfiguration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLHandshakeException;

public class Connection extends AbsConnection {

    private Socket mSocket;

    private boolean mConnected = false;
    private volatile boolean mSocketClosed = false;

    private SocketReader mSocketReader;
    private SocketWriter mSocketWriter;

    public Connection(Context context, ConnConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    protected void connectInternal() throws LightException {
        // This must run before the helpers are built, because their constructors copy mReader and
        // mWriter.
        initReaderAndWriter();
        // shutdown nulls both helpers, so a reconnect after a disconnect always creates a fresh
        // reader thread and writer thread.
        if (mSocketReader == null || mSocketWriter == null) {
            mSocketWriter = new SocketWriter(this);
            mSocketReader = new SocketReader(this);
        }
        mConnected = true;
    }

    @Override
    public boolean isConnected() {
        return mConnected && !isSocketClosed();
    }

    protected boolean isSocketClosed() {
        return mSocketClosed;
    }

    @Override
    protected void sendPacketInternal(Packet packet) {
        try {
            mSocketWriter.sendPacket(packet);
        } catch (Exception e) {
            // A failed send does not throw to the caller. It tears down the connection and reports
            // through onSocketClosedOnError instead.
            notifyConnectionError(e);
        }
    }

    private void initReaderAndWriter() throws LightException {
        try {
            // elapsedRealtime is monotonic, so the measured connect cost is not affected by
            // wall-clock changes.
            long curTime = SystemClock.elapsedRealtime();
            mSocket = SecurityUtils.getTlsScoket(getContext());
            mSocket.setKeepAlive(true);
            // 0 means reads never time out. The reader thread blocks until data arrives or the
            // socket closes; only connect uses getTimeout.
            mSocket.setSoTimeout(0);
            mSocket.connect(new InetSocketAddress(getHost(), getPort()), getTimeout());
            long costTime = SystemClock.elapsedRealtime() - curTime;
            logger.v("[time monitor]-create socket(" + getHost() + ":" + getPort() + ") spent time:" + costTime);
            InputStream in = mSocket.getInputStream();
            OutputStream out = mSocket.getOutputStream();
            mWriter = new BufferedOutputStream(out);
            mReader = new BufferedInputStream(in);
            mSocketClosed = false;
            ReportManager.connectCreateTime(costTime);
        } catch (SSLHandshakeException e) {
            closeSocketQuietly();
            SecurityUtils.loadNewKeyStore(getContext());
            throw new LightException(e);
        } catch (LightException.TLSSocketException e) {
            closeSocketQuietly();
            SecurityUtils.loadNewKeyStore(getContext());
            throw e;
        } catch (Exception e) {
            // Any other failure closes the half-open socket and is wrapped, so callers see only
            // LightException.
            closeSocketQuietly();
            throw new LightException(e);
        }
    }

    private void closeSocketQuietly() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * This is synchronized with shutdown and acts only while a helper is still running. Once
     * shutdown has nulled both helpers, later calls from the other thread do nothing, so error
     * listeners fire once per teardown.
     */
    protected synchronized void notifyConnectionError(Exception e) {
        if ((mSocketReader != null && !mSocketReader.isDone())
                || (mSocketWriter != null && !mSocketWriter.isDone())) {
            shutdown();
            callConnectionClosedOnErrorListener(e);
        }
    }

    @Override
    protected synchronized void shutdown() {
        // shutdown() only sets the helpers' done flags; each thread exits at its next loop check.
        if (mSocketReader != null) {
            mSocketReader.shutdown();
            mSocketReader = null;
        }

        if (mSocketWriter != null) {
            mSocketWriter.shutdown();
            mSocketWriter = null;
        }

        try {
            // Closing the socket unblocks a reader stuck in read(). Its resulting error reaches
            // notifyConnectionError, which does nothing because the helpers are already null. A
            // null mSocket throws here; that is caught and logged, and the flags below are still
            // reset.
            mSocket.close();
            mSocket = null;
        } catch (Exception e) {
            logger.d("shutdown error", e);
        }
        mSocketClosed = true;
        mConnected = false;
        mReader = null;
        mWriter = null;
    }
}
