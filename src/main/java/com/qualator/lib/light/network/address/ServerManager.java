/*
 * Supplies the server addresses that connections are tried against, from a JSON config held in
 * preferences under "light_server_config" or, failing that, the bundled asset "server.conf".
 * Remote config is fetched synchronously on first use and later asynchronously with a ten-minute
 * throttle. It is parsed into "entry" (ip) and "safelink" lists, ip entries are shuffled within
 * each weight, and the normalized result is stored back. getAddressSort builds ip entries followed
 * by safe links once and caches a SimpleAddressSort over them. connectFail drops that list and
 * forces a refetch. A debug preference flag bypasses all of it with a single address.
 */
package com.qualator.lib.light.network.address;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.LightException;
import com.qualator.lib.light.utils.LightUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 链接管理类
 *
 */
public class ServerManager {
    private final Logger logger = LightUtils.getDefaultLogger();

    /**
     * 线上配置
     */
    private static final String SERVER_CONFIG_URL = "http://msconf.api.config.example/conf/server";

    /**
     * TEST配置
     */
    private static final String SERVER_CONFIG_URL_TEST = "http://10.1.125.64:8080/conf/server";

    /**
     * 单链接失败重新连接次数
     */
    private static final int singelLinkReconnectCount = 3;
    /**
     * 单ip链接失败重连次数
     */
    private static final int singelIpReconnectCount = 2;
    /**
     * 更新配置最小间隔时间
     */
    private static final long MIN_INTERVAL_CHECK = 10 * 60 * 1000;
    /**
     * Eager singleton, so addressList and mIAddressSort are shared by every caller of getInstance.
     */
    private static ServerManager mConnectionServerManager = new ServerManager();

    /**
     * Ip列表
     */
    private List<ServerInfo> addressList;
    /**
     * Cached sorter wrapping addressList; replaced whenever addressList is rebuilt, so weight
     * changes it made to old ServerInfo objects are discarded.
     */
    private IAddressSort mIAddressSort;

    private ServerManager() {
    }

    public static ServerManager getInstance() {
        return mConnectionServerManager;
    }

    /**
     * The debug preference flag switches between the test and the live config endpoint.
     */
    public String getServerUrl(Context context) {
        if (isDebug(context)){
            return SERVER_CONFIG_URL_TEST;
        }
        return SERVER_CONFIG_URL;
    }

    /**
     * Without a stored config, execute blocks the calling thread until the request finishes.
     * Network or parse failures are only logged, so the preference stays empty, readers fall back
     * to the asset, and the next call retries the blocking fetch. With a stored config it
     * delegates to the throttled asynchronous refresh.
     */
    public void checkOrUpdateServerConfig(final Context context) {
        if (isDebug(context)) {
            return;
        }

        String serverConfigSave = LightUtils.getPreferenceEntry(context).getString("light_server_config");

        if (TextUtils.isEmpty(serverConfigSave)) {
            //第一次同步连配置
            logger.i("will request server conf sync");
            try {
                OkHttpClient okClient  = new OkHttpClient();
                Request request = new Request.Builder().url(getServerUrl(context)).build();
                Response response = okClient.newCall(request).execute();

                if (null != response && null != response.body()){
                    String serverConfig = response.body().string();
                    if (!TextUtils.isEmpty(serverConfig)){
                        logger.i("request server conf sync success : " + serverConfig);
                        
                        // saveServerConfig ignores bodies that mention neither "entry" nor
                        // "safelink", so a response like that leaves nothing stored.
                        saveServerConfig(context, serverConfig);
                    }
                }
            } catch (Exception e) {
                logger.w("request server conf error ",e);
            }

        } else {
            updateServerConfig(context,false);
        }

    }

