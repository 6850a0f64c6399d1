// Stand-in for the app's own server (the hosts in protocol/ServerConfig), which cannot be had: a
// small working server on 127.0.0.1 with the paths the app calls. A call is an HTTP POST to
// path + "/<versionCode>/1" with the request bean as JSON; the answer is the response bean as
// JSON (HTTP 200) whose result is 100 (ok), 101 (ok, replace the list) or an error code the app's
// SessionHandler knows (401 log in again, 402 logged in elsewhere, 302 wrong password, ...).
// SMS codes are written to the log file as a line "SMS <mobile> <code>" in place of an SMS
// gateway. Uploads are POSTed as raw bytes to upload?token=... and served back under uploads/.
// All state is in memory. Args: port, log file.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.codehaus.jackson.map.ObjectMapper;

public class LocalServer {

    interface Route {
        Object handle(Call call) throws Fail;
    }

    /** An answer with an error result. */
    static class Fail extends Exception {
        final int result;

        Fail(int result) {
            super("result " + result);
            this.result = result;
        }
    }

    /** One call: the request's fields and the store. */
    static class Call {
        final Map<String, Object> req;
        final Store store;

        Call(Map<String, Object> req, Store store) {
            this.req = req;
            this.store = store;
        }

        String str(String key) {
            Object v = req.get(key);
            return v == null ? null : v.toString();
        }

        long num(String key) {
            Object v = req.get(key);
            return v instanceof Number ? ((Number) v).longValue() : v == null || v.toString().isEmpty() ? 0 : Long.parseLong(v.toString());
        }

        int i(String key) {
            return (int) num(key);
        }

        /** The session's user, or null without a token. */
        Store.User user() throws Fail {
            String token = str("token");
            if (token == null || token.isEmpty()) {
                return null;
            }
            return me();
        }

        /** The session's user: 401 for an unknown token, 402 for one replaced by a newer login. */
        Store.User me() throws Fail {
            Store.User u = store.tokens.get(str("token"));
            if (u == null) {
                throw new Fail(401);
            }
            if (!str("token").equals(u.token)) {
                throw new Fail(402);
            }
            return u;
        }
    }

    static final Map<String, Route> routes = new HashMap<>();
    static final Store store = new Store();
    static final ObjectMapper mapper = new ObjectMapper();
    static PrintWriter log;
    static String base;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        log = new PrintWriter(new FileWriter(args[1], true), true);
        base = "http://127.0.0.1:" + port + "/";
        UserRoutes.register();
        TopicRoutes.register();
        ReplyRoutes.register();
        EventRoutes.register();
        SocialRoutes.register();
        NotifyRoutes.register();
        LocFavRoutes.register();
        UtilRoutes.register();
        store.seed();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", LocalServer::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        log("START " + base);
    }

    static void log(String line) {
        synchronized (log) {
            log.println(line);
        }
    }

    static void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "").replaceFirst("/\\d+/\\d+$", "");
            byte[] body = read(ex.getRequestBody());
            Object answer;
            synchronized (store) {
                if (path.startsWith("uploads/") || path.startsWith("activity/desc/")) {
                    byte[] data = path.startsWith("uploads/") ? store.uploads.get(path.substring(8))
                            : EventRoutes.page(store, path.substring(14));
                    send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data,
                            path.startsWith("uploads/") ? "image/png" : "text/html; charset=utf-8");
                    return;
                }
                if (path.equals("upload")) {
                    answer = UtilRoutes.upload(store, ex.getRequestURI().getQuery(), body);
                } else {
                    Route route = routes.get(path);
                    if (route == null) {
                        log("404 " + path);
                        send(ex, 404, new byte[0], "text/plain");
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    Map<String, Object> req = body.length == 0 ? new HashMap<String, Object>() : mapper.readValue(body, Map.class);
                    try {
                        answer = route.handle(new Call(req, store));
                    } catch (Fail f) {
                        answer = new Json().with("result", f.result);
                    }
                }
            }
            byte[] out = mapper.writeValueAsBytes(answer);
            log(path + " " + new String(body, "UTF-8") + " -> " + new String(out, "UTF-8"));
            send(ex, 200, out, "application/json; charset=utf-8");
        } catch (Exception e) {
            log("ERROR " + ex.getRequestURI() + " " + e);
            try {
                send(ex, 500, new byte[0], "text/plain");
            } catch (Exception ignored) {
            }
        }
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, byte[] data, String type) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }

    static Json ok() {
        return new Json().with("result", 100);
    }

    static final int PAGE = 20;

    /**
     * One page of a list held newest first, the way the app's RefreshListHolder pages: getNew 0
     * gives the items after the one with id from (from 0: the first page), otherwise the newest
     * items up to the one with id from. next[0] is the id of the item after the page (0 at the
     * end), so a newer page that reaches the held head answers with the head's id.
     */
    static <T> List<T> page(List<T> all, Function<T, Long> id, int getNew, long from, long[] next) {
        int pos = -1;
        for (int i = 0; from != 0 && i < all.size(); i++) {
            if (id.apply(all.get(i)) == from) {
                pos = i;
                break;
            }
        }
        int start = getNew == 0 && pos >= 0 ? pos + 1 : 0;
        int end = getNew != 0 && pos >= 0 ? Math.min(pos, PAGE) : Math.min(all.size(), start + PAGE);
        if (getNew == 0 && from != 0 && pos < 0) {
            start = end = all.size();
        }
        next[0] = end < all.size() ? id.apply(all.get(end)) : 0;
        return new ArrayList<>(all.subList(start, end));
    }

    /** One page of a list as a holder {listKey: [...], nextKey: cursor}. */
    static <T> Json holder(List<T> all, Function<T, Long> id, Function<T, Object> conv, int getNew, long from,
            String listKey, String nextKey) {
        long[] next = new long[1];
        List<Object> items = new ArrayList<>();
        for (T t : page(all, id, getNew, from, next)) {
            items.add(conv.apply(t));
        }
        return new Json().with(listKey, items).with(nextKey, next[0]);
    }

    /** The two-way pages: get_new 0 the older one (from bot), 1 the newer one (from top), 2 both. */
    static <T> Json pages(int getNew, List<T> all, Function<T, Long> id, Function<T, Object> conv, long top, long bot,
            String newKey, String listKey, String nextKey) {
        Json answer = ok();
        if (getNew == 0 || getNew == 2) {
            answer.with("old", holder(all, id, conv, 0, bot, listKey, nextKey));
        }
        if (getNew == 1 || getNew == 2) {
            answer.with(newKey, holder(all, id, conv, 1, top, listKey, nextKey));
        }
        return answer;
    }
}
