// Stand-in for the app's own server (see LocalServer): replies to topics, sub replies (replies
// to a reply, numbered by floor), their likes, and a user's replies.
package localserver;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer.Call;
import localserver.LocalServer.Fail;
import localserver.Store.Reply;
import localserver.Store.Sub;
import localserver.Store.Topic;
import localserver.Store.User;

public class ReplyRoutes {

    static void register() {
        LocalServer.routes.put("reply/list", c -> {
            User viewer = c.user();
            Json answer = LocalServer.holder(TopicRoutes.topic(c).replies, r -> r.rid, r -> c.store.reply(r, viewer),
                    c.i("get_new"), c.num("rid_from"), "replies", "rid_next");
            return answer.with("result", 100);
        });
        // get_new 1: the subs after rsid_from (0: from the first), 0: the subs before it
        LocalServer.routes.put("reply/sub/list", c -> {
            List<Sub> subs = reply(c).subs;
            int pos = subs.size();
            for (int i = 0; i < subs.size(); i++) {
                if (subs.get(i).rsid == c.num("rsid_from")) {
                    pos = i;
                }
            }
            int start = c.i("get_new") == 1 ? (c.num("rsid_from") == 0 ? 0 : pos + 1) : Math.max(0, pos - LocalServer.PAGE);
            int end = c.i("get_new") == 1 ? Math.min(subs.size(), start + LocalServer.PAGE) : pos;
            start = Math.min(start, end);
            List<Object> list = new ArrayList<>();
            for (Sub s : subs.subList(start, end)) {
                list.add(c.store.sub(s));
            }
            return LocalServer.ok().with("replySubs", list).with("remain_top", start).with("remain_bot", subs.size() - end);
        });
        // a reply to topic tid, or with rid a sub reply to that reply (rsid: the sub it answers)
        LocalServer.routes.put("reply/post", c -> {
            User u = c.me();
            Topic t = TopicRoutes.topic(c);
            long now = System.currentTimeMillis();
            if (c.num("rid") == 0) {
                Reply r = new Reply();
                r.rid = c.store.id();
                r.uid = u.userid;
                r.content = c.str("content");
                r.location = u.location;
                r.ts = now;
                t.replies.add(0, r);
                c.store.replies.put(r.rid, r);
                c.store.notice("reply", 1, t.uid, u.userid, r.content);
                return LocalServer.ok().with("id", r.rid).with("location", r.location).with("floor", 0).with("ts", now);
            }
            Reply r = reply(c);
            Sub s = new Sub();
            s.rsid = c.store.id();
            s.uid = u.userid;
            s.content = c.str("content");
            s.location = u.location;
            s.ts = now;
            s.floor = r.subs.size() + 1;
            Sub ref = c.store.subs.get(c.num("rsid"));
            s.refUid = ref == null ? null : ref.uid;
            r.subs.add(s);
            c.store.subs.put(s.rsid, s);
            c.store.notice("reply", 2, ref == null ? r.uid : ref.uid, u.userid, s.content);
            return LocalServer.ok().with("id", s.rsid).with("location", s.location).with("floor", s.floor).with("ts", now);
        });
        LocalServer.routes.put("reply/like", c -> {
            User u = c.me();
            Reply r = reply(c);
            if (r.uid == u.userid) {
                throw new Fail(407);
            }
            if (!r.likers.add(u.userid)) {
                throw new Fail(408);
            }
            c.store.notice("like", 2, r.uid, u.userid, r.content);
            return LocalServer.ok();
        });
        // a user's replies (type 1) and sub replies (type 2), newest first
        LocalServer.routes.put("reply/user", c -> {
            User u = c.store.users.get(c.num("userid"));
            if (u == null) {
                throw new Fail(303);
            }
            List<Json> all = new ArrayList<>();
            for (Topic t : c.store.topics.values()) {
                for (Reply r : t.replies) {
                    if (r.uid == u.userid) {
                        all.add(new Json().with("id", r.rid).with("type", 1).with("title", t.title)
                                .with("content", r.content).with("ts", r.ts));
                    }
                    for (Sub s : r.subs) {
                        if (s.uid == u.userid) {
                            all.add(new Json().with("id", s.rsid).with("type", 2).with("title", t.title)
                                    .with("content", s.content).with("ts", s.ts));
                        }
                    }
                }
            }
            all.sort((a, b) -> Long.compare((Long) b.get("ts"), (Long) a.get("ts")));
            Json answer = NotifyRoutes.typed(c, all, "replies");
            return answer.with("nickname", u.nickname).with("avatar", c.store.avatar(u));
        });
    }

    static Reply reply(Call c) throws Fail {
        Reply r = c.store.replies.get(c.num("rid"));
        if (r == null) {
            throw new Fail(412);
        }
        return r;
    }
}