    /**
     * 获取地址排序类
     */
    public IAddressSort getAddressSort(Context context) throws LightException.NoServerAddressException {
        // Debug path builds a single address from preferences with three attempts and a new sorter
        // on every call; nothing is cached, so its weight changes last only as long as the
        // returned sorter.
        if (isDebug(context)) {
            String address = LightUtils.getPreferenceEntry(context).getString("light_key_address", "10.2.128.124");
            int port = LightUtils.getPreferenceEntry(context).getInt("light_key_port", 8081);
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.serverAddress = address;
            serverInfo.serverPort = port;
            serverInfo.connectCount = 3;
            List<ServerInfo> list = new ArrayList<ServerInfo>();
            list.add(serverInfo);
            return new SimpleAddressSort(list);
        }

        // True on first use and after connectFail nulls the list; also true when the last parse
        // produced no valid entries, so parsing is retried each call.
        if (null == addressList || addressList.isEmpty()) {
            initServerInfoList(context);

            // A fresh sorter is needed because the old one still points at the discarded list.
            mIAddressSort = new SimpleAddressSort(addressList);
        }

        if (mIAddressSort == null) {
            mIAddressSort = new SimpleAddressSort(addressList);
        }
        return mIAddressSort;
    }

    /**
     * 获取最大连接数
     */
    public int getMaxConnectCount(Context context) {
        // Returns the stored or asset "max_connect" value; 0 when neither config exists or the
        // value is missing or unparsable.
        String serverConfigSave = LightUtils.getPreferenceEntry(context)
                .getString("light_server_config");

        // 如果本地没有存储，加载本地配置文件
        if (TextUtils.isEmpty(serverConfigSave)) {
            serverConfigSave = loadServerConfigFromLocal(context);
        }

        if (TextUtils.isEmpty(serverConfigSave)) {
            return 0;
        } else {
            return parseMaxConcurrentConnect(serverConfigSave);
        }
    }

    public void connectSuccess(Context context) {
    }

    /**
     * 链接接观失败
     */
    public void connectFail(Context context) {
        // Nulling the list makes the next getAddressSort reparse. The forced refresh skips the
        // ten-minute throttle, but it completes asynchronously, so that reparse may still read the
        // previous stored config.
        addressList = null;
        logger.d("connect fail,update server config");
        updateServerConfig(context, true);
    }

    /**
     * 初始化链接地址列表
     */
    private void initServerInfoList(Context context) throws LightException.NoServerAddressException {
        // Throws only when neither preferences nor the asset yield any text; a config that parses
        // to nothing leaves addressList empty instead.
        String serverConfigSave = LightUtils.getPreferenceEntry(context).getString("light_server_config");
        if (TextUtils.isEmpty(serverConfigSave)) {
            logger.i("no serverConfig can be use,load local config");
            serverConfigSave = loadServerConfigFromLocal(context);
        }

        if (TextUtils.isEmpty(serverConfigSave)) {
            throw new LightException.NoServerAddressException();
        }

        List<ServerInfo> ipList = parseIpInfoList(serverConfigSave);
        List<ServerInfo> safeLinkList = parseSafeLinkInfoList(serverConfigSave);

        // Ip entries come first, then safe links; the ip order is whatever weight-sorted shuffle
        // was stored at save time.
        addressList = new ArrayList<ServerInfo>();
        addressList.addAll(ipList);
        addressList.addAll(safeLinkList);
    }

