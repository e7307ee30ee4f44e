/*
 * Robolectric test that publishes config versions through GatewayRun, rooted in a temporary
 * folder, and drives ConfigCenter with updateConfig. Each update lands asynchronously, so every
 * step waits with UpdateRun.await until the new value is visible. The test first reads a key as a
 * typed bean, then checks that a listener hears only changes to its own key, and finally that it
 * hears nothing once removed.
 */
package com.fenvolin.weishop.configcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;

import com.android.jalnelix.zeus.dync.BundleResponse;
import com.fenvolin.weishop.base.init.UpdateRun;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The two members that BundleUpdateUtil calls: a key's value as a bean, and the changes of that key only, until the listener is removed. */
@RunWith(RobolectricTestRunner.class)
public class ConfigChangedListenerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();
    private GatewayRun run;

    @After
    public void tearDown() {
        // Stopping in @After shuts the gateway down even when an assertion fails.
        run.stop();
    }

    @Test
    public void readsTheKeyAsABeanAndTellsOfItsChangesOnly() throws Exception {
        run = new GatewayRun(folder.getRoot());
        run.putConfig("appconf.static", 1, "{'vdplugin':{'bundles':[{'bundleVersion':'1.0'}]},'other':'a'}");
        run.putConfig("appconf.abtest", 1, "{}");
        final ConfigCenter center = ConfigCenter.getInstance();
        center.init(context);
        center.updateConfig();
        // updateConfig returns before the values arrive, so the test polls until the key appears.
        UpdateRun.await(() -> center.getConfigParams(context, "vdplugin") != null);
        assertEquals("1.0", center.getConfigSync(context, "vdplugin", BundleResponse.class).bundles.get(0).bundleVersion);

        final List<String> changes = new CopyOnWriteArrayList<>();
        // a screen's context: the listener is told with the application's, which does not hold the screen
        ConfigCenter.OnConfigChangedListener listener = (c, name, oldValue, newValue) ->
                changes.add(name + ":" + oldValue.contains("1.0") + ":" + newValue.contains("2.0") + ":" + (c == context));
        center.addConfigChangedListener(new ContextWrapper(context), "vdplugin", listener);
        // Version 2 changes only "other", so the listener on "vdplugin" must stay silent; waiting
        // for "b" proves the update was applied.
        run.putConfig("appconf.static", 2, "{'vdplugin':{'bundles':[{'bundleVersion':'1.0'}]},'other':'b'}");
        center.updateConfig();
        UpdateRun.await(() -> "b".equals(center.getConfigParams(context, "other")));
        run.putConfig("appconf.static", 3, "{'vdplugin':{'bundles':[{'bundleVersion':'2.0'}]},'other':'b'}");
        center.updateConfig();
        UpdateRun.await(() -> !changes.isEmpty());
        // The pause leaves time for a late or duplicate notification to arrive before the count is
        // checked.
        Thread.sleep(300);
        assertEquals("another key's change is not told", 1, changes.size());
        assertTrue(changes.get(0), changes.get(0).equals("vdplugin:true:true:true"));

        center.removeConfigChangedListener(listener);
        // After the listener is removed, a real change to "vdplugin" must add nothing to the list.
        run.putConfig("appconf.static", 4, "{'vdplugin':{'bundles':[{'bundleVersion':'3.0'}]},'other':'b'}");
        center.updateConfig();
        UpdateRun.await(() -> center.getConfigParams(context, "vdplugin").contains("3.0"));
        Thread.sleep(300);
        assertEquals("a removed listener is not told", 1, changes.size());
    }
}
