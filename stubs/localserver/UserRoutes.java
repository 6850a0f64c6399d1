// Stand-in for the app's own server (see LocalServer): accounts, sessions and user info.
package localserver;

import java.util.Random;

import localserver.LocalServer.Call;
import localserver.LocalServer.Fail;
import localserver.Store.User;

public class UserRoutes {

    static final Random random = new Random();

    static void register() {
        // an SMS code for register/bind (type 0) or a password reset (type 1)
        LocalServer.routes.put("user/mobile/validate", c -> {
            String mobile = c.str("mobile");
            if (mobile == null || !mobile.matches("\\+?\\d{5,15}")) {
                throw new Fail(306);
            }
            User u = c.store.userByAccount(mobile);
            if (c.i("type") == 1 ? u == null : u != null) {
                throw new Fail(c.i("type") == 1 ? 303 : 203);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            c.store.codes.put(mobile, code);
            // The code only goes to the log here and is never sent by text message. A tester reads
            // it from the log, and it must then be passed unchanged as "code" to register, reset
            // or bind.
            LocalServer.log("SMS " + mobile + " " + code);
            return LocalServer.ok();
        });
        LocalServer.routes.put("user/register", c -> {
            checkCode(c, c.str("account"));
            if (c.store.userByAccount(c.str("account")) != null) {
                throw new Fail(203);
            }
            User u = c.store.newUser(c.str("account"));
            u.mobile = c.str("account");
            u.password = c.str("password");
            return LocalServer.ok().with("token", c.store.newToken(u));
        });
        LocalServer.routes.put("user/login", c -> {
            User u = c.store.userByAccount(c.str("account"));
            if (u == null) {
                throw new Fail(303);
            }
            if (u.password == null || !u.password.equals(c.str("password"))) {
                throw new Fail(302);
            }
            return login(c, u);
        });
        LocalServer.routes.put("user/sso", c -> {
            User u = c.store.userBySso(c.i("type"), c.str("sso_id"));
            if (u == null) {
                u = c.store.newUser(c.str("nickname"));
                u.sso.put(c.i("type"), c.str("sso_id"));
                u.avatar = c.str("avatar") == null || c.str("avatar").isEmpty() ? null : c.str("avatar");
            }
            return login(c, u);
        });
        LocalServer.routes.put("user/logout", c -> {
            User u = c.me();
            c.store.tokens.remove(u.token);
            u.token = null;
            return LocalServer.ok();
        });
        LocalServer.routes.put("user/keepalive", c -> LocalServer.ok().with("userinfo", c.store.userInfo(c.me(), c.me())));
        LocalServer.routes.put("user/mobile/reset", c -> {
            checkCode(c, c.str("mobile"));
            User u = c.store.userByAccount(c.str("mobile"));
            if (u == null) {
                throw new Fail(303);
            }
            u.password = c.str("password");
            return LocalServer.ok();
        });
        LocalServer.routes.put("user/mobile/bind", c -> {
            User me = c.me();
            checkCode(c, c.str("mobile"));
            User u = c.store.userByAccount(c.str("mobile"));
            if (u != null && u != me) {
                throw new Fail(203);
            }
            me.mobile = c.str("mobile");
            return LocalServer.ok();
        });
        LocalServer.routes.put("user/info", UserRoutes::info);
        LocalServer.routes.put("user/view", c -> {
            User u = c.store.users.get(c.num("userid"));
            if (u == null) {
                throw new Fail(303);
            }
            return LocalServer.ok().with("userinfo", c.store.userInfo(u, c.user()));
        });
        LocalServer.routes.put("user/location", c -> {
            User u = c.me();
            u.location = c.str("location");
            return LocalServer.ok();
        });
    }

    static void checkCode(Call c, String mobile) throws Fail {
        String code = c.store.codes.get(mobile);
        if (code == null || !code.equals(c.str("code"))) {
            throw new Fail(304);
        }
        c.store.codes.remove(mobile);
    }

    /** A new session; reg is 1 only on the account's first login. */
    static Object login(Call c, User u) {
        String token = c.store.newToken(u);
        Json info = c.store.userInfo(u, u);
        u.reg = 0;
        return LocalServer.ok().with("token", token).with("userinfo", info);
    }

    /** Changes the fields sent; the witness number can be changed once. */
    static Object info(Call c) throws Fail {
        User u = c.me();
        if (c.str("password_new") != null) {
            if (u.password != null && !u.password.equals(c.str("password_ori"))) {
                throw new Fail(305);
            }
            u.password = c.str("password_new");
        }
        if (c.str("birthday") != null) {
            if (!c.str("birthday").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                throw new Fail(307);
            }
            u.birthday = c.str("birthday");
        }
        if (c.str("username") != null && !c.str("username").equals(u.username)) {
            if (!u.username.startsWith("witness")) {
                throw new Fail(405);
            }
            if (!c.str("username").matches("[A-Za-z][A-Za-z0-9_-]{5,19}")) {
                throw new Fail(205);
            }
            if (c.store.userByAccount(c.str("username")) != null) {
                throw new Fail(204);
            }
            u.username = c.str("username");
        }
        if (c.str("gender") != null) {
            u.gender = c.i("gender");
        }
        u.avatar = c.str("avatar") != null ? c.str("avatar") : u.avatar;
        u.cover = c.str("cover") != null ? c.str("cover") : u.cover;
        u.nickname = c.str("nickname") != null ? c.str("nickname") : u.nickname;
        u.description = c.str("description") != null ? c.str("description") : u.description;
        return LocalServer.ok();
    }
}