    /**
     * 解析ip列表
     */
    private List<ServerInfo> parseIpInfoList(String serverConfig) {
        List<ServerInfo> serverInfos = new ArrayList<ServerInfo>();
        if (!TextUtils.isEmpty(serverConfig)) {
            try {
                // 去掉jsoncallback,解析json
                String jsoncallback = "callback\\(";
                String tmpConfig = serverConfig.replaceAll("ms_jsonconf_callback\\(", "");
                tmpConfig = tmpConfig.replaceAll(jsoncallback, "");
                if (tmpConfig.endsWith(")")) {
                    tmpConfig = tmpConfig.substring(0, tmpConfig.length() - 1);
                }
                JSONObject connectJsonObject = new JSONObject(tmpConfig);
                JSONArray entry = connectJsonObject.getJSONArray("entry");

                for (int i = 0; i < entry.length(); i++) {
                    JSONObject sub = entry.getJSONObject(i);
                    ServerInfo serverInfo = new ServerInfo();
                    // Server responses use "ip"; the config this class stores uses "address", so
                    // the fallback lets saved configs be parsed again.
                    serverInfo.serverAddress = sub.optString("ip");
                    serverInfo.serverPort = sub.optInt("port");
                    serverInfo.weight = sub.optInt("weight");
                    if (TextUtils.isEmpty(serverInfo.serverAddress)) {
                        serverInfo.serverAddress = sub.optString("address");
                    }
                    // Attempt count and timeout are not stored, so every parse assigns two
                    // attempts and 10 s to ip entries.
                    serverInfo.connectCount = singelIpReconnectCount;
                    serverInfo.timeout = 10 * 1000;

                    // Duplicates are judged by address and port only, keeping the first; e.g. two
                    // entries for the same host and port with weights 3 and 5 keep weight 3.
                    // Entries without an address or with port ≤ 0 are dropped.
                    if (!serverInfos.contains(serverInfo) && serverInfo.isAvailable()) {
                        serverInfos.add(serverInfo);
                    }

                }
            } catch (Exception e) {
                // A missing "entry" array or malformed JSON stops the loop, but entries added
                // before the error are still returned.
                logger.e("parse ip info list error", e);
            }
        }
        return serverInfos;
    }

    /**
     * 解析安全链接列表
     */
    private List<ServerInfo> parseSafeLinkInfoList(String serverConfig) {
        List<ServerInfo> serverInfos = new ArrayList<ServerInfo>();
        if (!TextUtils.isEmpty(serverConfig)) {
            try {
                // 去掉jsoncallback,解析json
                String jsoncallback = "callback\\(";
                String tmpConfig = serverConfig.replaceAll("ms_jsonconf_callback\\(", "");
                tmpConfig = tmpConfig.replaceAll(jsoncallback, "");
                if (tmpConfig.endsWith(")")) {
                    tmpConfig = tmpConfig.substring(0, tmpConfig.length() - 1);
                }
                JSONObject connectJsonObject = new JSONObject(tmpConfig);
                JSONArray entry = connectJsonObject.getJSONArray("safelink");

                for (int i = 0; i < entry.length(); i++) {
                    JSONObject sub = entry.getJSONObject(i);
                    ServerInfo serverInfo = new ServerInfo();
                    serverInfo.serverAddress = sub.optString("link");
                    serverInfo.serverPort = sub.optInt("port");
                    serverInfo.weight = sub.optInt("weight");

                    if (TextUtils.isEmpty(serverInfo.serverAddress)) {
                        serverInfo.serverAddress = sub.optString("address");
                    }
                    // 安全链接最大重试次数3次
                    serverInfo.connectCount = singelLinkReconnectCount;
                    // 安全链接默认权重11
                    serverInfo.weight = ServerInfo.SAVELINK_WEIGHT;
                    // 安全链接，默认20s
                    serverInfo.timeout = 20 * 1000;

                    // Unlike the ip list, duplicates are not filtered here.
                    if (serverInfo.isAvailable()) {
                        serverInfos.add(serverInfo);
                    }
                }
            } catch (Exception e) {
                logger.e("parse safe link info list error", e);
            }
        }
        return serverInfos;
    }

    /**
     * 解析最大连接数
     */
    private int parseMaxConcurrentConnect(String serverConfig) {
        if (!TextUtils.isEmpty(serverConfig)) {
            try {
                // 去掉jsoncallback,解析json
                String jsoncallback = "callback\\(";
                String tmpConfig = serverConfig.replaceAll("ms_jsonconf_callback\\(", "");
                tmpConfig = tmpConfig.replaceAll(jsoncallback, "");

                JSONObject connectJsonObject = new JSONObject(tmpConfig);
                return connectJsonObject.optInt("max_connect");
            } catch (Exception e) {
                logger.e("parse max coucurrent connect error", e);
            }
        }
        return 0;
    }

