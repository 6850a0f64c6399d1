// Stand-in for the app's own server (see LocalServer): the app's settings, upload tokens and
// the uploads themselves (served back as URLs under uploads/).
package localserver;

import java.util.HashSet;
import java.util.Set;


public class UtilRoutes {

    static final Set<String> upTokens = new HashSet<>();

    static void register() {
        LocalServer.routes.put("util/config", c -> LocalServer.ok().with("configs", new Json().with("network_timeout", 15)
                .with("my_topic_list_timeout", 300).with("user_location_report_interval", 1).with("cache_section_timeout", 300)
                .with("cache_section_count", 20).with("cache_topic_lite_count", 200).with("cache_topic_count", 50)
                .with("admin_id_list", "")));
        // a token for one upload, and where to POST it: <url>?token=<uptoken>
        LocalServer.routes.put("util/uptoken", c -> {
            String token = "up" + c.store.id() + c.me().userid;
            upTokens.add(token);
            return LocalServer.ok().with("uptoken", token).with("url", LocalServer.base + "upload");
        });
    }

    /** Keeps the bytes POSTed with an upload token; answers their URL. */
    static Object upload(Store store, String query, byte[] body) {
        String token = query == null ? "" : query.replaceFirst("^token=", "");
        if (!upTokens.remove(token)) {
            return new Json().with("result", 401);
        }
        String name = token + ".png";
        store.uploads.put(name, body);
        return LocalServer.ok().with("url", LocalServer.base + "uploads/" + name);
    }
}
