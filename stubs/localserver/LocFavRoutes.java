// Stand-in for the app's own server (see LocalServer): the session user's saved places.
package localserver;

import java.util.ArrayList;
import java.util.List;

import localserver.Store.LocFav;
import localserver.Store.User;

public class LocFavRoutes {

    static void register() {
        LocalServer.routes.put("locfav/add", c -> {
            LocFav f = new LocFav();
            f.fid = c.store.id();
            f.uid = c.me().userid;
            f.name = c.str("fav_name");
            f.address = c.str("address");
            f.latE6 = c.i("latE6");
            f.lonE6 = c.i("lonE6");
            c.store.locfavs.add(0, f);
            return LocalServer.ok().with("id", f.fid);
        });
        LocalServer.routes.put("locfav/del", c -> {
            long uid = c.me().userid;
            c.store.locfavs.removeIf(f -> f.fid == c.num("fid") && f.uid == uid);
            return LocalServer.ok();
        });
        LocalServer.routes.put("locfav/list", c -> {
            User me = c.me();
            List<LocFav> mine = new ArrayList<>();
            for (LocFav f : c.store.locfavs) {
                if (f.uid == me.userid) {
                    mine.add(f);
                }
            }
            return LocalServer.pages(c.i("get_new"), mine, f -> f.fid, f -> new Json().with("fid", f.fid)
                    .with("fav_name", f.name).with("address", f.address).with("latE6", f.latE6).with("lonE6", f.lonE6),
                    c.num("fid_top"), c.num("fid_bot"), "new_data", "favs", "fid_next");
        });
    }
}