    /**
     * 异步更新服务器配置
     */
    private void updateServerConfig(final Context context, final boolean forceRefresh) {
        if (isDebug(context)) {
            return;
        }
        if (!forceRefresh) {
            long prevRequestTime = LightUtils.getPreferenceEntry(context).
                    getLong("light_last_check_server_time");
            long interval = Math.abs(System.currentTimeMillis() - prevRequestTime);
            if (interval < MIN_INTERVAL_CHECK) {
                // 如果距离上次更新请求时间没有超过10分钟，放弃
                return;
            }
        }

        logger.i("will request server conf");

        OkHttpClient okClient  = new OkHttpClient();
        Request request = new Request.Builder().url(getServerUrl(context)).get().build();
        Call call = okClient.newCall(request);

        // The callback runs on an OkHttp worker thread and only rewrites preferences; addressList
        // picks up the new config at its next rebuild.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logger.e("request server config error", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null != response && null != response.body()){
                    String serverConfig = response.body().string();
                    if (!TextUtils.isEmpty(serverConfig)){
                        logger.i("request server conf success : " + serverConfig);

                        saveServerConfig(context, serverConfig);
                    }
                }
            }
        });
    }

    /**
     * 保存服务器配置，按权值排序
     */
    private void saveServerConfig(Context context, String serverConfig) {
        if (TextUtils.isEmpty(serverConfig)) {
            return;
        }

        // A cheap text check to avoid replacing a stored config with a response containing neither
        // list.
        if (serverConfig.indexOf("entry") < 0 && serverConfig.indexOf("safelink") < 0) {
            return;
        }

        List<ServerInfo> ipList = parseIpInfoList(serverConfig);
        List<ServerInfo> safeLinkList = parseSafeLinkInfoList(serverConfig);
        int maxConnect = parseMaxConcurrentConnect(serverConfig);

        // Only ip entries are shuffled; safe links keep the order the server sent.
        ipList = sortServerList(ipList);

        String saveData = changeServerInfoListToJsonString(ipList, safeLinkList, maxConnect);
        LightUtils.getPreferenceEntry(context).putString("light_server_config", saveData.toString());
        LightUtils.getPreferenceEntry(context).putLong("light_last_check_server_time", System.currentTimeMillis());

        logger.v("random sort server config success:[" + saveData.toString() + "]");
    }

    /**
     * 按权重大小排序列表, 0-10,0的优先级最高，可以使用，10为最低，备用
     */
    private List<ServerInfo> sortServerList(List<ServerInfo> serverList) {
        Set<Integer> weightsSet = new HashSet<Integer>();
        for (int i = 0; i < serverList.size(); i++) {
            weightsSet.add(serverList.get(i).weight);
        }

        Integer[] weights = new Integer[weightsSet.size()];
        weightsSet.toArray(weights);
        Arrays.sort(weights);

        Map<Integer, ArrayList<ServerInfo>> weightsMap = new HashMap<Integer, ArrayList<ServerInfo>>();
        for (int i = 0; i < weights.length; i++) {
            weightsMap.put(weights[i], new ArrayList<ServerInfo>());
        }

        for (int i = 0; i < serverList.size(); i++) {
            ServerInfo serverinfo = serverList.get(i);
            ArrayList<ServerInfo> serverInfos = weightsMap.get(serverinfo.weight);
            int insertIndex = 0;
            if (!serverInfos.isEmpty()) {
                // 随机产生0到serverInfos.size 的随机数
                insertIndex = Math.abs(new Random().nextInt(serverInfos.size() + 1));
            }

            // 防止越界
            if (insertIndex > serverInfos.size()) {
                insertIndex = serverInfos.size();
            }

            // 将当前serverInfo加入到他对应权重的列表的随机位置
            serverInfos.add(insertIndex, serverinfo);
        }
        // Concatenating groups in sorted weight order gives lowest weight first.
        ArrayList<ServerInfo> sortedServerList = new ArrayList<ServerInfo>();
        for (int i = 0; i < weights.length; i++) {
            sortedServerList.addAll(weightsMap.get(weights[i]));
        }
        return sortedServerList;
    }

    /**
     * 从本地获取链接配置
     */
    private String loadServerConfigFromLocal(Context context) {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = context.getAssets().open("server.conf");
            if (is != null) {
                bos = new ByteArrayOutputStream();
                byte[] buff = new byte[2048];
                int read = 0;
                while ((read = is.read(buff)) != -1) {
                    bos.write(buff, 0, read);
                    continue;
                }
                return new String(bos.toByteArray());
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    logger.e("inputstream close exception", e);
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    logger.e("bos close exception", e);
                }
            }
        }
    }

    /**
     * Preference flag, false by default; it selects the test endpoint, disables remote fetches and
     * forces the single-address list.
     */
    private boolean isDebug(Context context) {
        return LightUtils.getPreferenceEntry(context).getBoolean("light_key_debug", false);
    }

    /**
     * Both lists are written under "address", which the parsers read as a fallback; returns null
     * if building the JSON fails.
     */
    private String changeServerInfoListToJsonString(List<ServerInfo> ipList, List<ServerInfo> safeLinkList, int maxConnect) {
        try {
            JSONObject serverObject = new JSONObject();
            JSONArray ipJson = new JSONArray();
            JSONArray linkJson = new JSONArray();
            for (ServerInfo item : ipList) {
                JSONObject sub = new JSONObject();
                sub.put("address", item.serverAddress);
                sub.put("port", item.serverPort);
                sub.put("weight", item.weight);
                ipJson.put(sub);
            }
            serverObject.put("entry", ipJson);

            for (ServerInfo item : safeLinkList) {
                JSONObject sub = new JSONObject();
                sub.put("address", item.serverAddress);
                sub.put("port", item.serverPort);
                sub.put("weight", item.weight);
                linkJson.put(sub);
            }
            serverObject.put("safelink", linkJson);

            serverObject.put("max_connect", maxConnect);

            return serverObject.toString();

        } catch (Exception e) {
            logger.e("changeServerInfoListToJsonString error", e);
        }

        return null;
    }

    /**
     * Mutable per-server record; SimpleAddressSort changes weight in place. Defaults: weight 10,
     * two attempts, 10 s timeout.
     */
    public final static class ServerInfo {
        public String serverAddress;
        public int serverPort;
        public int weight = MAX_WEIGHT;
        public int connectCount = singelIpReconnectCount;
        public int timeout = 10 * 1000;

        public static final int MAX_WEIGHT = 10;
        public static final int SAVELINK_WEIGHT = 11;

        public boolean isAvailable() {
            return (!TextUtils.isEmpty(serverAddress)) && (serverPort > 0);
        }

        @Override
        public String toString() {
            return "address:" + serverAddress + ", serverPort:" + serverPort + ", weight:" + weight + ", connectCount:" + connectCount;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ServerInfo)) {
                return false;
            }

            ServerInfo cmp = (ServerInfo) o;

            // Identity is address plus port only; weight, attempts and timeout are ignored,
            // matching the duplicate check while parsing.
            return serverAddress.equals(cmp.serverAddress) && (serverPort == cmp.serverPort);
        }

        @Override
        public int hashCode() {
            // Kept consistent with equals by hashing only address and port.
            return TextUtils.isEmpty(serverAddress) ? 0 : serverAddress.hashCode() + serverPort;
        }

    }

}
