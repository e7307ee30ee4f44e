/*
 * Puts outgoing packets in a bounded queue and writes them on a daemon thread to the connection's
 * buffered output, flushing whenever the queue runs empty. shutdown sets the done flag and wakes
 * the thread. Packets still queued are then written and flushed before the stream is closed. Write
 * errors are reported to Connection.notifyConnectionError.
 */
package com.qualator.lib.light.network.connect;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.network.packet.Packet;
import com.qualator.lib.light.utils.LightUtils;

import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

class SocketWriter {
    private Logger logger = LightUtils.getDefaultLogger();

    private OutputStream mWriter;
    private Connection mConnection;
    private volatile boolean mDone = false;
    private Thread mWriterThread;

    /**
     * Holds at most 500 packets. Fair mode serves blocked producers in first-in, first-out order.
     */
    private final BlockingQueue<Packet> queue = new ArrayBlockingQueue<Packet>(500, true);

    public SocketWriter(Connection connection) {
        mConnection = connection;
        mWriter = mConnection.mWriter;
        mWriterThread = new Thread() {
            @Override
            public void run() {
                writePackets();
            }
        };
        mWriterThread.setName("ConnectPacketWriter(" + connection.getConnectionCounter() + ")");
        mWriterThread.setDaemon(true);
        mWriterThread.start();
    }

    /**
     * put packet to queue, notify writePackets()
     */
    public void sendPacket(Packet packet) {
        try {
            // put blocks the caller while 500 packets are pending. If the wait is interrupted, the
            // error is logged and the packet is dropped.
            queue.put(packet);
        } catch (Exception e) {
            logger.e("put send packet queue error : ", e);
            return;
        }
        // Wakes the writer if it is waiting in nextPacket; notifyAll needs the queue's monitor.
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    private void writePackets() {
        try {
            while (!isDone()) {
                logger.d("ready to send next packet");
                Packet packet = nextPacket();
                if (packet != null) {
                    byte[] bytesData = packet.toByteArray();
                    mWriter.write(bytesData);
                    logger.d("send a packet, packet [:" + packet.toString() + "]");
                    // Flushes only once the queue is empty, so a burst shares one flush. For
                    // example, with three packets queued, the first two are only buffered and the
                    // flush follows the third.
                    if (queue.isEmpty()) {
                        mWriter.flush();
                    }
                }
            }
            // Write out the packets still in the queue before closing the stream
            try {
                while (!queue.isEmpty()) {
                    Packet packet = queue.remove();
                    mWriter.write(packet.toByteArray());
                }
                mWriter.flush();
            } catch (Exception e) {
                logger.e("clear send packet queue error : ", e);
            }
            queue.clear();
            try {
                // Closing the buffered stream closes the socket's output stream, and
                // java.net.Socket then closes the socket itself.
                mWriter.close();
            } catch (Exception e) {
                logger.e("close send packet outstream error : ", e);
            }
        } catch (Exception e) {
            logger.e("packet write error" , e);
            // Same rule as the reader: the error is forwarded while this writer is still running,
            // or when the socket is already marked closed.
            if (!isDone() || mConnection.isSocketClosed()) {
                mConnection.notifyConnectionError(e);
                logger.e("write packets error", e);
            }
        }
    }

    private Packet nextPacket() {
        Packet packet = null;
        // Wait until there is a packet or until the Writer is done.
        while (!isDone()) {
            // poll does not block; waiting is done below under the queue's monitor instead.
            packet = queue.poll(); // Retrieve and remove the head of queue, return null if queue is empty
            if (packet != null) {
                break;
            }
            // No packets to send. Wait for a new packet before continuing the loop again
            try {
                synchronized (queue) {
                    // Rechecking under the lock means a packet or a shutdown that arrives after
                    // poll is not missed, because both sendPacket and shutdown notify while
                    // holding this same monitor.
                    if (queue.isEmpty() && !isDone()) {
                        queue.wait();
                    }
                }
            } catch (Exception e) {
                logger.e("write queue wait Exception" , e);
            }
        }
        // Returns null only when the writer is done.
        return packet;
    }

    public boolean isDone() {
        return mDone;
    }

    /**
     * Sets the flag, then wakes a writer blocked in queue.wait() so it sees the flag and drains
     * the queue.
     */
    public void shutdown() {
        mDone = true;
        synchronized (queue) {
            queue.notifyAll();
        }
    }
}
