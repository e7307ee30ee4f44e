/*
 * Parses local notification messages and turns them into scheduled jobs or cancellations.
 * handleNotificationMessage checks the JSON, then routes "set" to scheduleFromJson, "remove" to
 * cancelJobs and "removeAll" to cancelAllJobs. scheduleFromJson reads the message into a fastjson
 * model and converts its second-based times to millisecond delays. It then picks one of four job
 * kinds and stores the payload from buildPushData under extras key "params", which the job classes
 * read back and hand to sendLocalPush. The static appContext is set on each message and read for
 * tracing by the helpers here and by the job classes.
 */
package com.fenvolin.android.lib.bifrost_extension.job;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenvolin.android.lib.bifrost_extension.BifrostExtension;
import com.fenvolin.android.lib.bifrost_extension.model.BftLocalNotificationModel;
import com.fenvolin.android.lib.bifrost_extension.trace.BifrostTrace;
import com.fenvolin.android.lib.wdjobmanager.WDJobManager;
import com.fenvolin.android.lib.wdjobmanager.WDJobRequest;
import com.fenvolin.android.lib.wdjobmanager.utils.support.WDPersistableBundleCompat;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地任务管理器
 */

public class LocalNotificationHandler {
    /**
     * Protected so that ExactJob and FlexPeriodicJob, in the same package, can trace with it.
     * Every handleNotificationMessage call overwrites it, including calls that stop early.
     */
    protected static Context appContext;
    /**
     * 处理通知相关业务
     */
    public static void handleNotificationMessage(Context context, String message) {
        appContext = context;
        BifrostExtension.logger.d("BftLocalNotification 开始解析数据");
        BifrostTrace.record(context,"BftLocalNotification 开始解析数据");
        // Null or empty input stops here, before any JSON parsing.
        if (TextUtils.isEmpty(message)) {
            BifrostExtension.logger.d("待解析数据为空，解析终止");
            BifrostTrace.record(context,"待解析数据为空，解析终止");
            return;
        }
        try {
            JSONObject allParams = new JSONObject(message);
            BifrostExtension.logger.d("Push's allParams ："+allParams.toString());
            BifrostTrace.record(context,"Push's allParams ："+allParams.toString());
            // All three keys must be present for every action, so even a "removeAll" message needs
            // an id and params.
            if (!allParams.has("id") || !allParams.has("action") || !allParams.has("params")) {
                BifrostExtension.logger.d("关键字段缺失，请检查！任务自动终止");
                BifrostTrace.record(context,"关键字段缺失，请检查！任务自动终止");
                return;
            }

            String action = allParams.optString("action");
            if (TextUtils.isEmpty(action)){
                BifrostExtension.logger.d("action为空，任务将自动终止！");
                BifrostTrace.record(context,"action为空，任务将自动终止！");
                return;
            }

            // An unrecognised action falls through without any log.
            if ("set".equals(action)) {
                scheduleFromJson(allParams);
            } else if ("remove".equals(action)) {
                cancelJobs(allParams);
            } else if ("removeAll".equals(action)) {
                cancelAllJobs();
            }
        } catch (Throwable t) {
            // Catching Throwable keeps any failure from parsing or routing inside this method.
            t.printStackTrace();
            BifrostExtension.logger.d("解析过程中发生异常，请检查！任务将自动终止");
            BifrostTrace.record(context,"解析过程中发生异常，请检查！任务将自动终止");
        }
    }

