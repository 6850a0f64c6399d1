// Stand-in for the app's own server (see LocalServer): events ("activities"), each with an area
// and a time, their topics, and their description pages.
package localserver;

import java.util.ArrayList;
import java.util.List;

import localserver.Store.Event;
import localserver.Store.Topic;

public class EventRoutes {

    static void register() {
        LocalServer.routes.put("activity/list", c -> {
            List<Object> list = new ArrayList<>();
            for (Event e : c.store.events) {
                list.add(new Json().with("aid", e.aid).with("title", e.title).with("logo", e.logo)
                        .with("desc", LocalServer.base + "activity/desc/" + e.aid).with("state", state(e))
                        .with("attr", e.attr).with("lat1E6", e.lat1E6).with("lat2E6", e.lat2E6).with("lon1E6", e.lon1E6)
                        .with("lon2E6", e.lon2E6));
            }
            return LocalServer.ok().with("activities", list);
        });
        // an event's topics by time (order_by 0) or by hotness (1); a newer page by hotness
        // answers 101: it replaces the list
        LocalServer.routes.put("activity/topic", c -> {
            List<Topic> topics = new ArrayList<>();
            for (Topic t : c.store.topics.values()) {
                if (t.aid == c.num("aid") && t.aid != 0) {
                    topics.add(0, t);
                }
            }
            boolean hot = c.i("order_by") == 1;
            if (hot) {
                topics.sort((a, b) -> c.store.hot(b) - c.store.hot(a));
            }
            boolean replace = hot && c.i("get_new") != 0;
            Json answer = LocalServer.holder(topics, t -> t.tid, t -> new Json().with("tid", t.tid).with("hot", c.store.hot(t))
                    .with("pic", t.cover), c.i("get_new"), replace ? 0 : c.num("tid_from"), "topics", "tid_next");
            return answer.with("result", replace ? 101 : 100);
        });
    }

    /** 0 not started, 1 open, 2 over. */
    static int state(Event e) {
        long now = System.currentTimeMillis();
        return now < e.start ? 0 : now > e.end ? 2 : 1;
    }

    static byte[] page(Store store, String aid) throws Exception {
        for (Event e : store.events) {
            if (String.valueOf(e.aid).equals(aid)) {
                return ("<html><body><h3>" + e.title + "</h3></body></html>").getBytes("UTF-8");
            }
        }
        return null;
    }
}
