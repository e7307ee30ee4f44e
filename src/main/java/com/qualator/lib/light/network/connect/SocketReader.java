/*
 * Runs a daemon thread that reads framed packets from the connection's buffered input. Each packet
 * is a fixed-length header, a magic-number check, then a body whose length comes from the header.
 * Each decoded packet is passed to the PacketProcessor singleton. The loop ends when shutdown sets
 * the volatile done flag, or on an error, which is reported to Connection.notifyConnectionError.
 */
package com.qualator.lib.light.network.connect;

import android.os.SystemClock;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.qualator.lib.light.network.DataBuffer;
import com.qualator.lib.light.network.packet.Packet;
import com.qualator.lib.light.network.packet.PacketConstants;
import com.qualator.lib.light.network.packet.PacketProcessor;
import com.qualator.lib.light.utils.LightUtils;

import java.io.InputStream;

import okio.ByteString;

class SocketReader {
    private Logger logger = LightUtils.getDefaultLogger();
    private InputStream mReader;
    private Connection mConnection;
    private volatile boolean mDone = false;
    private Thread mReaderThread;

    public SocketReader(Connection connection) {
        mConnection = connection;
        // The stream is captured here, so Connection must set mReader before constructing this.
        mReader = mConnection.mReader;
        mReaderThread = new Thread() {
            @Override
            public void run() {
                parsePacket();
            }
        };
        mReaderThread.setName("ConnectPacketReader(" + connection.getConnectionCounter() + ")");
        // As a daemon thread it does not keep the process alive.
        mReaderThread.setDaemon(true);
        mReaderThread.start();
    }

    private void parsePacket() {
        int responseDataLength = 0;
        try {
            // The done flag is checked only between packets. A thread blocked inside readData
            // leaves only when the socket closes and the read fails or returns -1.
            while (!isDone()) {
                DataBuffer dataStream = new DataBuffer(PacketConstants.HEADER_LENGTH);
                byte[] readBuffer = new byte[PacketConstants.HEADER_LENGTH];
                // 读数据头
                logger.d("ready to read cs header");
                readData(readBuffer);
                dataStream.writeBytes(readBuffer);
                Packet packet = new Packet();
                packet.decodeHeader(dataStream);

                // expected magic number of a received packet
                if (packet.mMagicNum != PacketConstants.HEADER_MAGIC) {
                    reportPacketError(packet);
                    throw new RuntimeException("magic number is wrong");
                }
                responseDataLength = packet.mOrgLength;
                logger.d("receive cs header:[" + packet.getheader() + "]");
                // A length of zero or less means a header-only packet, and the body is not read.
                if (responseDataLength > 0) {
                    // The cap is 1024 * 1024 = 1048576 bytes. A larger declared length is reported
                    // and treated as fatal, so no buffer of that size is allocated.
                    if (responseDataLength > 1024 * 1024) {
                        AppMonitorAgaent.reportError("receive packet too large，size:" + responseDataLength+",cmd:"+packet.mCmdType+",server:", true);
                        throw new RuntimeException("receive packet too large");
                    }
                    byte[] protobufBuffer = new byte[responseDataLength];
                    // 读数据体
                    readData(protobufBuffer);
                    if (protobufBuffer.length != responseDataLength) {
                        throw new RuntimeException("Can't read the complete data，" +
                                "readCount:[" + protobufBuffer.length + "] " +
                                "responseDataLength:[" + responseDataLength + "]");
                    }
                    packet.mContent = ByteString.of(protobufBuffer);
                }
                processPacket(packet);
                logger.d("receive packet, info [" + packet.toString() + "]");
            }
        } catch (Exception e) {
            logger.e("packet reader error" , e);
            // The error is forwarded while the reader is still running, or when the socket is
            // already marked closed. notifyConnectionError itself ignores calls that arrive after
            // shutdown.
            if (!isDone() || mConnection.isSocketClosed()) {
                logger.e("receive message error", e);
                mConnection.notifyConnectionError(e);
            }
            logger.e("packet reader shutdown");
        }
    }

    /**
     * Fills the whole buffer or throws, because read() may return fewer bytes than asked. For
     * example, a 16-byte header arriving as 10 then 6 bytes takes two reads, at offsets 0 and 10.
     * A return of -1 means end of stream.
     */
    private void readData(byte[] buffer) throws Exception {
        long curTime = SystemClock.elapsedRealtime();
        int offset = 0;
        while (offset < buffer.length) {
            int count = mReader.read(buffer, offset, buffer.length - offset);
            if (count == -1) {
                throw new RuntimeException("socket closed by server");
            }
            offset += count;
        }
        long costTime = SystemClock.elapsedRealtime() - curTime;
        logger.v("read data spent time:"+costTime);
    }

    private void processPacket(Packet packet) {
        if (packet == null) return;
        PacketProcessor processor = PacketProcessor.getInstance();
        // Without a processor, the packet is dropped.
        if (processor == null) return;
        processor.onReceiveData(packet);
    }

    public boolean isDone() {
        return mDone;
    }

    /**
     * Only sets the flag, with no interrupt. A blocked read keeps waiting until the socket is
     * closed.
     */
    public void shutdown() {
        mDone = true;
    }

    /**
     * report receive packet error to the app monitor
     */
    private void reportPacketError(Packet packet) {
        if (mConnection == null) return;
        AppMonitorAgaent.reportError("magic number is wrong("+mConnection.getHost()+":"+mConnection.getPort()+")", true);
    }
}
