/*
 * Robolectric tests for several small utilities, each run against the application context that
 * Robolectric supplies. The tests share no fields. Within the red-dot test, each step reads the
 * preference values left by the steps before it, so those steps must stay in order. The installer
 * test clears FileProvider's static folder cache on entry and again on exit, so no other test sees
 * folders resolved for this test's context.
 */
package com.fenvolin.weishop.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.weishop.base.model.ZoneInfo;
import com.fenvolin.weishop.base.ui.adapter.FenvoLinAdapter;
import com.qualator.lib.light.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Zones from the asset, JSON to and from Bundles, the red-dot times, the adapter base and the apk handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class SmallUtilsTest {
    /**
     * Robolectric builds a new application for each test, so files and preferences written through
     * this context do not carry over between tests.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void zonesComeFromTheAsset() {
        List<ZoneInfo> zones = ZoneUtils.getZoneInfoList(context);
        // The zone list is expected to be a real data set, not a handful of placeholder entries.
        assertTrue(zones.size() > 10);
        // Dialling code 44 is expected to give the entry whose name is the Chinese for "United
        // Kingdom", filed under index letter "Y".
        ZoneInfo uk = ZoneUtils.findZoneInfoByCode(context, 44);
        assertEquals("英国", uk.mZoneName);
        assertEquals("Y", uk.mIndexStr);
        // An unknown code gives null instead of throwing.
        assertNull(ZoneUtils.findZoneInfoByCode(context, 99999));
    }

    @Test
    public void jsonAndBundleRules() {
        // A Bundle string that holds JSON object or array text is expected to come out as a nested
        // value, not as a quoted string, and ints and longs are expected to stay numbers.
        Bundle nested = new Bundle();
        nested.putString("goods", "{\"id\":7,\"tags\":[\"new\"]}");
        nested.putInt("small", 5);
        nested.putInt("count", 42);
        nested.putLong("big", 123L);
        nested.putString("none", "{}");
        nested.putString("list", "[]");
        nested.putString("name", "ok");
        // The embedded quotes must be escaped in the output, or the JSON.parseObject call below
        // would fail.
        nested.putString("said", "he said \"hi\"");
        JSONObject json = JSON.parseObject(JSONUtil.convertBundleToString(nested));
        assertEquals(7, json.getJSONObject("goods").getIntValue("id"));
        assertEquals("new", json.getJSONObject("goods").getJSONArray("tags").getString(0));
        assertEquals(5, json.get("small"));
        assertEquals(42, json.get("count"));
        // fastjson reads a small number back as an Integer, so the long 123 compares equal to the
        // int 123.
        assertEquals(123, json.get("big"));
        assertTrue(json.getJSONObject("none").isEmpty());
        assertTrue(json.get("list") instanceof JSONArray);
        assertEquals("ok", json.get("name"));
        assertEquals("he said \"hi\"", json.get("said"));
        // A null Bundle gives an empty string, not null.
        assertEquals("", JSONUtil.convertBundleToString(null));

        // In the other direction, a scalar becomes its string form ("1"), and a nested object is
        // stored as JSON text that can be parsed again.
        Bundle bundle = JSONUtil.parseJsonToBundle(JSON.parseObject("{\"a\":1,\"b\":{\"c\":2}}"));
        assertEquals("1", bundle.getString("a"));
        assertEquals(2, JSON.parseObject(bundle.getString("b")).getIntValue("c"));
        assertNull(JSONUtil.parseJsonToBundle(null));
    }

    @Test
    public void redHintTimesAndTheAdapterBase() {
        String local = RedHintUtil.SP_KEY_REDPOINT_LOCAL_TIME_ORDER;
        String server = RedHintUtil.SP_KEY_REDPOINT_SERVER_TIME_ORDER;
        // With neither key saved yet, the hint is shown.
        assertTrue(RedHintUtil.isShowRedHint(local, server));
        WDPreferenceUtils.saveInt(context, local, 3);
        WDPreferenceUtils.saveInt(context, server, 5);
        // With local time 3 and server time 5, the hint is hidden.
        assertFalse(RedHintUtil.isShowRedHint(local, server));
        RedHintUtil.updateLocalTime(local, server);
        // After updateLocalTime, the server key reads -1, and the hint shows again.
        assertEquals(-1, WDPreferenceUtils.loadInt(context, server, 0));
        assertTrue(RedHintUtil.isShowRedHint(local, server));
        WDPreferenceUtils.saveInt(context, server, 9);
        WDPreferenceUtils.saveInt(context, local, 0);
        assertTrue(RedHintUtil.isShowRedHint(local, server));

        // The subclass holds the data itself and uses mContext, which the base class takes from
        // its constructor.
        FenvoLinAdapter<String> adapter = new FenvoLinAdapter<String>(context) {
            private final List<String> items = new ArrayList<>();

            @Override
            public void appendData(List<String> source) {
                items.addAll(source);
                // ListView.getCount reads a count that is only refreshed when the adapter reports
                // a change, so without this call the check below would still see 0.
                notifyDataSetChanged();
            }

            @Override
            public void removeAllData() {
                items.clear();
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused as it is, and a new TextView is made only when none is
                // passed in.
                TextView view = convertView != null ? (TextView) convertView : new TextView(mContext);
                view.setText(items.get(position));
                return view;
            }
        };
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        adapter.appendData(Arrays.asList("shop", "goods"));
        assertEquals(2, list.getCount());
        assertEquals("goods", ((TextView) adapter.getView(1, null, list)).getText().toString());
        adapter.removeAllData();
        assertEquals(0, list.getCount());
    }

    @Test
    public void theInstallerGetsAnApkAddressItMayRead() {
        // FileProvider keeps each authority's folders in a static cache, and each test has folders of its own
        Map<?, ?> providerFolders = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        providerFolders.clear();
        try {
            assertTrue(AppUtils.installApp(context, new File(context.getFilesDir(), "update.apk")));
            // Robolectric records the started activity instead of launching it, so the install
            // intent can be read back here.
            Intent install = Shadows.shadowOf(context).getNextStartedActivity();
            // The apk must be handed over as a content URI with a read grant, not as a file path.
            assertEquals("content", install.getData().getScheme());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        } finally {
            // The cache is cleared in finally so that even a failed assertion leaves no folders
            // behind for other tests.
            providerFolders.clear();
        }
    }
}
