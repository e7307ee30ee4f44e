/*
 * Starts IMLightTask through LightRun against a loopback Light server and checks connecting,
 * sending, pushes, binding and reconnecting. Events and Outcome record what the client's listener
 * and send callbacks hear, in a synchronized list and atomic references the test thread can read
 * while client threads write. connect() waits until the client is connected and the server has
 * seen a ping. got() filters the server's received packets by command, and tearDown stops the run
 * after each test.
 */
package com.fenvolin.weishop.base.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.qualator.lib.light.ILightConnectListener;
import com.qualator.lib.light.ISendMessageCallback;
import com.qualator.lib.light.LightHelper;
import com.qualator.lib.light.message.CommonMessage;
import com.qualator.lib.light.network.packet.PacketConstants.PacketCommand;
import com.qualator.lib.light.pbprotocol.Bind;
import com.qualator.lib.light.pbprotocol.Message;

import loopback.LightServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** IMLightTask run as the host runs it, against the loopback Light server. */
@RunWith(RobolectricTestRunner.class)
public class IMLightTaskTest {
    /**
     * Null until a test builds it; tearDown skips stop while it is still null.
     */
    private LightRun run;

    /** Keeps the connection events in order. */
    static class Events implements ILightConnectListener {
        /**
         * Client threads add to this while the test reads it, so tests take LightRun.copy of it
         * before indexing or comparing.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void startConnect() {
            events.add("startConnect");
        }

        @Override
        public void connectSuccess() {
            events.add("connectSuccess");
        }

        @Override
        public void connectClosed() {
            events.add("connectClosed");
        }

        @Override
        public void connectErrorWithRecont() {
            events.add("connectErrorWithRecont");
        }

        @Override
        public void connectFail() {
            events.add("connectFail");
        }
    }

    /** Keeps what a send's callback heard. */
    static class Outcome implements ISendMessageCallback {
        /**
         * Holds the last outcome; null means no callback has arrived yet, which is the condition
         * the tests wait on.
         */
        final AtomicReference<String> result = new AtomicReference<>();

        @Override
        public void messageSendSuccess() {
            result.set("success");
        }

        @Override
        public void sendDataTooLarge() {
            result.set("tooLarge");
        }

        @Override
        public void messageSendFail() {
            result.set("fail");
        }
    }

    private void connect(Events events) throws Exception {
        run = new LightRun(events);
        // Requiring a ping at the server shows the connection got past the connect packet, not
        // only that isConnect is true.
        UpdateRun.await(() -> LightHelper.getInstance().isConnect() && run.server.commands().contains(PacketCommand.PING));
    }

    /**
     * Returns the packets of one command in the order the server received them.
     */
    private List<LightServer.Received> got(PacketCommand command) {
        List<LightServer.Received> packets = new ArrayList<>();
        for (LightServer.Received packet : run.server.received()) {
            if (packet.command == command) {
                packets.add(packet);
            }
        }
        return packets;
    }

    @After
    public void tearDown() {
        if (run != null) {
            run.stop();
        }
    }

    @Test
    public void connectsAndPings() throws Exception {
        final Events events = new Events();
        run = new LightRun(events);
        // Waits for at least two commands and two events, so that the first two of each can be
        // compared.
        UpdateRun.await(() -> run.server.commands().size() >= 2 && events.events.size() >= 2);
        assertEquals(Arrays.asList("startConnect", "connectSuccess"), LightRun.copy(events.events));
        assertTrue(LightHelper.getInstance().isConnect());
        // The first two commands must be CONNECT followed by PING.
        assertEquals(Arrays.asList(PacketCommand.CONNECT, PacketCommand.PING), run.server.commands().subList(0, 2));
    }

