package loopback;

import com.qualator.lib.light.network.packet.PacketConstants;
import com.qualator.lib.light.network.packet.PacketConstants.PacketCommand;
import com.qualator.lib.light.pbprotocol.AppId;
import com.qualator.lib.light.pbprotocol.Bind;
import com.qualator.lib.light.pbprotocol.BindAck;
import com.qualator.lib.light.pbprotocol.ConnectAck;
import com.qualator.lib.light.pbprotocol.Message;
import com.qualator.lib.light.pbprotocol.MessageAck;
import com.qualator.lib.light.pbprotocol.Msg;
import com.qualator.lib.light.pbprotocol.UnBindAck;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okio.ByteString;

/**
 * Stand-in for the IM Light server (a server that cannot be had): a TLS server on 127.0.0.1 at a
 * free port, whose certificate is the one in {@code src/main/assets/suma.bks}. It speaks the Light
 * framing (12-byte header: version, command, reserved, magic 0x0F9EA1FF, length; then the Wire
 * body) and answers each packet from what it carries: CONNECT with CONNECT_ACK, PING with
 * PING_ACK, BIND with BIND_ACK (code 10000 when it names a user and a token, else 10001), UNBIND
 * with UNBIND_ACK (10000), COMMON with COMMON_ACK echoing the packet id (10000; none while
 * {@link #setAcking} is off). It keeps every packet it got, can push a COMMON message to the
 * connected client and can drop that client.
 */
public class LightServer {

    /** The server's private key (EC P-256, PKCS#8) and its self-signed certificate (CN=Light loopback, IP 127.0.0.1). */
    private static final String KEY = "MEECAQAwEwYHKoZIzj0CAQYIKoZIzj0DAQcEJzAlAgEBBCCRNkNDcblIjfRvFWSV"
            + "qiwJ05suCQpJ7eN6TwGhlzKHBg==";
    private static final String CERTIFICATE = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBXTCCAQOgAwIBAgIJAKgN7MtM90AHMAoGCCqGSM49BAMCMBkxFzAVBgNVBAMT\n"
            + "DkxpZ2h0IGxvb3BiYWNrMCAXDTI2MTIxMzIwMDgxMFoYDzIxMjYxMTE5MjAwODEw\n"
            + "WjAZMRcwFQYDVQQDEw5MaWdodCBsb29wYmFjazBZMBMGByqGSM49AgEGCCqGSM49\n"
            + "AwEHA0IABCLaSDBWoOF4zfuyTNPyvYo6c0Ri/xoLf7nUMN49x7kRcVGmzBInP24C\n"
            + "rIcsSqzxHAqFh25i1kwAwywOb/Bw0+yjMjAwMB0GA1UdDgQWBBSoUY3OiyjKiqd9\n"
            + "OLiAK+21fob6RjAPBgNVHREECDAGhwR/AAABMAoGCCqGSM49BAMCA0gAMEUCIQCy\n"
            + "8CET6ro85CEnjG5zyhMrb9EVTicsB0ql26mZSNRltQIgKI56BtE5bzODTeZW+LAA\n"
            + "NEeWJ/iLpL1Z2GMaQDRtn54=\n"
            + "-----END CERTIFICATE-----\n";

    /** One packet that the server got. */
    public static class Received {
        public final PacketCommand command;
        public final byte[] content;

        Received(PacketCommand command, byte[] content) {
            this.command = command;
            this.content = content;
        }

        @Override
        public String toString() {
            return command + "(" + content.length + " bytes)";
        }
    }

    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    private final AtomicInteger pushIds = new AtomicInteger(1000);
    private final AtomicInteger serverMessageIds = new AtomicInteger();
    private volatile boolean acking = true;
    private volatile int connections;
    private volatile ServerSocket serverSocket;
    private volatile Socket client;
    private volatile DataOutputStream clientOut;

    /** Starts listening; returns the port. */
    public int start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(KEY)));
        Certificate certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(CERTIFICATE.getBytes("US-ASCII")));
        keyStore.setKeyEntry("light", key, new char[0], new Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        serverSocket = context.getServerSocketFactory().createServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "LightServer");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (Exception ignored) {
        }
        dropClient();
    }

    /** Whether COMMON packets are acknowledged (on by default). */
    public void setAcking(boolean acking) {
        this.acking = acking;
    }

    /** The packets got so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The commands of the packets got so far, oldest first. */
    public List<PacketCommand> commands() {
        List<PacketCommand> commands = new ArrayList<>();
        for (Received packet : received()) {
            commands.add(packet.command);
        }
        return commands;
    }

    /** How many clients have connected. */
    public int connections() {
        return connections;
    }

    /** Pushes a COMMON message holding one Msg of the group with the payload to the connected client. */
    public void push(int groupId, byte[] payload) throws IOException {
        Msg msg = new Msg(groupId, System.currentTimeMillis(), (long) serverMessageIds.incrementAndGet(), ByteString.of(payload));
        Message message = new Message(pushIds.incrementAndGet(), AppId.All, "", "", Collections.singletonList(msg));
        send(PacketCommand.COMMON, Message.ADAPTER.encode(message));
    }

    /** Closes the connected client's socket, as a server going away does. */
    public void dropClient() {
        Socket socket = client;
        client = null;
        clientOut = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "LightServer-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            synchronized (this) {
                client = socket;
                clientOut = new DataOutputStream(socket.getOutputStream());
                connections++;
            }
            while (true) {
                in.readByte();
                PacketCommand command = PacketCommand.fromValue(in.readByte());
                in.readShort();
                if (in.readInt() != PacketConstants.HEADER_MAGIC) {
                    throw new IOException("wrong magic number");
                }
                byte[] content = new byte[in.readInt()];
                in.readFully(content);
                received.add(new Received(command, content));
                answer(command, content);
            }
        } catch (IOException e) {
            if (client == socket) {
                dropClient();
            }
        }
    }

    private void answer(PacketCommand command, byte[] content) throws IOException {
        switch (command) {
            case CONNECT:
                send(PacketCommand.CONNECT_ACK, ConnectAck.ADAPTER.encode(new ConnectAck.Builder().code(10000).build()));
                break;
            case PING:
                send(PacketCommand.PING_ACK, new byte[0]);
                break;
            case BIND:
                Bind bind = Bind.ADAPTER.decode(content);
                boolean named = bind.uid != null && !bind.uid.isEmpty() && bind.token != null && !bind.token.isEmpty();
                send(PacketCommand.BIND_ACK, BindAck.ADAPTER.encode(new BindAck(named ? 10000 : 10001)));
                break;
            case UNBIND:
                send(PacketCommand.UNBIND_ACK, UnBindAck.ADAPTER.encode(new UnBindAck(10000)));
                break;
            case COMMON:
                if (acking) {
                    Message message = Message.ADAPTER.decode(content);
                    MessageAck ack = new MessageAck(10000, (long) serverMessageIds.incrementAndGet(), message.packageId);
                    send(PacketCommand.COMMON_ACK, MessageAck.ADAPTER.encode(ack));
                }
                break;
            case DISCONNECT:
                dropClient();
                break;
            default:
                break;
        }
    }

    private synchronized void send(PacketCommand command, byte[] content) throws IOException {
        DataOutputStream out = clientOut;
        if (out == null) {
            throw new IOException("no client is connected");
        }
        out.writeByte(PacketConstants.HEADER_VERSION);
        out.writeByte(command.getValue());
        out.writeShort(0);
        out.writeInt(PacketConstants.HEADER_MAGIC);
        out.writeInt(content.length);
        out.write(content);
        out.flush();
    }
}
