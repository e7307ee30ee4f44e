package com.fenvolin.weishop.base.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualator.lib.light.ILightConnectListener;
import com.qualator.lib.light.LightHelper;
import com.qualator.lib.light.network.packet.PacketConstants.PacketCommand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** IMLightTask run as the host runs it, against the loopback Light server. */
@RunWith(RobolectricTestRunner.class)
public class IMLightTaskTest {
    private LightRun run;

    /** Keeps the connection events in order. */
    static class Events implements ILightConnectListener {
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
        LightRun.await(() -> run.server.commands().size() >= 2);
        assertEquals(Arrays.asList("startConnect", "connectSuccess"), LightRun.copy(events.events));
        assertTrue(LightHelper.getInstance().isConnect());
        assertEquals(Arrays.asList(PacketCommand.CONNECT, PacketCommand.PING), run.server.commands().subList(0, 2));
    }
}
