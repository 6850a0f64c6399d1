// Stand-in for the app's own server (the hosts in protocol/ServerConfig): the server's data, kept
// in memory only. Every route runs while holding this store's lock.
package localserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    // relation list types (the app's Friend.Type values)
    static final int FOLLOWER = 1, FOLLOWING = 2, FRIEND = 3, BLACK_LIST = 4;

    static class User {
        long userid;
        String mobile, email, username, password, nickname, description, avatar, avatar_d, cover, birthday;
        String location;
        int gender = -1, notify = 0x7f, reg = 1;
        Map<Integer, String> sso = new HashMap<>();
        // newest first
        List<Long> following = new ArrayList<>(), followers = new ArrayList<>(), blacks = new ArrayList<>();
        List<Long> favTopics = new ArrayList<>();
        String token;
    }

    static class Topic {
        long tid, uid, aid, ts;
        String title, cover, location;
        int latE6, lonE6, likes;
        List<Content> contents = new ArrayList<>();
        Set<Long> likers = new LinkedHashSet<>();
        List<Reply> replies = new ArrayList<>(); // newest first
    }

    static class Content {
        long cid, ts;
        String content;
        int imgNum;
        List<String> images = new ArrayList<>();
        List<int[]> sizes = new ArrayList<>();
    }

    static class Reply {
        long rid, uid, ts;
        String content, location;
        Set<Long> likers = new LinkedHashSet<>();
        List<Sub> subs = new ArrayList<>(); // by floor
    }

    static class Sub {
        long rsid, uid, ts;
        Long refUid;
        String content, location;
        int floor;
    }

    static class LocFav {
        long fid, uid;
        String name, address;
        int latE6, lonE6;
    }

    static class Event {
        long aid, start, end;
        String title, logo;
        int attr, lat1E6, lat2E6, lon1E6, lon2E6;
    }

    // a notice to a user: a like (kind "like") or a reply (kind "reply") on one of their
    // topics (type 1) or replies (type 2)
    static class Notice {
        long id, to, from, ts;
        int type;
        String kind, content;
    }

    long nextId = 1000;
    Map<Long, User> users = new LinkedHashMap<>();
    Map<String, User> tokens = new HashMap<>();
    Map<String, String> codes = new HashMap<>(); // mobile -> last SMS code
    Map<Long, Topic> topics = new LinkedHashMap<>();
    Map<Long, Reply> replies = new HashMap<>();
    Map<Long, Sub> subs = new HashMap<>();
    List<LocFav> locfavs = new ArrayList<>(); // newest first
    List<Event> events = new ArrayList<>();
    List<Notice> notices = new ArrayList<>(); // newest first
    Map<String, byte[]> uploads = new HashMap<>();

    long id() {
        return ++nextId;
    }

    User userByAccount(String account) {
        for (User u : users.values()) {
            if (account != null && (account.equals(u.mobile) || account.equalsIgnoreCase(String.valueOf(u.username))
                    || account.equalsIgnoreCase(u.email))) {
                return u;
            }
        }
        return null;
    }

    User userBySso(int type, String ssoId) {
        for (User u : users.values()) {
            if (ssoId != null && ssoId.equals(u.sso.get(type))) {
                return u;
            }
        }
        return null;
    }

    User newUser(String nickname) {
        User u = new User();
        u.userid = id();
        u.nickname = nickname;
        u.username = "witness" + u.userid;
        u.avatar_d = LocalServer.base + "uploads/avatar_d.png";
        users.put(u.userid, u);
        return u;
    }

    String newToken(User u) {
        // the user's older tokens stay known, so a device still using one learns (402) that
        // the account logged in elsewhere
        u.token = Long.toHexString(Double.doubleToLongBits(Math.random())) + u.userid;
        tokens.put(u.token, u);
        return u.token;
    }

    /** The user as the app's json_obj.UserInfo, seen by viewer (null: nobody). */
    Json userInfo(User u, User viewer) {
        List<String> titles = new ArrayList<>();
        int count = 0;
        for (Topic t : topicsOf(u.userid)) {
            if (titles.size() < 3) {
                titles.add(t.title);
            }
            count++;
        }
        List<String> avatars = new ArrayList<>();
        List<Long> friends = friends(u);
        for (int i = 0; i < friends.size() && i < 4; i++) {
            avatars.add(avatar(users.get(friends.get(i))));
        }
        int relation = 0;
        if (viewer != null) {
            relation = (viewer.followers.contains(u.userid) ? FOLLOWER : 0) | (viewer.following.contains(u.userid) ? FOLLOWING : 0);
        }
        return new Json().with("userid", u.userid).with("nickname", u.nickname).with("description", u.description)
                .with("avatar", u.avatar).with("avatar_d", u.avatar_d).with("gender", u.gender)
                .with("birthday", u.birthday).with("cover", u.cover).with("mobile", u.mobile)
                .with("username", u.username).with("reg", u.reg)
                .with("follower", u.followers.size()).with("following", u.following.size())
                .with("relation", relation).with("blacklist", viewer != null && viewer.blacks.contains(u.userid) ? 1 : 0)
                .with("location", u.location).with("notify", u.notify)
                .with("friend", new Json().with("avatar", avatars).with("count", friends.size()))
                .with("topic", new Json().with("title", titles).with("count", count));
    }

    String avatar(User u) {
        return u.avatar != null ? u.avatar : u.avatar_d;
    }

    List<Long> friends(User u) {
        List<Long> ids = new ArrayList<>();
        for (Long id : u.following) {
            if (u.followers.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    List<Long> relation(User u, int type) {
        return type == FOLLOWER ? u.followers : type == FOLLOWING ? u.following : type == BLACK_LIST ? u.blacks : friends(u);
    }

    /** The user as the app's db.bean.Friend, type the relation bits from u's side. */
    Json friend(User me, User u) {
        int type = (me.followers.contains(u.userid) ? FOLLOWER : 0) | (me.following.contains(u.userid) ? FOLLOWING : 0);
        return new Json().with("uid", u.userid).with("nickname", u.nickname).with("avatar", avatar(u))
                .with("description", u.description).with("type", type);
    }

    List<Topic> topicsOf(long uid) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics.values()) {
            if (t.uid == uid) {
                list.add(0, t);
            }
        }
        return list;
    }

    int hot(Topic t) {
        int n = t.likes;
        for (Reply r : t.replies) {
            n += 1 + r.subs.size();
        }
        return n;
    }

    String name(long uid) {
        User u = users.get(uid);
        return u == null ? null : u.nickname;
    }

    /** The topic as the app's json_obj.TopicLite (and TopicLite1). */
    Json lite(Topic t) {
        return new Json().with("tid", t.tid).with("title", t.title).with("nickname", name(t.uid))
                .with("postTime", t.ts).with("cover", t.cover).with("location", t.location).with("hot", hot(t))
                .with("latE6", t.latE6).with("lonE6", t.lonE6).with("aid", t.aid)
                .with("replyCount", t.replies.size());
    }

    /** The topic as the app's json_obj.Topic. */
    Json topic(Topic t) {
        List<Json> contents = new ArrayList<>();
        for (Content c : t.contents) {
            List<Json> imgs = new ArrayList<>();
            for (int[] s : c.sizes) {
                imgs.add(new Json().with("w", s[0]).with("h", s[1]));
            }
            contents.add(new Json().with("cid", c.cid).with("content", c.content).with("createTime", c.ts)
                    .with("imgNum", c.imgNum).with("images", c.images).with("imgs", imgs));
        }
        User u = users.get(t.uid);
        Json user = u == null ? new Json() : new Json().with("userid", u.userid)
                .with("nickname", u.nickname).with("avatar", avatar(u));
        return lite(t).with("contents", contents).with("user", user).with("usrID", t.uid);
    }

    /** The reply as the app's json_obj.Reply, with its first two sub replies. */
    Json reply(Reply r, User viewer) {
        List<Json> list = new ArrayList<>();
        for (int i = 0; i < r.subs.size() && i < 2; i++) {
            list.add(sub(r.subs.get(i)));
        }
        User u = users.get(r.uid);
        return new Json().with("rid", r.rid).with("userid", r.uid).with("nickname", name(r.uid))
                .with("avatar", avatar(u)).with("content", r.content)
                .with("postTime", r.ts).with("location", r.location)
                .with("likeCount", r.likers.size()).with("liked", viewer != null && r.likers.contains(viewer.userid) ? 1 : 0)
                .with("replySubCount", r.subs.size()).with("replySubs", list);
    }

    Json sub(Sub s) {
        return new Json().with("rsid", s.rsid).with("userid", s.uid).with("nickname", name(s.uid))
                .with("content", s.content).with("location", s.location).with("floor", s.floor)
                .with("ref_nickname", s.refUid == null ? null : name(s.refUid));
    }

    void notice(String kind, int type, long to, long from, String content) {
        if (to == from) {
            return;
        }
        Notice n = new Notice();
        n.id = id();
        n.kind = kind;
        n.type = type;
        n.to = to;
        n.from = from;
        n.content = content;
        n.ts = System.currentTimeMillis();
        notices.add(0, n);
    }

    /** A little public data so the map and the event list show something. */
    void seed() throws Exception {
        long now = System.currentTimeMillis();
        String[][] images = { { "avatar_d.png", "9e9e9e" }, { "event1.png", "ff7043" }, { "event2.png", "42a5f5" } };
        for (String[] image : images) {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64 * 64; i++) {
                img.setRGB(i % 64, i / 64, Integer.parseInt(image[1], 16));
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            uploads.put(image[0], out.toByteArray());
        }
        User a = newUser("见证者小安");
        a.mobile = "+8610000000001";
        a.email = "xiaoan@example.com";
        a.password = "seed123";
        a.reg = 0;
        User b = newUser("路过的阿北");
        b.mobile = "+8610000000002";
        b.password = "seed123";
        b.reg = 0;
        Event open = new Event();
        open.aid = 1;
        open.title = "人民广场随手拍";
        open.logo = LocalServer.base + "uploads/event1.png";
        open.attr = 4 | 32;
        open.lat1E6 = 31210416;
        open.lat2E6 = 31250416;
        open.lon1E6 = 121453701;
        open.lon2E6 = 121493701;
        open.start = now - 86400000L;
        open.end = now + 30 * 86400000L;
        events.add(open);
        Event ended = new Event();
        ended.aid = 2;
        ended.title = "外滩夜景";
        ended.logo = LocalServer.base + "uploads/event2.png";
        ended.lat1E6 = 31230000;
        ended.lat2E6 = 31250000;
        ended.lon1E6 = 121480000;
        ended.lon2E6 = 121500000;
        ended.start = now - 60 * 86400000L;
        ended.end = now - 30 * 86400000L;
        events.add(ended);
        Event phoneOnly = new Event(); // open everywhere, to users with a bound phone
        phoneOnly.aid = 3;
        phoneOnly.title = "实名随手拍";
        phoneOnly.logo = LocalServer.base + "uploads/event1.png";
        phoneOnly.attr = 16;
        phoneOnly.lat1E6 = open.lat1E6;
        phoneOnly.lat2E6 = open.lat2E6;
        phoneOnly.lon1E6 = open.lon1E6;
        phoneOnly.lon2E6 = open.lon2E6;
        phoneOnly.start = open.start;
        phoneOnly.end = open.end;
        events.add(phoneOnly);
        String[][] seeds = {
                { "广场上的鸽子", "今天鸽子特别多", "31230416", "121473701", "1" },
                { "地铁口排长队", "早高峰，大家注意", "31232100", "121475200", "0" },
                { "新开的书店", "二楼有咖啡", "31228800", "121470900", "1" },
                { "街头表演", "吉他弹得很好", "31234500", "121478300", "0" },
                { "雨后彩虹", "抬头看天", "31226300", "121479800", "1" } };
        for (int i = 0; i < seeds.length; i++) {
            Topic t = new Topic();
            t.tid = id();
            t.uid = (i % 2 == 0 ? a : b).userid;
            t.title = seeds[i][0];
            t.latE6 = Integer.parseInt(seeds[i][2]);
            t.lonE6 = Integer.parseInt(seeds[i][3]);
            t.aid = Integer.parseInt(seeds[i][4]);
            t.location = "中国:上海:黄浦";
            t.ts = now - (seeds.length - i) * 3600000L;
            Content c = new Content();
            c.cid = id();
            c.content = seeds[i][1];
            c.ts = t.ts;
            t.contents.add(c);
            topics.put(t.tid, t);
        }
        Topic first = topics.values().iterator().next();
        Reply r = new Reply();
        r.rid = id();
        r.uid = b.userid;
        r.content = "真的，我也看到了";
        r.location = "中国:上海:黄浦";
        r.ts = now - 1800000L;
        first.replies.add(r);
        replies.put(r.rid, r);
    }
}
