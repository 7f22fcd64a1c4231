// Stand-in back end: accounts, SMS codes, profile, tags, collections, reservations, help and feedback (UserApi).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import stubserver.StubData.User;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import static stubserver.GameRoutes.need;
import static stubserver.StubServer.o;
import static stubserver.StubServer.page;

final class UserRoutes {

    private UserRoutes() {
    }

    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        StubData d = s.data;

        // ---- SMS codes and accounts ----
        s.on("v1/sms/send", r -> {
            String mobile = mobile(r);
            String type = r.p("type", "login");
            if (type.equals("register") && d.byMobile(mobile) != null) throw new Fail("501", "该手机号已注册");
            if (type.equals("pwd_reset") && d.byMobile(mobile) == null) throw new Fail("0", "该手机号未注册");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            d.smsCodes.put(type + ":" + mobile, code);
            // The code is stored for checkCode and only printed to the server console, so no text
            // message reaches the phone; a real SMS endpoint would deliver it. Testers read the
            // code from this log line.
            System.out.println("[stand-in server] SMS code for " + mobile + " (" + type + "): " + code);
            return null;
        });
        s.on("v1/sms/verify", r -> {
            checkCode(d, mobile(r), need(r, "code"), r.p("type", "login"), false);
            return o("mobile", mobile(r), "type", r.p("type", "login"));
        });
        s.on("v1/member/register", r -> {
            String mobile = mobile(r);
            if (d.byMobile(mobile) != null) throw new Fail("501", "该手机号已注册");
            checkCode(d, mobile, need(r, "code"), "register", true);
            return login(d, d.newUser(mobile, null, null));
        });
        s.on("v1/member/mobile-login", r -> {
            String mobile = mobile(r);
            User u = d.byMobile(mobile), inviter = null;
            for (User x : d.users.values()) if (inviteCode(x).equalsIgnoreCase(r.p("invite_code"))) inviter = x;
            if (u == null && inviter == null) {
                // A new account needs a valid invite code: status 202 sends the app to its invite screen.
                checkCode(d, mobile, need(r, "code"), "login", false);
                if (!r.p("invite_code").isEmpty()) throw new Fail("0", "邀请码错误");
                return o("status", 202, "mytag", 0);
            }
            checkCode(d, mobile, need(r, "code"), "login", true);
            if (u == null) {
                u = d.newUser(mobile, null, null);
                d.count("invite:" + inviter.id, 1);
            }
            return login(d, u);
        });
        s.on("v1/member/login", r -> {
            String name = need(r, "username");
            for (User u : d.users.values()) {
                if ((u.username.equals(name) || u.mobile.equals(name)) && !u.pwd.isEmpty() && u.pwd.equals(r.p("password"))) return login(d, u, 1);
            }
            throw new Fail("0", "账号或密码错误");
        });
        s.on("v1/member/reset-password", r -> {
            String pwd = need(r, "password");
            if (!pwd.equals(r.p("confirm_password"))) throw new Fail("0", "两次输入密码不一致");
            if (pwd.length() < 6) throw new Fail("0", "密码至少 6 位");
            String mobile = mobile(r);
            User u = d.byMobile(mobile);
            if (u == null) throw new Fail("0", "该手机号未注册");
            checkCode(d, mobile, need(r, "code"), "pwd_reset", true);
            u.pwd = pwd;
            return null;
        });

        s.on("v1/member/set-password", r -> {
            User u = d.needUser(r);
            String pwd = need(r, "password");
            if (!pwd.equals(r.p("confirm_password"))) throw new Fail("0", "两次输入密码不一致");
            if (pwd.length() < 6) throw new Fail("0", "密码至少 6 位");
            u.pwd = pwd;
            return null;
        });
        s.on("v1/member/modify-password", r -> {
            User u = d.needUser(r);
            if (u.pwd.isEmpty() || !u.pwd.equals(r.p("old_password"))) throw new Fail("0", "原密码错误");
            String pwd = need(r, "password");
            if (!pwd.equals(r.p("confirm_password"))) throw new Fail("0", "两次输入密码不一致");
            if (pwd.length() < 6) throw new Fail("0", "密码至少 6 位");
            u.pwd = pwd;
            return null;
        });
        s.on("v1/member/bind-mobile", r -> {
            User u = d.needUser(r);
            String mobile = mobile(r);
            User other = d.byMobile(mobile);
            if (other != null && other != u) throw new Fail("0", "该手机号已绑定其他账号");
            checkCode(d, mobile, need(r, "code"), "mobile_bind", true);
            // type 2 unbinds the user's own mobile
            if (r.i("type", 1) == 2 && !mobile.equals(u.mobile)) throw new Fail("0", "手机号与绑定的不一致");
            u.mobile = r.i("type", 1) == 2 ? "" : mobile;
            return null;
        });

