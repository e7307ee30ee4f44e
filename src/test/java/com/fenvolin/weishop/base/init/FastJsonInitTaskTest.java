/*
 * Launches FastJsonInitTask alone through the host, then parses JSON into Bean to show what the
 * registered codecs change. Explicit nulls become "", false or zero for String, Boolean, Integer,
 * Long and Double. A key missing from the JSON leaves its field null, and real values parse
 * unchanged.
 */
package com.fenvolin.weishop.base.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.qualator.framework.bundle.BundleApplication;
import com.qualator.framework.bundle.HostApplication;
import com.qualator.framework.init.IPluginInit;
import com.qualator.framework.init.InitTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** The fastjson codecs that the first start-up task registers, run as the host runs it. */
@RunWith(RobolectricTestRunner.class)
public class FastJsonInitTaskTest {

    /**
     * The fields are boxed so a null left by parsing can be told apart from a default value;
     * absent never appears in the JSON.
     */
    public static class Bean {
        public String s;
        public Boolean b;
        public Integer i;
        public Long l;
        public Double d;
        public String absent;
    }

    /** A bundle application whose task list holds the fastjson task only. */
    public static class FastJsonBundle extends BundleApplication implements IPluginInit {
        @Override
        public void onCreateWhenInit() {
        }

        @Override
        public List<InitTask> getInitTaskList() {
            return Collections.<InitTask>singletonList(new FastJsonInitTask());
        }
    }

    @Test
    public void explicitNullsParseToDefaultsAndMissingKeysStayUnset() {
        HostApplication host = (HostApplication) RuntimeEnvironment.getApplication();
        // The launch comes before any parsing and returns only FastJsonInitTask's name, so the
        // parses below run with its codecs registered.
        assertEquals(Collections.singletonList(FastJsonInitTask.class.getName()), host.launch(new FastJsonBundle()));

        Bean bean = JSON.parseObject("{\"s\":null,\"b\":null,\"i\":null,\"l\":null,\"d\":null}", Bean.class);
        assertEquals("", bean.s);
        assertEquals(Boolean.FALSE, bean.b);
        assertEquals(Integer.valueOf(0), bean.i);
        assertEquals(Long.valueOf(0L), bean.l);
        assertEquals(Double.valueOf(0.0), bean.d);
        assertNull(bean.absent);

        // Values that are present pass through unchanged.
        Bean set = JSON.parseObject("{\"s\":\"a\",\"b\":true,\"i\":7,\"l\":8,\"d\":1.5}", Bean.class);
        assertEquals("a", set.s);
        assertEquals(Boolean.TRUE, set.b);
        assertEquals(Integer.valueOf(7), set.i);
        assertEquals(Long.valueOf(8L), set.l);
        assertEquals(Double.valueOf(1.5), set.d);
    }
}
