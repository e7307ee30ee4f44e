/*
 * Turns connection-lifecycle and failure events into string maps and hands them on along two
 * paths: moniter passes an event name, the map and a process flag to AppMonitorAgaent.trackEvent,
 * and report takes a Context and a map that usually carries an "active" key. The step methods from
 * startConnect to connectSuccess share the static sessionId. startConnect creates it, each later
 * step copies it into "loadsessionID", and connectSuccess resets it, so these steps belong in that
 * order within one attempt. oomContext gathers process diagnostics from /proc and the Java runtime
 * through fileContent. All members are static, and sessionId is the only field that changes.
 */
package com.qualator.lib.light;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.qualator.lib.light.network.session.ConnConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * For APM
 */
public class ReportManager {
    private static final String REPORT_APP_KEY = "YOUR_REPORT_APP_KEY";
    private static final String REPROT_EVENTID = "3050";
    /**
     * A plain static field with no locking: startConnect writes a new value, connectSuccess resets
     * it, and every step method in between reads whatever it holds at the time of the call.
     */
    private static String sessionId = "";

    /**
     * Puts a connection setup duration in the first bucket whose upper bound it falls below. For
     * example, 2500 ms misses "<1000" and "<2000" and lands in "<3000". 10000 ms or more is
     * reported exactly, so 12000 gives "=12000", and a negative value falls in "<1000". The raw
     * value goes along as "time".
     */
    public static void connectCreateTime(long ms){
        String time_range;
        if(ms < 1000){
            time_range = "<1000";
        } else if(ms < 2000){
            time_range = "<2000";
        } else if(ms < 3000){
            time_range = "<3000";
        } else if(ms < 5000){
            time_range = "<5000";
        } else if(ms < 8000){
            time_range = "<8000";
        } else if(ms < 10000) {
            time_range = "<10000";
        } else {
            time_range = "=" + ms;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("time", Long.toString(ms));
        map.put("time_range", time_range);
        moniter("connect_create_time", map, true);
    }

    public static void startMainProcessService(Context context){
        Map<String, String> map = new HashMap<String, String>();
        // moniter is called before the "active" key is put into this same map instance, which then
        // goes to report.
        moniter("connect_start_mainprocessservice", map, true);
        //apm
        map.put("active", "au2a3g.d4jcml3g.d4xqi79zfr.0");
        report(context, map);
    }

    /**
     * Sends the caller's bind flag and process name as strings under the connect_unbind event.
     */
    public static void onUnbind(boolean bind, String name){
        Map<String, String> map = new HashMap<String, String>();
        map.put("isBind", Boolean.toString(bind));
        map.put("processName", name);
        moniter("connect_unbind", map, true);
    }

    public static void ipcSendMessageError(Context context, String name, String error){
        Map map = new HashMap<String, String>();
        // Joins the process name and the error text with an arrow, e.g. "main" and "timeout" give
        // "main-->timeout".
        map.put("error", name + "-->" + error);
        moniter("connect_ipc_message_error", map, true);
        //apm
        map.put("active", "au2a3g.d4jcml3g.sxnht9y66r.0");
        report(context, map);
    }

    public static void socketCreateError(Context context, String error, String ip){
        Map<String, String> map = new HashMap<String, String>();
        map.put("error", error);
        map.put("ip", ip);
        moniter("connect_socket_create_error", map, true);
    }

    public static void socketCloseOnError(Context context, String error){
        Map<String, String> map = new HashMap<String, String>();
        map.put("error", error);
        moniter("connect_socket_close_error", map, true);
        //apm
        map.put("active", "au2a3g.d4jcml3g.n6r1s2lnmi.0");
        report(context, map);
    }

    public static void noRemoteProcess(String remote, String local){
        Map<String, String> map = new HashMap<String, String>();
        map.put("remote", remote);
        map.put("local", local);
        moniter("connect_no_remote_process", map, true);
    }

    public static void receiveDataOutOfBounds(boolean isLogin, boolean isWaitingLoginRsp){
        Map map = new HashMap<String, String>();
        // String concatenation turns each flag into "true" or "false".
        map.put("isLogin", isLogin + "");
        map.put("isWaitLoginRes", isWaitingLoginRsp + "");
        ReportManager.moniter("connect_receive_data_oob", map, true);
    }

    /**
     * Seeds an APM map with the event id under "id" and single-space placeholders for "viewpath"
     * and "title"; each caller then adds its own keys.
     */
    private static Map getAPMDefaultMap(String eventId, String vc, String vi){
        Map map = new HashMap<String, String>();
        map.put("id", eventId);
        map.put("viewpath", " ");
        map.put("title", " ");
        return map;
    }

    /**
     * Opens a new session whose id is the current epoch milliseconds followed directly by the
     * decimal digits of a random long, e.g. 5000 and 42 give "500042". Each step event stores both
     * wall-clock time (activetime) and time since boot (boottime), and the latter does not move
     * when the wall clock is changed.
     */
    public static void startConnect(Context context){
        Random random = new Random();
        long randomPart = Math.abs(random.nextLong());
        sessionId = String.valueOf(System.currentTimeMillis()) + String.valueOf(randomPart);
        Map map = getAPMDefaultMap("au2a3g.d4jcml3g.um3y6nu3di.0", "", "");
        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.um3y6nu3di.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        ReportManager.report(context, map);
    }

    public static void startLoadAddress(Context context){
        Map map = getAPMDefaultMap("au2a3g.d4jcml3g.9bkyj2x1or.0", "", "");
        // Reuses the id set by the latest startConnect; if called out of order, the map carries
        // whatever value the field currently holds.
        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.9bkyj2x1or.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        ReportManager.report(context, map);
    }

    public static void loadAddressSuccess(Context context){
        Map map = getAPMDefaultMap("au2a3g.d4jcml3g.1x6pxk1emi.0", "", "");
        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.1x6pxk1emi.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        ReportManager.report(context, map);
    }

    public static void startSocketConnect(Context context){
        Map map = getAPMDefaultMap("au2a3g.d4jcml3g.h6q8evobt9.0", "", "");
        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.h6q8evobt9.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        ReportManager.report(context, map);
    }

    /**
     * Same shape as the other step events, plus the address that was reached.
     */
    public static void socketConnectSuccess(Context context, String address){
        Map map = getAPMDefaultMap("au2a3g.d4jcml3g.zxbg2v5cdi.0", "", "");
        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.zxbg2v5cdi.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        map.put("address", address);
        ReportManager.report(context, map);
    }

    public static void startSendConnectPacket(Context context){
        Map map = getAPMDefaultMap("au2a3g.d4jcml3g.48l7ue4s4i.0", "", "");
        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.48l7ue4s4i.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        ReportManager.report(context, map);
    }

    public static void sendConnectPacketSuccess(Context context){
        Map map = getAPMDefaultMap("au2a3g.d4jcml3g.rn9971fw29.0", "", "");
        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.rn9971fw29.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        ReportManager.report(context, map);
    }

    /**
     * Reports with the current session id and only then resets the field, so this event still
     * carries the id but later step events do not.
     */
    public static void connectSuccess(Context context){
        Map map = getAPMDefaultMap("au2a3g.d4jcml3g.oh8g4iy66r.0", "", "");
        map.put("loadsessionID", sessionId);
        map.put("active", "au2a3g.d4jcml3g.oh8g4iy66r.0");
        map.put("activetime", Long.toString(System.currentTimeMillis()));
        map.put("boottime", Long.toString(SystemClock.elapsedRealtime()));
        map.put("uid", " ");
        ReportManager.report(context, map);
        sessionId = "";
    }

    /**
     * Per-address results are sent without loadsessionID, so they are not tied to a session.
     */
    public static void addressConnectFail(Context context, String address, String reason){
        Map map = getAPMDefaultMap("au2a3g.d4jcml3g.daouwyiudi.0", "", "");
        map.put("active", "au2a3g.d4jcml3g.daouwyiudi.0");
        map.put("address", address);
        map.put("reason", reason);
        report(context, map);
    }

    /**
     * used is sent without conversion under "time".
     */
    public static void addressConnectSuccess(Context context, String address, long used){
        Map map = getAPMDefaultMap("au2a3g.ZFo2uP9UzXDnat1xK3qO.iSH05yv2eP.0","","");
        map.put("active", "au2a3g.ZFo2uP9UzXDnat1xK3qO.iSH05yv2eP.0");
        map.put("address", address);
        map.put("time", Long.toString(used));
        report(context, map);
    }

    public static void smartHeartBeatFail(Context context, ConnConfiguration config, int min, int max, int step, long scheduleInterval, long actualInterval, int successCount, long successMonitor){
        // Host and port are read from config, so a null config returns before anything is built or
        // reported; the other arguments are sent as decimal strings without checks.
        if (config == null) return;
        Map map = getAPMDefaultMap("au2a3g.avX4_fRbQkeJDZTY70qr.NKHboZQqsv.0","","");
        map.put("active", "au2a3g.avX4_fRbQkeJDZTY70qr.NKHboZQqsv.0");
        map.put("host", config.host);
        map.put("port", Integer.toString(config.port));
        map.put("min", Integer.toString(min));
        map.put("max", Integer.toString(max));
        map.put("step", Integer.toString(step));
        map.put("scheduleInterval", Long.toString(scheduleInterval));
        map.put("actualInterval", Long.toString(actualInterval));
        map.put("successCount", Integer.toString(successCount));
        map.put("successMonitor", Long.toString(successMonitor));
        report(context, map);
    }

    public static void serviceMoniter(Context context, long aliveTime){
        // Zero or negative alive times are dropped. Unlike the other APM reports, this map gets no
        // "active" key.
        if(aliveTime <= 0){
            return;
        }
        Map map = getAPMDefaultMap("au2a3g.tfti4k3cseqjwd70mapc.t_9cjquria.0","","");
        map.put("aliveTime", Long.toString(aliveTime));
        report(context, map);
    }

    /**
     * Builds a diagnostic snapshot of the current process: the number of entries in /proc/<pid>/fd
     * (one per open descriptor), the text of its limits and status files, and Java heap figures in
     * whole megabytes.
     */
    public static void oomContext(Context context) {
        Map map = new HashMap<String, String>();
        File file;
        int pid = android.os.Process.myPid();

        file = new File("/proc/" + pid + "/fd");
        File[] files = file.listFiles();
        // listFiles returns null when the directory cannot be listed, so a placeholder is stored
        // in place of a count.
        if (files != null) {
            map.put("fd", "" + files.length);
        } else {
            map.put("fd", "unkunow");
        }

        map.put("limits", fileContent("/proc/" + pid + "/limits"));
        map.put("status", fileContent("/proc/" + pid + "/status"));

        // Integer division truncates, e.g. a 268435456-byte max heap prints as 256 MB and 1.9 MB
        // in use prints as 1 MB; used memory is the heap reserved so far minus its free part.
        map.put("memory",
                "Java Heap Max : " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB\r\n" +
                        "Current used  : " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024) + " MB\r\n");

        moniter("connect_receive_data_oob", map, true);
    }

    /**
     * Reads a text file line by line and rejoins the lines with CRLF. A null or empty path gives
     * an empty string, and any open or read failure prints the stack trace and gives the
     * placeholder. RandomAccessFile.readLine maps each byte to one char rather than decoding a
     * charset.
     */
    private static String fileContent(String file) {
        if (TextUtils.isEmpty(file)) return "";
        RandomAccessFile rd = null;
        try {
            rd = new RandomAccessFile(file, "r");
            String line = null;
            StringBuilder content = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                content.append(line).append("\r\n");
            }
            return content.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the file on both the success and the failure paths; the return inside the try
            // still runs this block first.
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "unkunow";
    }

    /**
     * Every tracked event in this class goes through here, and every caller passes true for
     * isProcess, which is forwarded unchanged.
     */
    private static void moniter(String event, Map<String, String> data, boolean isProcess){
        AppMonitorAgaent.trackEvent(event, data, isProcess);
    }

    private static void report(Context context, Map<String, String> map){
    }
}