        // ---- profile ----
        s.on("v1/member/check-info", r -> {
            User u = d.needUser(r);
            return o("id", u.id, "nickname", u.nickname, "head_portrait", u.head, "gender", String.valueOf(u.gender),
                    "new_nickname", u.newNickname, "new_nickname_status", u.newNicknameStatus);
        });
        StubServer.Route modify = r -> {
            User u = d.needUser(r);
            if (r.params.containsKey("gender")) u.gender = r.i("gender", u.gender);
            String nick = r.p("new_nickname").trim();
            if (!nick.isEmpty()) {
                if (!nick.matches("[\\u4E00-\\u9FA5a-zA-Z0-9_]{1,16}")) throw new Fail("0", "昵称只能以中英文数字以及下划线组成");
                u.newNickname = nick;
                u.nickname = nick;
                u.newNicknameStatus = 1;
            }
            if (!r.p("avatar_url").isEmpty()) u.head = r.p("avatar_url");
            if (!r.files.isEmpty()) u.head = d.img("avatar_upload" + u.id + "_" + (++d.nextId));
            return o("head_portrait", u.head);
        };
        s.on("v1/member/modify-info", modify);
        s.on("v1/member/update-info", modify);
        s.on("v1/member/avatar-list", r -> {
            List<Object> list = new ArrayList<>();
            for (int i = 1; i <= 8; i++) list.add(o("id", i, "url", d.img("avatar" + i)));
            return o("avatar_list", list);
        });
        s.on("v1/member/invite-info", r -> {
            User u = d.needUser(r);
            return o("total", d.count("invite:" + u.id, 0), "invite_code", inviteCode(u));
        });

        // ---- tags ----
        s.on("v1/tag/my-tags", r -> tags(d, d.needUser(r)));
        s.on("v1/tag/merge", r -> {
            User u = d.needUser(r);
            for (String id : r.p("tag_ids").split(",")) if (d.tag(id.trim()) != null) u.tags.add(id.trim());
            return tags(d, u);
        });
        s.on("v1/tag/save", r -> {
            User u = d.needUser(r);
            u.tags.clear();
            for (String id : r.p("tag_ids").split(",")) if (d.tag(id.trim()) != null) u.tags.add(id.trim());
            return tags(d, u);
        });

