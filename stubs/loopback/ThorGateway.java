package loopback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Thor API gateway (a server that cannot be had): a small HTTP server on 127.0.0.1 that the
 * Thor stand-in calls ({@code POST /<scope>/<name>/<version>} with the request map as JSON). Each reply is
 * computed from the data folder that the run hands it, read again on every request:
 * <ul>
 * <li>{@code <data>/<scope>/<name>/<version>.json}: the API's result document; the reply is
 * {@code {"status":{"code":0,"message":"OK"},"result":<document>}}.</li>
 * <li>{@code <data>/<scope>/<name>/<version>/} holding numbered config documents ({@code 1.json},
 * {@code 2.json}, ...): a config service. The request's {@code version} names the config version that the
 * client holds; the reply's result is {@code {version, requestVersion, delta, config, md5}}: the latest
 * version, a delta against the client's version when the folder holds that version (the keys whose values
 * differ, nested objects compared key by key), else the full config, and the md5 of the full latest config
 * in the form the client checks (fastjson, sorted fields, null lists and strings as empty).</li>
 * <li>{@code <data>/<scope>/<name>/<version>.<field>/} for a field of the request: the result is the document
 * {@code <value>.json} named by that field's value (e.g. {@code parent_id} choosing the children of an address
 * node), else {@code default.json} there.</li>
 * <li>a plain GET of {@code /files/<path>}: the file {@code <data>/files/<path>} (HTTP 404 when there is none),
 * from the first byte that a {@code Range: bytes=N-} header asks for (206) when it has one.</li>
 * <li>anything else: {@code {"status":{"code":404,"message":"no such API ..."}}}.</li>
 * </ul>
 * The response headers that the run sets are added to every reply, and every request is kept.
 */
public class ThorGateway {

    /** One request that the gateway got. */
    public static class Received {
        public final String path;
        public final JSONObject body;

