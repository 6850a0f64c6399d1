// Stand-in for the app's own server (see LocalServer): follows, followers, friends (both ways)
// and the blacklist. List types are the app's Friend.Type values (1 follower, 2 following,
// 3 friend, 4 blacklist); actions 1 add, 2 delete.
package localserver;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer.Fail;
import localserver.Store.User;

public class SocialRoutes {

    static void register() {
        LocalServer.routes.put("social/relation/lite", c -> LocalServer.ok().with("uids", c.store.relation(c.me(), c.i("type"))));
        LocalServer.routes.put("social/relation/list", c -> {
            User me = c.me();
            User u = c.num("uid") != 0 ? c.store.users.get(c.num("uid")) : me;
            if (u == null) {
                throw new Fail(303);
            }
            Json answer = LocalServer.holder(new ArrayList<>(c.store.relation(u, c.i("type"))), id -> id,
                    id -> c.store.friend(me, c.store.users.get(id)), c.i("get_new"), c.num("uid_from"), "relations", "uid_next");
            return answer.with("result", 100);
        });
        LocalServer.routes.put("social/relation/update", c -> {
            User me = c.me();
            User u = c.store.users.get(c.num("uid"));
            if (u == null || u == me) {
                throw new Fail(303);
            }
            boolean add = c.i("action") == 1;
            int type = c.i("type");
            if (type == Store.FOLLOWING || type == Store.FRIEND) {
                set(me.following, u.userid, add);
                set(u.followers, me.userid, add);
            } else if (type == Store.FOLLOWER && !add) {
                set(me.followers, u.userid, false);
                set(u.following, me.userid, false);
            } else if (type == Store.BLACK_LIST) {
                set(me.blacks, u.userid, add);
                if (add) {
                    set(me.following, u.userid, false);
                    set(u.followers, me.userid, false);
                }
            }
            return LocalServer.ok();
        });
    }

    static void set(List<Long> list, long id, boolean add) {
        list.remove(Long.valueOf(id));
        if (add) {
            list.add(0, id);
        }
    }
}