    /**
     * 按参数创建Job 并调用
     */
    private static void scheduleFromJson(JSONObject allParams) {
        // Filled once with the push payload and handed to whichever job kind is chosen below.
        WDPersistableBundleCompat extras = new WDPersistableBundleCompat();
        WDJobRequest.NetworkType networkType = WDJobRequest.NetworkType.ANY;
        try {
            // The message id is passed as jobTag to the chosen builder; an empty id stops
            // scheduling here.
            String jobTag = allParams.optString("id");
            if (TextUtils.isEmpty(jobTag)){
                BifrostExtension.logger.d("jobTag为空，任务将自动终止！");
                BifrostTrace.record(appContext,"jobTag为空，任务将自动终止！");
                return;
            }
            // fastjson parses the same text again into the model. A null model or missing params
            // stops scheduling.
            BftLocalNotificationModel localNotificationModel = JSON.parseObject(allParams.toString()).toJavaObject(BftLocalNotificationModel.class);

            if (localNotificationModel == null || localNotificationModel.getParams() == null){
                BifrostExtension.logger.d("localNotificationModel 数据异常，任务将终止");
                BifrostTrace.record(appContext,"localNotificationModel 数据异常，任务将终止");
                return;
            }

            // Start, end, exact and trigger are seconds since the epoch and are later compared
            // with now; interval and flex are durations in seconds. A missing field becomes 0,
            // which disables any branch that needs it. A value that cannot be turned into a long
            // throws and ends in the catch below.
            long startMs = localNotificationModel.getParams().getStartTime() != null ? TimeUnit.SECONDS.toMillis(Long.valueOf(localNotificationModel.getParams().getStartTime())): 0;
            long endMs = localNotificationModel.getParams().getEndTime() != null ? TimeUnit.SECONDS.toMillis(Long.valueOf(localNotificationModel.getParams().getEndTime())) : 0;
            long exactTime = localNotificationModel.getParams().getExactTime() != null ? TimeUnit.SECONDS.toMillis(Long.valueOf(localNotificationModel.getParams().getExactTime())) : 0;
            long intervalTime = localNotificationModel.getParams().getIntervalTime() != null ? TimeUnit.SECONDS.toMillis(Long.valueOf(localNotificationModel.getParams().getIntervalTime())) : 0;
            long flexTime = localNotificationModel.getParams().getFlexTime() != null ? TimeUnit.SECONDS.toMillis(Long.valueOf(localNotificationModel.getParams().getFlexTime())) : 0;
            long triggerTime = localNotificationModel.getParams().getTriggerTime() != null ? TimeUnit.SECONDS.toMillis(Long.valueOf(localNotificationModel.getParams().getTriggerTime())) : 0;

            // Only a value equal to the string "true" sets a flag; null or any other value leaves
            // it false.
            boolean requiresEndMsInvalid = "true".equals(localNotificationModel.getParams().getRequiresEndMsInvalid());
            boolean updateNow = "true".equals(localNotificationModel.getParams().getUpdateCurrent());
            boolean requireNetwork = "true".equals(localNotificationModel.getParams().getRequireNetwork());
            boolean requiresCharging = "true".equals(localNotificationModel.getParams().getRequiresCharging());
            boolean requiresDeviceIdle = "true".equals(localNotificationModel.getParams().getRequiresDeviceIdle());
            BifrostExtension.logger.d("pushData： " + buildPushData(localNotificationModel));
            BifrostTrace.record(appContext,"pushData： " + buildPushData(localNotificationModel));

            // 这里把推送相关数据拼接在一起，放到extras里面去
            extras.putString("params", buildPushData(localNotificationModel));

            // One timestamp serves every future check, so all branches compare against the same
            // instant.
            long now = System.currentTimeMillis();

            // Branches are tried in order (window, exact, periodic, flex), and only the first
            // match schedules. Example: with start 60 s and end 120 s after now, startMs becomes
            // 60000 and endMs 120000, both delays from now. endMs is shifted by the same now but
            // is not checked on its own.
            if (startMs != 0 && endMs != 0 && startMs - now > 0) {
                startMs -= now;
                endMs -= now;
                BifrostExtension.logger.d("触发简单任务, jobTag: " + jobTag + ", startTime" + startMs + ", endTime: " + endMs + ", requiresEndMsInvalid: " + requiresEndMsInvalid +  ", updateNow: " + updateNow + ", extras: " + extras.toString());
                BifrostTrace.record(appContext,"触发简单任务, jobTag: " + jobTag + ", startTime" + startMs + ", endTime: " + endMs + ", requiresEndMsInvalid: " + requiresEndMsInvalid +  ", updateNow: " + updateNow + ", extras: " + extras.toString());

                scheduleWindowJob(jobTag, startMs, endMs, requiresEndMsInvalid, updateNow, requireNetwork, requiresCharging, requiresDeviceIdle, extras);
            } else if (exactTime != 0 && exactTime - now > 0) {
                // Reached when the window branch does not apply, for instance when startTime is
                // missing or already past. An exactTime 30 s ahead becomes a delay of 30000.
                exactTime -= now;
                BifrostExtension.logger.d("触发精准任务， jobTag: " + jobTag + ", exactTime: " + exactTime + "requiresEndMsInvalid: " + requiresEndMsInvalid + ", updateNow:" + updateNow + ", extras:" + extras.toString());
                BifrostTrace.record(appContext,"触发精准任务， jobTag: " + jobTag + ", exactTime: " + exactTime + "requiresEndMsInvalid: " + requiresEndMsInvalid + ", updateNow:" + updateNow + ", extras:" + extras.toString());

                scheduleExactJob(jobTag, exactTime, requiresEndMsInvalid,  updateNow, requireNetwork, requiresCharging, requiresDeviceIdle, extras);
            } else if (triggerTime != 0 && triggerTime - now > 0 && intervalTime != 0) {
                triggerTime -= now;
                BifrostExtension.logger.d("触发普通周期任务， jobTag: " + jobTag + ", triggerTime: " + triggerTime + ", intervalTime: " + intervalTime + ", updateNow: " + updateNow + ", extras: " + extras.toString());
                BifrostTrace.record(appContext,"触发普通周期任务， jobTag: " + jobTag + ", triggerTime: " + triggerTime + ", intervalTime: " + intervalTime + ", updateNow: " + updateNow + ", extras: " + extras.toString());

                schedulePeriodicJob(jobTag, triggerTime, intervalTime, updateNow,  requireNetwork, requiresCharging, requiresDeviceIdle, extras);
            } else if (intervalTime != 0 && flexTime != 0) {
                BifrostExtension.logger.d("触发弹性周期任务，jobTag: "+jobTag+ ", intervalTime: " + intervalTime + ", flexTime: "+flexTime+", updateNow: " + updateNow + ", extras: " + extras.toString());
                BifrostTrace.record(appContext,"触发弹性周期任务，jobTag: "+jobTag+ ", intervalTime: " + intervalTime + ", flexTime: "+flexTime+", updateNow: " + updateNow + ", extras: " + extras.toString());

                scheduleFlexJob(jobTag, intervalTime, flexTime, updateNow,  requireNetwork, requiresCharging, requiresDeviceIdle, extras);

            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in any step above ends here and schedules nothing.
            BifrostTrace.record(appContext,"发生异常，定时任务设置失败");

        }
    }


    /**
     * 取消本地通知相关任务
     */
    private static void cancelJobs(JSONObject allParams) {
        // params中，cancelIds
        if (allParams.has("params") && allParams.optJSONObject("params").has("cancelIds")) {
            // Each entry is read with optString, so a numeric id turns into its string form, and
            // each is passed to cancelAllForTag in turn. A null or empty array cancels nothing.
            JSONArray cancelIds = allParams.optJSONObject("params").optJSONArray("cancelIds");
            if (cancelIds != null && cancelIds.length() > 0) {
                for (int i = 0; i < cancelIds.length(); i++) {
                    WDJobManager.getInstance().cancelAllForTag(cancelIds.optString(i));
                }
            }
        }
    }
    /**
    * 取消所有的本地周期任务
    * */
    private static void cancelAllJobs(){
        // Needs nothing from the message; its id and params are not read.
        WDJobManager.getInstance().cancelAll();
    }



    // 简单定时任务
    private static void scheduleWindowJob(String jobTag, long startMs, long endMs, boolean requiresEndMsInvalid, boolean updateNow, boolean requireNetwork, boolean requiresCharging, boolean requiresDeviceIdle, WDPersistableBundleCompat extras) {
        // "Simple" is the tag JobCreator switches on to build the window job; jobTag is the
        // message id. The window bounds are delays already computed in scheduleFromJson.
        new WDJobRequest.Builder("Simple", jobTag)
                .setExecutionWindow(startMs, endMs)
                .setRequiresEndMsInvalid(requiresEndMsInvalid).setRequireNetwork(requireNetwork).setRequiresCharging(requiresCharging).setRequiresDeviceIdle(requiresDeviceIdle)
                .setExtras(extras).setPersisted(true).setUpdateCurrent(updateNow)
                .build().schedule();
    }

    // 精准定时任务
    private static void scheduleExactJob(String jobTag, long exactTime, boolean requiresEndMsInvalid, boolean updateNow, boolean requireNetwork, boolean requiresCharging, boolean requiresDeviceIdle, WDPersistableBundleCompat extras) {
        // Receives the delay computed in scheduleFromJson, not an absolute time.
        new WDJobRequest.Builder("exact", jobTag)
                .setExact(exactTime)
                .setRequiresEndMsInvalid(requiresEndMsInvalid).setRequireNetwork(requireNetwork).setRequiresCharging(requiresCharging).setRequiresDeviceIdle(requiresDeviceIdle)
                .setExtras(extras).setPersisted(true).setUpdateCurrent(updateNow)
                .build().schedule();
    }

    // 普通周期任务
    private static void schedulePeriodicJob(String jobTag, long triggerTime, long intervalTime, boolean updateNow, boolean requireNetwork, boolean requiresCharging, boolean requiresDeviceIdle, WDPersistableBundleCompat extras) {
        // Periodic and flex requests set no requiresEndMsInvalid, unlike the window and exact
        // requests.
        new WDJobRequest.Builder("periodic", jobTag)
                .setPeriodic(triggerTime, intervalTime)
                .setRequireNetwork(requireNetwork).setRequiresCharging(requiresCharging).setRequiresDeviceIdle(requiresDeviceIdle)
                .setUpdateCurrent(updateNow).setExtras(extras).setPersisted(true)
                .build().schedule();
    }

    // 弹性周期任务
    private static void scheduleFlexJob(String jobTag, long intervalTime, long flexTime, boolean updateNow, boolean requireNetwork, boolean requiresCharging, boolean requiresDeviceIdle, WDPersistableBundleCompat extras) {
        // intervalTime and flexTime arrive already converted from seconds to milliseconds.
        new WDJobRequest.Builder("flexPeriodic", jobTag)
                .setFlexPeriodic(intervalTime, flexTime)
                .setRequireNetwork(requireNetwork).setRequiresCharging(requiresCharging).setRequiresDeviceIdle(requiresDeviceIdle)
                .setUpdateCurrent(updateNow).setExtras(extras).setPersisted(true)
                .build().schedule();
    }


    /**
     * 构造PushData
     */
    private static String buildPushData(BftLocalNotificationModel localNotificationModel) {
        // Both values default to "", so a missing extras object still yields a payload with empty
        // t and route_data.
        String routeData = "";
        String t = "";
        if (localNotificationModel == null || localNotificationModel.getParams() == null){
            // This "" is stored under "params" and later sent by the job as an empty payload.
            return routeData;
        }

        if (localNotificationModel.getParams().getExtras() != null) {
            routeData = localNotificationModel.getParams().getExtras().getRoute_data();
            t = localNotificationModel.getParams().getExtras().getT();
        }
        try {
            // The params model's JSON form, from its getters.
            String paramsStr = JSON.toJSONString(localNotificationModel.getParams());
            // Rebuilt as an org.json object so that fields can be added and removed by key.
            JSONObject jsonObject = new JSONObject(paramsStr);

            jsonObject.put("appId", "com.example.app");
            // "id" and "fr" both carry the message id.
            jsonObject.put("id", localNotificationModel.getId());
            jsonObject.put("fr", localNotificationModel.getId());
            jsonObject.put("t", t);
            jsonObject.put("route_data", routeData);

            // 移除任务调度相关的属性字段
            jsonObject.remove("requiresCharging");
            jsonObject.remove("requiresDeviceIdle");
            jsonObject.remove("requiresEndMsInvalid");
            jsonObject.remove("requirementsEnforced");
            jsonObject.remove("networkType");
            jsonObject.remove("updateCurrent");

            // The time fields and the nested extras object are removed too. route_data and t were
            // already lifted to the top level, so the payload keeps only the remaining params
            // fields plus appId, id, fr, t and route_data.
            jsonObject.remove("startTime");
            jsonObject.remove("endTime");
            jsonObject.remove("triggerTime");
            jsonObject.remove("intervalTime");
            jsonObject.remove("flexTime");
            jsonObject.remove("exactTime");
            jsonObject.remove("extras");

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            BifrostTrace.record(appContext,"构造pushData发生异常"+e.toString());
            // On failure, an empty string is returned, and scheduleFromJson still stores it under
            // "params".
            return "";
        }
    }


}