        Received(String path, JSONObject body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    private final File data;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final List<Received> received = new ArrayList<>();
    private HttpServer server;

    public ThorGateway(File data) {
        this.data = data;
    }

    /** Starts on a free port of 127.0.0.1 and returns the base address, e.g. http://127.0.0.1:41234. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Adds the header to every later reply; a null value takes it away. */
    public synchronized void setHeader(String name, String value) {
        if (value == null) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
    }

    /** The requests so far, oldest first. */
    public synchronized List<Received> requests() {
        return new ArrayList<>(received);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/files/")) {
            serveFile(exchange, path);
            return;
        }
        JSONObject body;
        try {
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            body = text.trim().isEmpty() ? new JSONObject() : JSON.parseObject(text);
        } catch (RuntimeException e) {
            body = new JSONObject();
        }
        Map<String, String> replyHeaders;
        synchronized (this) {
            received.add(new Received(path, body));
            replyHeaders = new LinkedHashMap<>(headers);
        }
        JSONObject reply;
        try {
            reply = reply(path, body);
        } catch (Exception e) {
            reply = status(500, "gateway error: " + e);
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> header : replyHeaders.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    /** Serves {@code <data><path>}, from the Range's first byte when one is asked; kept as a request with its range. */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        JSONObject asked = new JSONObject();
        asked.put("range", range);
        synchronized (this) {
            received.add(new Received(path, asked));
        }
        File file = new File(data, path);
        Matcher from = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
        int start = from.find() ? Integer.parseInt(from.group(1)) : 0;
        byte[] bytes = path.contains("..") || !file.isFile() ? null : Files.readAllBytes(file.toPath());
        if (bytes == null || (start > 0 && start >= bytes.length)) {
            exchange.sendResponseHeaders(bytes == null ? 404 : 416, -1);
            exchange.close();
            return;
        }
        if (start > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, bytes.length - start);
        OutputStream stream = exchange.getResponseBody();
        stream.write(bytes, start, bytes.length - start);
        stream.close();
    }

    private JSONObject reply(String path, JSONObject body) throws Exception {
        String[] parts = path.replaceFirst("^/", "").split("/");
        if (parts.length != 3 || path.contains("..")) {
            return status(404, "no such API " + path);
        }
        File api = new File(data, parts[0] + File.separator + parts[1] + File.separator + parts[2]);
        JSONObject chosen = byField(api, body);
        if (chosen != null) {
            return chosen;
        }
        File document = new File(api.getPath() + ".json");
        Object result;
        if (api.isDirectory()) {
            result = config(api, body.getString("version"));
        } else if (document.isFile()) {
            result = JSON.parse(read(document));
        } else {
            return status(404, "no such API " + path);
        }
        if (result == null) {
            return status(404, "no config documents for " + path);
        }
        JSONObject reply = status(0, "OK");
        reply.put("result", result);
        return reply;
    }

    /** The reply from the document that a request field's value names in {@code <api>.<field>/}; null when no field has such a folder. */
    private static JSONObject byField(File api, JSONObject body) throws IOException {
        for (Map.Entry<String, Object> field : body.entrySet()) {
            File folder = new File(api.getPath() + "." + field.getKey());
            if (!folder.isDirectory()) {
                continue;
            }
            String value = String.valueOf(field.getValue());
            File document = new File(folder, value + ".json");
            if (!value.matches("[\\w.-]+") || value.contains("..") || !document.isFile()) {
                document = new File(folder, "default.json");
            }
            if (!document.isFile()) {
                return status(404, "no document for " + field.getKey() + "=" + value);
            }
            JSONObject reply = status(0, "OK");
            reply.put("result", JSON.parse(read(document)));
            return reply;
        }
        return null;
    }

    private static JSONObject config(File folder, String requested) throws Exception {
        TreeMap<Long, File> versions = new TreeMap<>();
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().matches("\\d+\\.json")) {
                versions.put(Long.parseLong(file.getName().replace(".json", "")), file);
            }
        }
        if (versions.isEmpty()) {
            return null;
        }
        long requestVersion = requested == null || !requested.matches("\\d+") ? 0 : Long.parseLong(requested);
        JSONObject latest = JSON.parseObject(read(versions.lastEntry().getValue()));
        File held = requestVersion == 0 ? null : versions.get(requestVersion);

        JSONObject result = new JSONObject();
        result.put("version", versions.lastKey());
        result.put("requestVersion", requestVersion);
        result.put("delta", held != null);
        result.put("config", held != null ? delta(JSON.parseObject(read(held)), latest) : latest);
        result.put("md5", md5(latest));
        return result;
    }

    /** The keys of newer whose values differ from older's, nested objects compared key by key. */
    private static JSONObject delta(JSONObject older, JSONObject newer) {
        JSONObject delta = new JSONObject();
        for (Map.Entry<String, Object> entry : newer.entrySet()) {
            Object old = older.get(entry.getKey());
            Object now = entry.getValue();
            if (now instanceof JSONObject && old instanceof JSONObject) {
                JSONObject inner = delta((JSONObject) old, (JSONObject) now);
                if (!inner.isEmpty()) {
                    delta.put(entry.getKey(), inner);
                }
            } else if (now == null ? old != null : !now.equals(old)) {
                delta.put(entry.getKey(), now);
            }
        }
        return delta;
    }

    private static String md5(JSONObject config) throws Exception {
        String text = JSON.toJSONString(config, SerializerFeature.SortField, SerializerFeature.WriteNullListAsEmpty,
                SerializerFeature.WriteNullStringAsEmpty);
        MessageDigest digest = MessageDigest.getInstance("MD5");
        return String.format("%032x", new BigInteger(1, digest.digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    private static JSONObject status(int code, String message) {
        JSONObject status = new JSONObject();
        status.put("code", code);
        status.put("message", message);
        JSONObject reply = new JSONObject();
        reply.put("status", status);
        return reply;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
