/*
 * Parses a remote command from JSON into a ModuleMessage, drops it when its valid time has run
 * out, and hands each module's message to every registered processor that accepts that module
 * name. The processors sit in one static list shared by the whole process, so a processor applies
 * to every command dispatched after it is registered.
 */
package com.fenvolin.android.lib.bifrost;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 远程指令分发。一条指令数据是 {@link ModuleMessage} 的 JSON 形式：
 * <pre>{"pushTime": 毫秒, "validTime": 毫秒, "throughMessages": {"模块名": 发给该模块的消息（JSON 对象或字符串）, ...}}</pre>
 * pushTime 与 validTime 都大于 0 且已过 pushTime + validTime 时整条丢弃；否则每个模块的消息按顺序交给
 * 处理该模块的已注册处理器。
 */
public final class Bifrost {
    private static final String TAG = "Bifrost";
    /**
     * A copy-on-write list, so each loop over it in dispatchData works on the snapshot taken when
     * that loop began, even if a processor registers meanwhile.
     */
    private static final List<BifrostProcessor> PROCESSORS = new CopyOnWriteArrayList<>();

    private Bifrost() {
    }

    public static void registerProcessor(BifrostProcessor processor) {
        // Null is ignored, and a processor equal to one already listed is not added twice.
        if (processor != null && !PROCESSORS.contains(processor)) {
            PROCESSORS.add(processor);
        }
    }

    public static void dispatchData(Context context, String data) {
        ModuleMessage moduleMessage = parse(data);
        if (moduleMessage == null) {
            return;
        }
        // The check runs only when both times are positive, and optLong gives 0 for a missing
        // field, so such a command never expires. Example: pushTime 1000 and validTime 500 drop
        // the command at 1501 ms but keep it at exactly 1500.
        if (moduleMessage.getValidTime() > 0 && moduleMessage.getPushTime() > 0
                && System.currentTimeMillis() > moduleMessage.getPushTime() + moduleMessage.getValidTime()) {
            Log.w(TAG, "command expired, pushTime " + moduleMessage.getPushTime() + ", validTime " + moduleMessage.getValidTime());
            return;
        }
        for (Map.Entry<String, String> entry : moduleMessage.getThroughMessages().entrySet()) {
            boolean handled = false;
            // No break here: every processor that accepts the module gets the message, in the
            // order they were registered.
            for (BifrostProcessor processor : PROCESSORS) {
                if (processor.canProcess(entry.getKey())) {
                    processor.process(context, entry.getKey(), entry.getValue());
                    handled = true;
                }
            }
            if (!handled) {
                Log.w(TAG, "no processor for module " + entry.getKey());
            }
        }
    }

    private static ModuleMessage parse(String data) {
        if (TextUtils.isEmpty(data)) {
            Log.w(TAG, "empty command");
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            ModuleMessage moduleMessage = new ModuleMessage();
            moduleMessage.setPushTime(json.optLong("pushTime"));
            moduleMessage.setValidTime(json.optLong("validTime"));
            LinkedHashMap<String, String> messages = new LinkedHashMap<>();
            // Without throughMessages the map stays empty and dispatch does nothing. A nested
            // object becomes its JSON text through String.valueOf, while a plain string stays as
            // it is.
            JSONObject through = json.optJSONObject("throughMessages");
            if (through != null) {
                Iterator<String> modules = through.keys();
                while (modules.hasNext()) {
                    String module = modules.next();
                    messages.put(module, String.valueOf(through.get(module)));
                }
            }
            moduleMessage.setThroughMessages(messages);
            return moduleMessage;
        } catch (Exception e) {
            Log.w(TAG, "unreadable command: " + e);
            return null;
        }
    }
}
