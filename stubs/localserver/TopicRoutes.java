// Stand-in for the app's own server (see LocalServer): topics by map area, posting, images,
// likes, a user's topics and favourite topics.
package localserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import localserver.LocalServer.Call;
import localserver.LocalServer.Fail;
import localserver.Store.Content;
import localserver.Store.Topic;
import localserver.Store.User;

public class TopicRoutes {

    static void register() {
        LocalServer.routes.put("topic/list", TopicRoutes::list);
        LocalServer.routes.put("topic/lite", c -> {
            List<Object> list = new ArrayList<>();
            for (Object tid : (List<?>) c.req.get("tids")) {
                Topic t = c.store.topics.get(((Number) tid).longValue());
                if (t != null) {
                    list.add(c.store.lite(t));
                }
            }
            return LocalServer.ok().with("topics", list);
        });
        LocalServer.routes.put("topic/detail", c -> LocalServer.ok().with("topic", c.store.topic(topic(c))));
        // posts a topic with its first content; its images follow through topic/img
        LocalServer.routes.put("topic/post", c -> {
            User u = c.me();
            Topic t = new Topic();
            t.tid = c.store.id();
            t.uid = u.userid;
            t.title = c.str("title");
            t.latE6 = c.i("latE6");
            t.lonE6 = c.i("lonE6");
            t.location = u.location;
            t.aid = c.num("aid");
            t.ts = System.currentTimeMillis();
            c.store.topics.put(t.tid, t);
            Content content = append(c, t);
            return LocalServer.ok().with("tid", t.tid).with("cid", content.cid);
        });
        // adds an uploaded image (url, w, h) to content cid of topic tid
        LocalServer.routes.put("topic/img", c -> {
            Topic t = own(c);
            for (Content content : t.contents) {
                if (content.cid == c.num("cid")) {
                    if (content.images.size() >= 9) {
                        throw new Fail(415);
                    }
                    content.images.add(c.str("url"));
                    content.sizes.add(new int[] { c.i("w"), c.i("h") });
                    t.cover = t.cover == null ? c.str("url") : t.cover;
                    return LocalServer.ok();
                }
            }
            throw new Fail(411);
        });
        LocalServer.routes.put("topic/like", c -> {
            User u = c.me();
            Topic t = topic(c);
            if (t.uid == u.userid) {
                throw new Fail(406);
            }
            if (!t.likers.add(u.userid)) {
                throw new Fail(408);
            }
            t.likes++;
            c.store.notice("like", 1, t.uid, u.userid, t.title);
            return LocalServer.ok();
        });
        LocalServer.routes.put("topic/user", c -> LocalServer.pages(c.i("get_new"), c.store.topicsOf(c.num("userid")),
                t -> t.tid, t -> c.store.lite(t), c.num("tid_top"), c.num("tid_bot"), "new_list", "topics", "tid_next"));
        LocalServer.routes.put("topic/fav/add", c -> {
            User u = c.me();
            Topic t = topic(c);
            if (u.favTopics.contains(t.tid)) {
                throw new Fail(410);
            }
            u.favTopics.add(0, t.tid);
            return LocalServer.ok();
        });
        LocalServer.routes.put("topic/fav/del", c -> {
            c.me().favTopics.remove(Long.valueOf(c.num("tid")));
            return LocalServer.ok();
        });
        LocalServer.routes.put("topic/fav/list", c -> {
            User u = c.num("userid") != 0 ? c.store.users.get(c.num("userid")) : c.me();
            if (u == null) {
                throw new Fail(303);
            }
            List<Topic> favs = new ArrayList<>();
            for (Long tid : u.favTopics) {
                favs.add(c.store.topics.get(tid));
            }
            return LocalServer.pages(c.i("get_new"), favs, t -> t.tid, t -> c.store.lite(t), c.num("tid_top"),
                    c.num("tid_bot"), "new_list", "topics", "tid_next");
        });
    }

    static Topic topic(Call c) throws Fail {
        Topic t = c.store.topics.get(c.num("tid"));
        if (t == null) {
            throw new Fail(411);
        }
        return t;
    }

    /** The session user's own topic tid. */
    static Topic own(Call c) throws Fail {
        User u = c.me();
        Topic t = topic(c);
        if (t.uid != u.userid) {
            throw new Fail(411);
        }
        return t;
    }

    static Content append(Call c, Topic t) {
        Content content = new Content();
        content.cid = c.store.id();
        content.content = c.str("content");
        content.imgNum = c.i("img_num");
        content.ts = System.currentTimeMillis();
        t.contents.add(content);
        return content;
    }

    /**
     * The topics of a map rectangle, by section. The map is cut into square sections whose side
     * halves with each zoom level (scale); a section's id holds scale, row and column.
     */
    static Object list(Call c) throws Fail {
        int scale = Math.max(2, Math.min(20, c.i("scale")));
        long cell = Math.max(1000, (long) (4 * 360e6 / (1L << scale)));
        long r1 = Math.floorDiv(c.num("latE61") + 90000000L, cell), r2 = Math.floorDiv(c.num("latE62") + 90000000L, cell);
        long c1 = Math.floorDiv(c.num("lonE61") + 180000000L, cell), c2 = Math.floorDiv(c.num("lonE62") + 180000000L, cell);
        Comparator<Topic> order = c.i("order_by") == 1 ? Comparator.comparingInt((Topic t) -> -c.store.hot(t))
                .thenComparingLong(t -> -t.tid) : Comparator.comparingLong((Topic t) -> -t.tid);
        List<Object> sections = new ArrayList<>();
        for (long r = r1; r <= r2 && sections.size() < 400; r++) {
            for (long col = c1; col <= c2 && sections.size() < 400; col++) {
                long lat1 = r * cell - 90000000L, lon1 = col * cell - 180000000L;
                List<Topic> in = new ArrayList<>();
                for (Topic t : c.store.topics.values()) {
                    if (t.latE6 >= lat1 && t.latE6 < lat1 + cell && t.lonE6 >= lon1 && t.lonE6 < lon1 + cell) {
                        in.add(t);
                    }
                }
                in.sort(order);
                List<Object> tinies = new ArrayList<>();
                for (int i = 0; i < in.size() && i < 100; i++) {
                    tinies.add(new Json().with("tid", in.get(i).tid).with("latE6", in.get(i).latE6).with("lonE6", in.get(i).lonE6));
                }
                Json section = new Json().with("id", ((long) scale << 48) | (r << 24) | col).with("latE61", lat1)
                        .with("latE62", lat1 + cell).with("lonE61", lon1).with("lonE62", lon1 + cell);
                sections.add(new Json().with("ts", System.currentTimeMillis()).with("section", section).with("topics", tinies));
            }
        }
        return LocalServer.ok().with("sectionTopics", sections);
    }
}