    @Test
    public void sendsAMessageAndHearsTheAckOrTheTimeout() throws Exception {
        connect(new Events());
        final Outcome acked = new Outcome();
        // A JSON message to group 10002 with one text param; its callback hears the server's ack.
        CommonMessage.JsonBuilder builder = new CommonMessage.JsonBuilder(10002);
        builder.addParam("text", "hello");
        builder.setCallback(acked);
        CommonMessage message = builder.build();
        LightHelper.getInstance().sendCommonMessage(message);
        UpdateRun.await(() -> acked.result.get() != null);
        assertEquals("success", acked.result.get());
        // Decodes the first COMMON packet to check that its packageId equals the message's packet
        // number and that its payload is the params as JSON.
        Message sent = Message.ADAPTER.decode(got(PacketCommand.COMMON).get(0).content);
        assertEquals(message.getPacketNum(), sent.packageId.intValue());
        assertEquals(10002, sent.msgs.get(0).groupId.intValue());
        assertEquals("{\"text\":\"hello\"}", sent.msgs.get(0).payload.utf8());

        // With acking turned off, the second send hears fail after its timeout of 500 instead of
        // success.
        run.server.setAcking(false);
        final Outcome unanswered = new Outcome();
        LightHelper.getInstance().sendCommonMessage(new CommonMessage.DefultBuilder(10002)
                .setContent("again".getBytes()).setTimeout(500).setCallback(unanswered).build());
        UpdateRun.await(() -> unanswered.result.get() != null);
        assertEquals("fail", unanswered.result.get());
        // Both sends reached the server; only the answer to the second was missing.
        assertEquals(2, got(PacketCommand.COMMON).size());
    }

    @Test
    public void deliversPushesToTheGroupListenerOrAsBroadcast() throws Exception {
        connect(new Events());
        final List<CommonMessage> notified = Collections.synchronizedList(new ArrayList<CommonMessage>());
        // The listener is only for group 10001; a push to another group arrives as the broadcast
        // registered below.
        LightHelper.getInstance().addDataNotify(10001, notified::add);
        final List<CommonMessage> broadcast = new ArrayList<>();
        run.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add((CommonMessage) intent.getSerializableExtra(LightHelper.getDataNotifyBroadcastMessageKey()));
            }
        }, new IntentFilter(LightHelper.getDataNotifyBroadcastAction(run.app)));

        run.server.push(10001, "{\"order\":\"7\"}".getBytes());
        UpdateRun.await(() -> !notified.isEmpty());
        assertEquals(10001, notified.get(0).getGroupId());
        assertEquals("7", notified.get(0).getJsonContent().getString("order"));

        // Group 10009 has no listener, so it arrives as a broadcast on the main looper, which each
        // poll idles.
        run.server.push(10009, "other".getBytes());
        UpdateRun.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !broadcast.isEmpty();
        });
        assertEquals(10009, broadcast.get(0).getGroupId());
        assertEquals("other", broadcast.get(0).getStringContent());
        // The listener still holds a single message, so the 10009 push did not reach it.
        assertEquals(1, notified.size());
        // the client acknowledges each push
        UpdateRun.await(() -> got(PacketCommand.COMMON_ACK).size() == 2);
    }

    @Test
    public void bindsTheUser() throws Exception {
        connect(new Events());
        Outcome bound = new Outcome();
        LightHelper.getInstance().bindUser("user-3", "token-3", bound);
        UpdateRun.await(() -> bound.result.get() != null);
        assertEquals("success", bound.result.get());
        // Decodes the BIND packet to check that uid and token were sent exactly as given.
        Bind bind = Bind.ADAPTER.decode(got(PacketCommand.BIND).get(0).content);
        assertEquals("user-3", bind.uid);
        assertEquals("token-3", bind.token);
    }

    @Test
    public void connectsAgainAfterTheServerClosed() throws Exception {
        Events events = new Events();
        connect(events);
        // After the drop the client reports an error or a close, which becomes the third event
        // awaited next.
        run.server.dropClient();
        UpdateRun.await(() -> events.events.size() >= 3);
        // each reconnect waits up to 3 s on its handler thread, by Robolectric's clock
        UpdateRun.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // The first connectSuccess sits at index 1, so lastIndexOf greater than 1 requires a
            // later success.
            return run.server.connections() >= 2 && LightHelper.getInstance().isConnect()
                    && LightRun.copy(events.events).lastIndexOf("connectSuccess") > 1;
        });
        List<String> all = LightRun.copy(events.events);
        // The first two events are the initial startConnect and connectSuccess; the rest follow
        // the drop.
        List<String> after = all.subList(2, all.size());
        // The first event after the drop may be either connectErrorWithRecont or connectClosed.
        assertTrue(after.toString(), after.get(0).equals("connectErrorWithRecont") || after.get(0).equals("connectClosed"));
        int again = after.indexOf("startConnect");
        // again > 0 means a new startConnect came after the drop event, and a connectSuccess
        // followed it.
        assertTrue(after.toString(), again > 0 && after.subList(again, after.size()).contains("connectSuccess"));
    }
}
