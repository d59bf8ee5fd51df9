// Replacement for the app's REST backend: a stand-in server for tests and local runs. One loopback
// HTTP server answers the API under "/", the static files, captcha images, uploads and the IM relay.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;

    private StubServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool();
        final StubServer server = new StubServer(http, pool, new Store());
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                server.serve(ex);
            }
        });
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The stand-in SMS gateway's outbox: the last code sent to a phone. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    /** The push client id the user's device bound last, or null. */
    public String pushId(long userId) {
        synchronized (store) {
            JsonElement id = store.users.get(userId).get("pushId");
            return id == null ? null : id.getAsString();
        }
    }

    public List<Map<String, Object>> feedbacks() {
        synchronized (store) {
            return new ArrayList<Map<String, Object>>(store.feedbacks);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stub server listening on " + server.url());
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Req r = new Req(ex);
            Object res = store.handle(r);
            if (res instanceof Store.Bin) {
                type = ((Store.Bin) res).type;
                out = ((Store.Bin) res).data;
            } else {
                out = Store.GSON.toJson((JsonElement) res).getBytes(StandardCharsets.UTF_8);
            }
            if (type.contains("json")) {
                out = new String(out, StandardCharsets.UTF_8).replace("@base@", "http://" + r.host).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Store.ApiError e) {
            status = e.status;
            out = e.body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = ("{\"errorCode\":500,\"errorDesc\":\"服务器内部错误\"}").getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("stub server: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** One request: params from the query string, a form body or a JSON body; the token from a param or a header. */
    static class Req {
        final String method, path, host, contentType;
        final byte[] body;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        JsonObject json;
        String token;
        private Matcher m;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            body = readAll(ex.getRequestBody());
            form(ex.getRequestURI().getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (!path.startsWith("/storage/files/") && text.length() > 0) {
                if (text.startsWith("{")) {
                    json = Store.parse(body).getAsJsonObject();
                    for (Entry<String, JsonElement> e : json.entrySet()) {
                        JsonArray a = e.getValue().isJsonArray() ? e.getValue().getAsJsonArray() : null;
                        if (a == null) add(e.getKey(), e.getValue().isJsonNull() ? null : value(e.getValue()));
                        else if (a.size() == 0) list0(e.getKey());
                        for (int i = 0; a != null && i < a.size(); i++) add(e.getKey(), value(a.get(i)));
                    }
                } else {
                    form(text);
                }
            }
            token = str("access_token");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (token == null && auth != null) token = auth.replaceFirst("^Bearer\\s+", "").trim();
            if (token == null) token = ex.getRequestHeaders().getFirst("access_token");
            if (token == null) token = ex.getRequestHeaders().getFirst("X-Access-Token");
        }

        private static String value(JsonElement e) {
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        private void form(String s) throws UnsupportedEncodingException {
            if (s == null) return;
            for (String kv : s.split("[&?]")) {
                if (kv.isEmpty()) continue;
                int eq = kv.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
                add(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }

        private List<String> list0(String k) {
            List<String> l = params.get(k);
            if (l == null) params.put(k, l = new ArrayList<String>());
            return l;
        }

        private void add(String k, String v) {
            k = k.replaceAll("\\[\\d*\\]$", "");
            if (v == null || "null".equals(v)) {
                list0(k);
            } else if (v.startsWith("[") && v.endsWith("]") && v.matches("(?U)\\[[-\\w\",. ]*\\]")) {
                for (JsonElement e : Store.parse(v.getBytes(StandardCharsets.UTF_8)).getAsJsonArray()) list0(k).add(value(e));
            } else {
                list0(k).add(v);
            }
        }

        boolean has(String k) {
            return params.containsKey(k);
        }

        /** All values of a list param: repeated keys, key[], comma separated text or a JSON array. */
        List<String> list(String k) {
            List<String> out = new ArrayList<String>();
            for (String v : params.containsKey(k) ? params.get(k) : Collections.<String>emptyList()) {
                for (String p : v.split(",")) if (p.trim().length() > 0 && !"null".equals(p.trim())) out.add(p.trim());
            }
            return out;
        }

        String str(String k) {
            List<String> l = params.get(k);
            return l == null || l.isEmpty() || l.get(0).isEmpty() ? null : l.get(0);
        }

        String must(String k) {
            String v = str(k);
            if (v == null || v.trim().isEmpty()) throw new Store.ApiError(400, 20001, "缺少参数: " + k);
            return v;
        }

        boolean is(String methods, String regex) {
            if (!method.matches(methods)) return false;
            Matcher x = Pattern.compile(regex).matcher(path);
            if (!x.matches()) return false;
            m = x;
            return true;
        }

        String g(int i) {
            return m.group(i);
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
