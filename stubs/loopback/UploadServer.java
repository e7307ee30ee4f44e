package loopback;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the image upload server (a server that cannot be had): an HTTP server on 127.0.0.1 that takes
 * the upload service's multipart POSTs on {@code /upload} (any path below it, e.g. {@code /upload/gif}), stores
 * the part "file" in the folder it is given and answers
 * {@code {"status":{"code":0},"result":{"url":"<base>/files/<key>","url_":"<key>"}}}; {@code GET /files/<key>}
 * serves the stored file. Blocks ({@code upload_id}, {@code block_index}, {@code block_count}) are appended in
 * order and the file is stored when the last one arrives. A request without a file part is refused.
 */
public class UploadServer {

    /** One stored upload: its key, its file and the form fields that came with it. */
    public static class Stored {
        public final String key;
        public final File file;
        public final Map<String, String> fields;

        Stored(String key, File file, Map<String, String> fields) {
            this.key = key;
            this.file = file;
            this.fields = fields;
        }
    }

    private final File folder;
    private final List<Stored> stored = new ArrayList<>();
    private final Map<String, Integer> nextBlock = new java.util.HashMap<>();
    private HttpServer server;
    private String base;

    public UploadServer(File folder) {
        this.folder = folder;
    }

    /** Starts on a free port of 127.0.0.1 and returns the upload address, e.g. http://127.0.0.1:41234/upload. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/upload", this::upload);
        server.createContext("/files/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base + "/upload";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The uploads stored so far, oldest first. */
    public synchronized List<Stored> stored() {
        return new ArrayList<>(stored);
    }

    private void upload(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        JSONObject status = new JSONObject();
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (!"POST".equals(exchange.getRequestMethod()) || at < 0) {
                throw new IOException("not a multipart POST");
            }
            Map<String, String> fields = new LinkedHashMap<>();
            byte[][] file = new byte[1][];
            String[] name = new String[1];
            parse(ThorGateway.readAll(exchange.getRequestBody()), type.substring(at + 9).replace("\"", ""), fields, file, name);
            if (file[0] == null) {
                throw new IOException("no file part");
            }
            JSONObject result = store(fields, file[0], name[0]);
            status.put("code", 0);
            status.put("message", "OK");
            reply.put("result", result);
        } catch (Exception e) {
            status.put("code", 400);
            status.put("message", String.valueOf(e.getMessage()));
        }
        reply.put("status", status);
        send(exchange, 200, reply.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private synchronized JSONObject store(Map<String, String> fields, byte[] data, String fileName) throws IOException {
        String uploadId = fields.get("upload_id");
        File target;
        if (uploadId != null) {
            if (!uploadId.matches("[\\w-]+")) {
                throw new IOException("bad upload_id");
            }
            File part = new File(folder, ".part-" + uploadId);
            int index = Integer.parseInt(fields.get("block_index"));
            int count = Integer.parseInt(fields.get("block_count"));
            if (index != nextBlock.getOrDefault(uploadId, 0)) {
                throw new IOException("block " + index + " out of order");
            }
            nextBlock.put(uploadId, index + 1);
            try (OutputStream out = new FileOutputStream(part, index > 0)) {
                out.write(data);
            }
            if (index < count - 1) {
                JSONObject result = new JSONObject();
                result.put("received", index);
                return result;
            }
            target = part;
        } else {
            target = null;
        }
        String safe = fileName == null ? "file" : fileName.replaceAll("[^\\w.-]", "_");
        String key = (stored.size() + 1) + ("1".equals(fields.get("private")) ? "_private_" : "_") + safe;
        File file = new File(folder, key);
        if (target != null) {
            Files.move(target.toPath(), file.toPath());
        } else {
            Files.write(file.toPath(), data);
        }
        stored.add(new Stored(key, file, fields));
        JSONObject result = new JSONObject();
        result.put("url", base + "/files/" + key);
        result.put("url_", key);
        return result;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(folder, key);
        if (key.contains("/") || key.contains("..") || !file.isFile()) {
            send(exchange, 404, new byte[0], "text/plain");
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
        }
    }

    /** Splits a multipart body into its form fields and its part "file" (content and file name). */
    private static void parse(byte[] body, String boundary, Map<String, String> fields, byte[][] file, String[] name) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String partName = attribute(headers, "name");
            String partFile = attribute(headers, "filename");
            if (partFile != null && "file".equals(partName)) {
                file[0] = content;
                name[0] = partFile;
            } else if (partName != null) {
                fields.put(partName, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String attribute) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attribute + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int code, byte[] out, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

}