        // ---- collections and reservations ----
        s.on("v1/collect/create", r -> {
            User u = d.needUser(r);
            u.collects.put((String) GameRoutes.game(d, r.p("download_id")).get("id"), d.now());
            return o("is_collect", 1);
        });
        s.on("v1/collect/cancel", r -> {
            User u = d.needUser(r);
            u.collects.remove(r.p("download_id"));
            return o("is_collect", 0);
        });
        s.on("v1/collect/list", r -> {
            User u = d.needUser(r);
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Long> e : u.collects.entrySet()) {
                Map<String, Object> g = d.game(e.getKey());
                out.add(0, o("id", e.getKey(), "title", g.get("title"), "thumb", g.get("thumb"), "member_id", u.id, "download_id", e.getKey(),
                        "created_at", e.getValue(), "updated_at", e.getValue(), "game_type", g.get("game_type"), "status", "1",
                        "collect_time_cn", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(e.getValue() * 1000)),
                        "time", e.getValue()));
            }
            return page(out, r);
        });
        s.on("v1/appointment/appointment", r -> {
            User u = d.needUser(r);
            Map<String, Object> g = GameRoutes.game(d, r.p("game_id"));
            if ("2".equals(r.p("operate"))) {
                u.reservations.remove(g.get("id"));
            } else {
                if (!"1".equals(g.get("yystatus"))) throw new Fail("0", "该游戏已上线，无需预约");
                u.reservations.put((String) g.get("id"), d.now());
            }
            return o("has_order", u.reservations.containsKey(g.get("id")) ? 1 : 0);
        });
        StubServer.Route reserved = r -> {
            User u = "v1/appointment/list".equals(r.path) ? d.optUser(r) : d.needUser(r);
            List<Object> out = new ArrayList<>();
            if (u != null) {
                for (Map.Entry<String, Long> e : u.reservations.entrySet()) {
                    Map<String, Object> row = new java.util.LinkedHashMap<>(d.game(e.getKey()));
                    row.putAll(o("game_id", e.getKey(), "tel", u.mobile, "created_at", e.getValue()));
                    out.add(row);
                }
            }
            return "0".equals(r.p("is_page", "1")) ? page(out, 1, Math.max(out.size(), 1)) : page(out, r);
        };
        s.on("v1/appointment/list", reserved);
        s.on("v1/appointment/my-list", reserved);

        // ---- site, help, feedback ----
        s.on("v1/site/kf-info", r -> o("qq", "10000", "mobile", "400-000-0000", "wechat", "standin_kefu", "work_time", "09:00-18:00"));
        s.on("v1/site/latest", r -> GameRoutes.latest(d));
        s.on("v1/feedback/question-index", r -> {
            List<Object> hot = new ArrayList<>();
            for (Map<String, Object> h : d.helpItems) if ("1".equals(h.get("is_hot"))) hot.add(h);
            List<Object> quick = new ArrayList<>();
            String[] names = {"", "下载问题", "礼包问题", "账号问题", "返利问题"};
            for (int i = 1; i < names.length; i++) {
                quick.add(o("id", String.valueOf(i), "name", names[i], "descript", names[i] + "解答", "img", d.img("help" + i),
                        "status", "1", "created_at", String.valueOf(d.now), "updated_at", String.valueOf(d.now)));
            }
            return o("hotquestion", hot, "quickhelp", quick);
        });
        s.on("v1/feedback/question-list", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> h : d.helpItems) if (h.get("type_id").equals(r.p("type_id"))) out.add(h);
            return page(out, r);
        });
        s.on("v1/feedback/question-detail", r -> {
            Map<String, Object> h = CommunityRoutes.find(d.helpItems, "id", r.p("id"), "问题不存在");
            List<Object> same = new ArrayList<>();
            for (Map<String, Object> x : d.helpItems) if (x != h && x.get("type_id").equals(h.get("type_id"))) same.add(x);
            return o("detail", h, "question", same);
        });
        s.on("v1/feedback/useful", r -> {
            CommunityRoutes.find(d.helpItems, "id", r.p("id"), "问题不存在");
            return o("count", d.count("useful:" + r.p("id") + ":" + r.i("useful", 0), 1));
        });
        s.on("v1/feedback/create", r -> {
            User u = d.optUser(r);
            d.count("feedback:" + r.p("type"), 1);
            d.feedbacks.add(o("type", r.p("type"), "content", need(r, "content"), "contact", r.p("contact"), "images", r.files.size(),
                    "member_id", u == null ? "" : u.id, "time", d.now()));
            return o("id", d.feedbacks.size());
        });
    }

    static String mobile(Req r) {
        String m = r.p("mobile").trim();
        if (!m.matches("1\\d{10}")) throw new Fail("0", "请输入正确的手机号");
        return m;
    }

    private static void checkCode(StubData d, String mobile, String code, String type, boolean consume) {
        String sent = d.smsCodes.get(type + ":" + mobile);
        if (sent == null || !sent.equals(code)) throw new Fail("0", "验证码错误");
        if (consume) d.smsCodes.remove(type + ":" + mobile);
    }

    static String inviteCode(User u) {
        return String.valueOf(10000 + Integer.parseInt(u.id));
    }

    private static List<Object> tags(StubData d, User u) {
        List<Object> out = new ArrayList<>();
        for (String id : u.tags) out.add(d.tag(id));
        return out;
    }

    /** MemberEntity: a fresh token beside the member record (UserInfo). */
    private static Map<String, Object> login(StubData d, User u) {
        return login(d, u, 2);
    }

    /** type: how the user logged in (1 username and password, 2 mobile). */
    private static Map<String, Object> login(StubData d, User u, int type) {
        if (u.token != null) d.tokens.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        d.tokens.put(u.token, u);
        Map<String, Object> member = o("id", u.id, "mobile", u.mobile, "nickname", u.nickname, "username", u.username, "visit_count", "0",
                "access_token", u.token, "merchant_id", "", "head_portrait", u.head, "sdk_user_id", u.sdkUid(), "last_login_type", type,
                "pwd", u.pwd.isEmpty() ? "" : "1", "gender", u.gender, "status", 1, "hash_setting", u.pwd.isEmpty() ? 0 : 1,
                "mytag", u.tags.isEmpty() ? 0 : 1, "realname_status", u.realName.isEmpty() ? 0 : 1);
        return o("refresh_token", UUID.randomUUID().toString().replace("-", ""), "access_token", u.token,
                "expiration_time", String.valueOf(d.now() + 30 * 86400), "status", 1, "member", member, "mytag", u.tags.isEmpty() ? 0 : 1);
    }
}
