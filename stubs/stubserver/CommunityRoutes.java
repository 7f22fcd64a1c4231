// Stand-in back end: game Q&A (moments, answers, replies, likes, follows, reports) and the user's own Q&A lists.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubData.User;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import static stubserver.GameRoutes.need;
import static stubserver.StubServer.o;
import static stubserver.StubServer.page;

final class CommunityRoutes {

    private CommunityRoutes() {
    }

    static void register(StubServer s) {
        StubData d = s.data;

        s.on("v1/moment/game-moment-list", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> m : d.moments) if (m.get("game_id").equals(r.p("game_id"))) out.add(moment(d, m, d.optUser(r)));
            return page(out, r);
        });
        s.on("v1/moment/moment-detail", r -> {
            Map<String, Object> m = find(d.moments, "moment_id", r.p("moment_id"), "问题不存在");
            m.put("read_num", String.valueOf(Integer.parseInt((String) m.get("read_num")) + 1));
            return moment(d, m, d.optUser(r));
        });
        s.on("v1/moment/moment-comment-list", r -> {
            find(d.moments, "moment_id", r.p("moment_id"), "问题不存在");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : d.comments) if (c.get("moment_id").equals(r.p("moment_id"))) out.add(comment(d, c, d.optUser(r)));
            if (!"1".equals(r.p("sort"))) out.sort(Comparator.comparing(c -> -(Integer) c.get("praise_num"))); // 0 default: most liked first; 1: newest first
            return page(out, r);
        });
        s.on("v1/moment/comment-detail", r -> comment(d, find(d.comments, "comment_id", r.p("comment_id"), "回答不存在"), d.optUser(r)));
        s.on("v1/moment/comment-reply-list", r -> {
            find(d.comments, "comment_id", r.p("comment_id"), "回答不存在");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> x : d.replies) if (x.get("cmt_id").equals(r.p("comment_id"))) out.add(reply(d, x, d.optUser(r)));
            if (!"1".equals(r.p("sort"))) java.util.Collections.reverse(out); // 0: newest first; 1: earliest first
            return page(out, r);
        });

        s.on("v1/moment/create-moment", r -> {
            User u = d.needUser(r);
            GameRoutes.game(d, r.p("game_id"));
            Map<String, Object> m = d.addMoment(u, r.p("game_id"), need(r, "title"), r.p("content"), media(d, r));
            return o("moment_id", m.get("moment_id"));
        });
        s.on("v1/moment/create-comment", r -> {
            User u = d.needUser(r);
            Map<String, Object> m = find(d.moments, "moment_id", r.p("moment_id"), "问题不存在");
            Map<String, Object> c = d.addComment(u, m, need(r, "content"), media(d, r), links(r.p("link_list")),
                    r.i("is_display", 0), r.p("dev_model"), r.p("dev_sdk"));
            return o("comment_id", c.get("comment_id"));
        });
        s.on("v1/moment/create-reply", r -> {
            User u = d.needUser(r);
            Map<String, Object> c = find(d.comments, "comment_id", r.p("comment_id"), "回答不存在");
            String target = (String) c.get("member_id");
            String replyTo = r.p("reply_id").equals("0") ? "" : r.p("reply_id");
            if (!replyTo.isEmpty()) target = (String) find(d.replies, "reply_id", replyTo, "回复不存在").get("member_id");
            Map<String, Object> x = o("reply_id", String.valueOf(++d.nextId), "cmt_id", c.get("comment_id"), "member_id", u.id,
                    "reply_member_id", target, "reply_target_id", replyTo.isEmpty() ? c.get("comment_id") : replyTo, "content", need(r, "content"),
                    "dev_sdk", r.p("dev_sdk"), "dev_model", r.p("dev_model"), "status", 1,
                    "is_display", r.i("is_display", 0), "create_time", d.now());
            d.replies.add(x);
            return o("reply_id", x.get("reply_id"));
        });

        StubServer.Route praise = r -> {
            User u = d.needUser(r);
            String type = r.p("type", "1");
            List<Map<String, Object>> in = type.equals("1") ? d.moments : type.equals("2") ? d.comments : d.replies;
            String idKey = type.equals("1") ? "moment_id" : type.equals("2") ? "comment_id" : "reply_id";
            find(in, idKey, r.p("target_id"), "内容不存在");
            return GameRoutes.toggle(d.praises, type + ":" + r.p("target_id") + ":" + u.id, r);
        };
        s.on("v1/moment/moment-praise", praise);
        s.on("v1/moment/comment-praise", praise);
        s.on("v1/moment/moment-attention", r -> {
            User u = d.needUser(r);
            String id = (String) find(d.moments, "moment_id", r.p("moment_id"), "问题不存在").get("moment_id");
            if ("2".equals(r.p("operate"))) u.attentions.remove(id);
            else u.attentions.add(id);
            return o("status", u.attentions.contains(id) ? 1 : 0);
        });
        s.on("v1/moment/del-moment", r -> {
            Map<String, Object> m = own(d, r, d.moments, "moment_id", r.p("moment_id"));
            d.moments.remove(m);
            for (Map<String, Object> c : new ArrayList<>(d.comments)) {
                if (!c.get("moment_id").equals(m.get("moment_id"))) continue;
                d.comments.remove(c);
                d.replies.removeIf(x -> x.get("cmt_id").equals(c.get("comment_id")));
            }
            return null;
        });
        s.on("v1/moment/del-comment", r -> {
            Map<String, Object> c = own(d, r, d.comments, "comment_id", r.p("comment_id"));
            d.comments.remove(c);
            d.replies.removeIf(x -> x.get("cmt_id").equals(c.get("comment_id")));
            return null;
        });
        s.on("v1/moment/del-reply", r -> {
            d.replies.remove(own(d, r, d.replies, "reply_id", r.p("reply_id")));
            return null;
        });
        s.on("v1/report/create", r -> GameRoutes.report(d, d.needUser(r), "content_type:" + need(r, "content_type"),
                need(r, "content_id"), need(r, "type"), r.p("type_ext") + " member:" + r.p("content_member_id")));

        // ---- the user's own Q&A (UserApi) ----
        s.on("v1/moment/my-moment-list", r -> {
            User u = d.needUser(r);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> m : d.moments) if (m.get("member_id").equals(u.id)) out.add(moment(d, m, u));
            return page(out, r);
        });
        s.on("v1/moment/my-attention-list", r -> {
            User u = d.needUser(r);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> m : d.moments) if (u.attentions.contains(m.get("moment_id"))) out.add(moment(d, m, u));
            return page(out, r);
        });
        s.on("v1/moment/my-comment-list", r -> {
            User u = d.needUser(r);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : d.comments) {
                if (!c.get("member_id").equals(u.id)) continue;
                Map<String, Object> m = find(d.moments, "moment_id", (String) c.get("moment_id"), "问题不存在");
                User owner = d.users.get(m.get("member_id"));
                Map<String, Object> full = comment(d, c, u);
                out.add(o("comment_id", c.get("comment_id"), "moment_id", m.get("moment_id"), "create_time", c.get("create_time"),
                        "content", c.get("content"), "is_accept", "0", "praise_num", full.get("praise_num"), "is_praise", full.get("has_praise"),
                        "reply_num", String.valueOf(full.get("reply_num")), "status", "1", "media_list", c.get("media_list"),
                        "nickname", u.nickname, "head_portrait", u.head,
                        "moment", o("moment_id", m.get("moment_id"), "title", m.get("title"), "member_id", owner.id,
                                "member_nickname", owner.nickname, "member_head_portrait", owner.head, "status", 1,
                                "game_id", m.get("game_id"), "game_title", m.get("game_title"), "game_thumb", m.get("game_thumb"))));
            }
            return page(out, r);
        });
        s.on("v1/moment/my-reply-list", r -> {
            User u = d.needUser(r);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> x : d.replies) {
                if (!x.get("member_id").equals(u.id)) continue;
                Map<String, Object> c = find(d.comments, "comment_id", (String) x.get("cmt_id"), "回答不存在");
                Map<String, Object> m = find(d.moments, "moment_id", (String) c.get("moment_id"), "问题不存在");
                User to = d.users.get(x.get("reply_member_id"));
                User cmtBy = d.users.get(c.get("member_id"));
                Map<String, Object> full = reply(d, x, u);
                out.add(o("reply_id", x.get("reply_id"), "member_id", to.id, "reply_member_id", u.id, "reply_target_id", x.get("reply_target_id"),
                        "create_time", x.get("create_time"), "content", x.get("content"), "praise_num", full.get("praise_num"),
                        "is_praise", full.get("has_praise"), "status", 1, "game_id", m.get("game_id"), "game_title", m.get("game_title"),
                        "game_thumb", m.get("game_thumb"), "member_nickname", to.nickname, "member_head_portrait", to.head,
                        "commentReply", full, "comment", o("comment_id", c.get("comment_id"), "content", c.get("content"),
                                "member_id", cmtBy.id, "member_nickname", cmtBy.nickname, "member_head_portrait", cmtBy.head, "status", 1)));
            }
            return page(out, r);
        });
    }

    static Map<String, Object> find(List<Map<String, Object>> list, String key, String id, String missing) {
        for (Map<String, Object> m : list) if (m.get(key).equals(id)) return m;
        throw new Fail("0", missing);
    }

    private static Map<String, Object> own(StubData d, Req r, List<Map<String, Object>> list, String key, String id) {
        User u = d.needUser(r);
        Map<String, Object> m = find(list, key, id, "内容不存在");
        if (!m.get("member_id").equals(u.id)) throw new Fail("0", "只能删除自己发布的内容");
        return m;
    }

    private static List<String> media(StubData d, Req r) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < r.files.size(); i++) out.add(d.img("upload" + (d.nextId + i)));
        return out;
    }

    private static Object links(String json) {
        try {
            Object v = StubServer.GSON.fromJson(json, List.class);
            return v == null ? new ArrayList<>() : v;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    private static int praises(StubData d, String prefix) {
        int n = 0;
        for (String p : d.praises) if (p.startsWith(prefix)) n++;
        return n;
    }

    static Map<String, Object> moment(StubData d, Map<String, Object> m, User u) {
        Map<String, Object> out = new java.util.LinkedHashMap<>(m);
        User by = d.users.get(m.get("member_id"));
        List<Map<String, Object>> cmts = new ArrayList<>();
        for (Map<String, Object> c : d.comments) if (c.get("moment_id").equals(m.get("moment_id"))) cmts.add(comment(d, c, u));
        int followers = 0;
        for (User x : d.users.values()) if (x.attentions.contains(m.get("moment_id"))) followers++;
        out.putAll(o("praise_num", String.valueOf(praises(d, "1:" + m.get("moment_id") + ":")), "comment_num", String.valueOf(cmts.size()),
                "attention_num", followers, "has_attention", u != null && u.attentions.contains(m.get("moment_id")) ? "1" : "0",
                "nickname", by.nickname, "head_portrait", by.head, "comment_list", cmts.subList(0, Math.min(2, cmts.size()))));
        return out;
    }

    static Map<String, Object> comment(StubData d, Map<String, Object> c, User u) {
        Map<String, Object> out = new java.util.LinkedHashMap<>(c);
        User by = d.users.get(c.get("member_id"));
        List<Map<String, Object>> reps = new ArrayList<>();
        for (Map<String, Object> x : d.replies) if (x.get("cmt_id").equals(c.get("comment_id"))) reps.add(reply(d, x, u));
        out.putAll(o("praise_num", praises(d, "2:" + c.get("comment_id") + ":"), "reply_num", reps.size(),
                "reply_list", reps.subList(0, Math.min(3, reps.size())), "nickname", by.nickname, "head_portrait", by.head,
                "has_praise", u != null && d.praises.contains("2:" + c.get("comment_id") + ":" + u.id) ? 1 : 0));
        return out;
    }

    static Map<String, Object> reply(StubData d, Map<String, Object> x, User u) {
        Map<String, Object> out = new java.util.LinkedHashMap<>(x);
        User by = d.users.get(x.get("member_id"));
        User to = d.users.get(x.get("reply_member_id"));
        out.putAll(o("praise_num", praises(d, "3:" + x.get("reply_id") + ":"), "member_nickname", by.nickname, "member_head_portrait", by.head,
                "reply_member_nickname", to.nickname, "reply_member_head_portrait", to.head,
                "has_praise", u != null && d.praises.contains("3:" + x.get("reply_id") + ":" + u.id) ? 1 : 0));
        if (x.get("reply_target_id").equals(x.get("cmt_id"))) out.putAll(o("reply_member_id", "0", "reply_member_nickname", "")); // to the answer itself
        return out;
    }
}
