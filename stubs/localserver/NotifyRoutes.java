// Stand-in for the app's own server (see LocalServer): the likes of and replies to the session
// user's topics (type 1) and replies (type 2).
package localserver;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer.Call;
import localserver.LocalServer.Fail;
import localserver.Store.Notice;
import localserver.Store.User;

public class NotifyRoutes {

    static void register() {
        LocalServer.routes.put("notify/like", c -> notices(c, "like", "likes"));
        LocalServer.routes.put("notify/reply", c -> notices(c, "reply", "replies"));
    }

    static Object notices(Call c, String kind, String key) throws Fail {
        User me = c.me();
        List<Json> all = new ArrayList<>();
        for (Notice n : c.store.notices) {
            if (n.to == me.userid && n.kind.equals(kind)) {
                User from = c.store.users.get(n.from);
                all.add(new Json().with("id", n.id).with("type", n.type).with("userid", n.from)
                        .with("nickname", from.nickname).with("avatar", c.store.avatar(from))
                        .with("content", n.content).with("ts", n.ts));
            }
        }
        return typed(c, all, key);
    }

    /**
     * A page of items whose list id packs the type into the top four bits (the app's
     * getID()); the request names the item it pages from by id_from and type.
     */
    static Json typed(Call c, List<Json> all, String key) {
        long from = c.num("id_from") == 0 ? 0 : ((long) c.i("type") << 60) | c.num("id_from");
        for (Json j : all) {
            if ((Long) j.get("id") == c.num("id_from") && (c.i("type") == 0 || (Integer) j.get("type") == c.i("type"))) {
                from = packed(j);
            }
        }
        Json page = LocalServer.holder(all, NotifyRoutes::packed, j -> j, c.i("get_new"), from, key, "nextID");
        return page.with("result", 100);
    }

    static long packed(Json j) {
        return ((long) (Integer) j.get("type") << 60) | (Long) j.get("id");
    }
}
