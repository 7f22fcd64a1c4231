// Stand-in back end: SDK host (gifts, activities, server openings, rebates, real name) and the encrypted game-SDK centre API.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.AppSecret;
import stubserver.StubData.User;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;

import static stubserver.GameRoutes.need;
import static stubserver.StubServer.o;
import static stubserver.StubServer.page;

final class SdkRoutes {

    private SdkRoutes() {
    }

    static void register(StubServer s) {
        StubData d = s.data;

        // ---- gifts ----
        s.on("v1/gift/list", r -> {
            Map<String, Object> g = sdkGame(d, r);
            String who = who(d, r, false);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> x : d.gifts) if (x.get("game_id").equals(g.get("sdk_game_id"))) out.add(gift(d, x, who));
            return page(out, r);
        });
        s.on("v1/gift/detail", r -> gift(d, CommunityRoutes.find(d.gifts, "id", signed(r, "pid"), "礼包不存在"), who(d, r, false)));
        s.on("v1/gift/receive", r -> {
            String who = who(d, r, true);
            Map<String, Object> x = CommunityRoutes.find(d.gifts, "id", signed(r, "pid"), "礼包不存在");
            Map<String, String> mine = d.giftCodes.computeIfAbsent(who, k -> new java.util.LinkedHashMap<>());
            String code = mine.get(x.get("id"));
            if (code == null) {
                if (used(d, x) >= (Integer) x.get("pack_counts")) throw new Fail("0", "礼包已领完");
                code = StubServer.md5(who + ":" + x.get("id")).substring(0, 12).toUpperCase();
                mine.put((String) x.get("id"), code);
                d.count("gift_time:" + who + ":" + x.get("id"), (int) d.now());
            }
            return code;
        });
        s.on("v1/gift/my-list", r -> {
            String who = who(d, r, true);
            signed(r, "page");
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, String> e : d.giftCodes.getOrDefault(who, new java.util.HashMap<>()).entrySet()) {
                Map<String, Object> x = CommunityRoutes.find(d.gifts, "id", e.getKey(), "礼包不存在");
                Map<String, Object> g = d.gameBySdkId((String) x.get("game_id"));
                out.add(0, o("pid", x.get("id"), "gamename", g.get("title"), "game_id", x.get("game_id"), "client_key", x.get("client_key"),
                        "pack_name", x.get("pack_name"), "pack_logo", x.get("pack_logo"), "end_time", d.date("yyyy-MM-dd", (Long) x.get("end_time")), // shown as they come
                        "create_time", d.date("yyyy-MM-dd", d.count("gift_time:" + who + ":" + e.getKey(), 0)), "card", e.getValue()));
            }
            return page(out, r);
        });

        // ---- activities, server openings ----
        s.on("v1/activity/list", r -> {
            Map<String, Object> g = sdkGame(d, r);
            List<Object> top = new ArrayList<>();
            List<Object> rest = new ArrayList<>();
            for (Map<String, Object> a : d.activities) {
                if (a.get("appid").equals(g.get("sdk_game_id"))) ((Integer) a.get("level") == 1 ? top : rest).add(a);
            }
            Map<String, Object> p = page(rest, r);
            return o("list", p.get("list"), "top", r.i("page", 1) == 1 ? top : new ArrayList<>(), "count", rest.size());
        });
        s.on("v1/activity/detail", r -> CommunityRoutes.find(d.activities, "id", signed(r, "activity_id"), "活动不存在"));
        s.on("v1/server/list", r -> {
            Map<String, Object> g = sdkGame(d, r);
            java.text.SimpleDateFormat ymd = new java.text.SimpleDateFormat("MM-dd");
            java.text.SimpleDateFormat hi = new java.text.SimpleDateFormat("HH:mm");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> x : d.servers) {
                if (!x.get("appid").equals(g.get("sdk_game_id"))) continue;
                java.util.Date at = new java.util.Date((Long) x.get("start_time") * 1000);
                Map<String, Object> m = new java.util.LinkedHashMap<>(x);
                m.put("ymd", ymd.format(at));
                m.put("hi", hi.format(at));
                out.add(m);
            }
            return page(out, r);
        });

        // ---- rebates ----
        s.on("v1/rebate/list", r -> {
            String who = who(d, r, true);
            signed(r, "uid");
            List<Object> open = new ArrayList<>();
            List<Object> fail = new ArrayList<>();
            for (Map<String, Object> x : rebates(d, who)) {
                // status as the app reads it: 2 applying, 4 failed (applied again from the fail list), 5 cancelled
                if ("0".equals(x.get("applied")) || Integer.valueOf(5).equals(x.get("status"))) open.add(x);
                else if (Integer.valueOf(4).equals(x.get("status"))) fail.add(x);
            }
            return o("data", open, "fail", fail);
        });
        s.on("v1/rebate/record-list", r -> {
            String who = who(d, r, true);
            signed(r, "uid");
            List<Object> applied = new ArrayList<>();
            for (Map<String, Object> x : rebates(d, who)) {
                if ("1".equals(x.get("applied"))) applied.add(remaining(d, x));
            }
            return StubServer.page(applied, r);
        });
        s.on("v1/rebate/apply", r -> {
            String who = who(d, r, true);
            signed(r, "appid");
            Map<String, Object> x = null;
            for (Map<String, Object> c : rebates(d, who)) {
                if (c.get("roleID").equals(r.p("roleID")) && c.get("appid").equals(r.p("appid")) && !Integer.valueOf(2).equals(c.get("status"))) x = c;
            }
            if (x == null) throw new Fail("0", "没有可申请返利的充值");
            x.put("id", String.valueOf(++d.nextId));
            x.put("applied", "1");
            x.put("status", 2);
            x.put("memo", r.p("memo"));
            x.put("remark", "审核中");
            x.put("create_time", d.now());
            x.put("applied_at", System.currentTimeMillis() / 1000);
            return x.get("id");
        });
        s.on("v1/rebate/detail", r -> remaining(d, record(d, r)));
        s.on("v1/rebate/cancel", r -> {
            Map<String, Object> x = record(d, r);
            if (!Integer.valueOf(2).equals(x.get("status")) || (long) remaining(d, x).get("time") <= 0) throw new Fail("0", "已处理的申请不能撤销");
            x.put("status", 5);
            x.put("remark", "已撤销");
            return null;
        });

        // ---- real name ----
        s.on("v1/member/real-name", r -> {
            User u = d.bySdkKey(r.p("uid"));
            if (u == null) throw new Fail("401", "请先登录");
            String name = need(r, "real_name");
            String card = signed(r, "id_card").toUpperCase();
            if (!name.matches("[\\u4E00-\\u9FA5·]{2,15}")) throw new Fail("0", "请输入真实姓名");
            if (!card.matches("\\d{17}[\\dX]")) throw new Fail("0", "身份证号格式不正确");
            u.realName = name;
            u.idCard = card;
            return o("realname_status", 1);
        });

        // ---- the game-SDK centre: form params=<hex AES of {"data","sign"}>, answers {code,msg,data} ----
        s.on("api/game/v1/gameCenter", r -> {
            Map<?, ?> q = decrypt(r.p("params"));
            if (q == null) return new Raw(o("code", 403, "msg", "签名校验失败", "data", null));
            List<Object> sections = new ArrayList<>();
            String[] titles = {"每日推荐", "热门游戏", "最近在玩", "精品专区", "大图推荐"};
            for (int style = 0; style < titles.length; style++) {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < d.games.size() && list.size() < 9; i++) {
                    Map<String, Object> g = d.games.get((i + style * 2) % d.games.size());
                    if ("0".equals(g.get("yystatus"))) list.add(centreGame(d, g));
                }
                sections.add(o("id", style + 1, "title", titles[style], "styleCode", style, "icon", d.img("section" + style),
                        "showmore", style == 3 ? 1 : 0, "gameList", list));
            }
            return new Raw(o("code", 200, "msg", "ok", "data", o("id", Math.abs(String.valueOf(q.get("appID")).hashCode() % 1000),
                    "searchSuggest", d.games.get(0).get("title"), "gameCenterData", sections)));
        });
        s.on("api/game/v1/gameSearch", r -> {
            Map<?, ?> q = decrypt(r.p("params"));
            if (q == null) return new Raw(o("code", 403, "msg", "签名校验失败", "data", null));
            String key = String.valueOf(q.get("searchKey")).trim().toLowerCase();
            int pageIndex = (int) Double.parseDouble(String.valueOf(q.get("pageIndex") == null ? 1 : q.get("pageIndex")));
            List<Object> hits = new ArrayList<>();
            for (Map<String, Object> g : d.games) {
                if (!key.isEmpty() && (((String) g.get("title")).toLowerCase().contains(key) || GameRoutes.tagNames(d, g).contains(key))) {
                    hits.add(centreGame(d, g));
                }
            }
            List<Object> suggest = new ArrayList<>();
            if (hits.isEmpty() && pageIndex <= 1) for (Map<String, Object> g : d.games.subList(0, 4)) suggest.add(centreGame(d, g));
            return new Raw(o("code", 200, "msg", "ok", "data", o("id", key, "gameList", page(hits, pageIndex, 15).get("list"), "suggestList", suggest)));
        });
    }

    /** The caller of the SDK host: its sdk uid or username if known, else the device (machine_code). */
    private static String who(StubData d, Req r, boolean required) {
        User u = d.bySdkKey(r.p("uid"));
        if (u == null) u = d.bySdkKey(r.p("username"));
        if (u != null) return u.sdkUid();
        if (!r.p("machine_code").isEmpty()) return "device:" + r.p("machine_code");
        if (required) throw new Fail("401", "请先登录");
        return "";
    }

    /** Requests on this host carry a sign; one without it is refused. */
    private static String signed(Req r, String name) {
        if (r.p("sign").isEmpty()) throw new Fail("0", "签名错误");
        return r.p(name);
    }

    private static Map<String, Object> sdkGame(StubData d, Req r) {
        Map<String, Object> g = d.gameBySdkId(signed(r, "appid"));
        if (g == null) throw new Fail("0", "游戏不存在");
        return g;
    }

    private static int used(StubData d, Map<String, Object> gift) {
        int n = 0;
        for (Map<String, String> codes : d.giftCodes.values()) if (codes.containsKey(gift.get("id"))) n++;
        return n;
    }

    private static Map<String, Object> gift(StubData d, Map<String, Object> x, String who) {
        Map<String, Object> m = new java.util.LinkedHashMap<>(x);
        m.put("pack_used_counts", used(d, x));
        m.put("card", d.giftCodes.getOrDefault(who, new java.util.HashMap<>()).get(x.get("id")));
        return m;
    }

    /** Each account has two recharges in BT games that can be turned into rebate applications. */
    private static List<Map<String, Object>> rebates(StubData d, String who) {
        return d.rebates.computeIfAbsent(who, k -> {
            List<Map<String, Object>> list = new ArrayList<>();
            int i = 0;
            for (Map<String, Object> g : d.games) {
                if (!"2".equals(g.get("game_type")) || i++ >= 2) continue;
                list.add(o("id", null, "money", String.valueOf(100 * i), "serverName", "S1 " + g.get("title"), "roleName", "勇者" + i,
                        "game_name", g.get("title"), "tag", "BT", "appid", g.get("sdk_game_id"), "pay_time", d.now - 3600L * i,
                        "logo", g.get("thumb"), "money_low", "100", "app_uid", who, "roleID", "role" + i, "nick_name", "勇者" + i,
                        "serverID", "1", "day", 1, "applied", "0", "status", -1, "memo", "", "remark", "", "create_time", 0L, "time", 0L));
            }
            // the second recharge was applied for once and refused: it waits in the fail list
            if (list.size() > 1) list.get(1).putAll(o("id", String.valueOf(++d.nextId), "applied", "1", "status", 4, "remark", "角色名不符", "create_time", d.now));
            return list;
        });
    }

    /** A record with `time` = seconds left to cancel an application (5 minutes from applying). */
    private static Map<String, Object> remaining(StubData d, Map<String, Object> x) {
        Object at = x.get("applied_at");
        x.put("time", at == null ? 0L : Math.max(0L, (long) at + 300 - System.currentTimeMillis() / 1000));
        return x;
    }

    private static Map<String, Object> record(StubData d, Req r) {
        String who = who(d, r, true);
        for (Map<String, Object> x : rebates(d, who)) if (signed(r, "id").equals(x.get("id"))) return x;
        throw new Fail("0", "返利申请不存在");
    }

    private static Map<String, Object> centreGame(StubData d, Map<String, Object> g) {
        List<String> tags = new ArrayList<>();
        for (String t : ((String) g.get("tag_ids")).split(",")) tags.add((String) d.tag(t).get("tag_name"));
        return o("id", Integer.parseInt((String) g.get("id")), "name", g.get("title"), "icon", g.get("thumb"), "gameUrl", g.get("apk_url"),
                "version", g.get("version"), "deviceOrientation", "1".equals(g.get("is_vertical")) ? "portrait" : "landscape",
                "playNum", Integer.parseInt((String) g.get("down_total")), "pic", g.get("cover_pic"), "subtitle", g.get("onedesc"),
                "gameDesc", g.get("description"), "gameTags", tags, "classify", Integer.parseInt((String) g.get("game_type")),
                "gameDate", d.date("MM月dd日", (Long) g.get("updatetime")), "game_type", Integer.parseInt((String) g.get("game_type")));
    }

    /**
     * Undoes RequestUtils.signPayload: hex → AES/CBC/PKCS5 (key = first 16 bytes of AppSecret, IV "0102030405060708")
     * → {"data","sign"}; sign must be md5(data + key). Answers the parsed data, or null when any step fails.
     */
    static Map<?, ?> decrypt(String hex) {
        try {
            String key = AppSecret.getKey();
            byte[] raw = new byte[hex.length() / 2];
            for (int i = 0; i < raw.length; i++) raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            byte[] k = java.util.Arrays.copyOf(key.getBytes(), 16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec("0102030405060708".getBytes()));
            Map<?, ?> outer = StubServer.GSON.fromJson(new String(c.doFinal(raw), StandardCharsets.UTF_8), Map.class);
            String data = String.valueOf(outer.get("data"));
            if (!StubServer.md5(data + key).equalsIgnoreCase(String.valueOf(outer.get("sign")))) return null;
            return StubServer.GSON.fromJson(data, Map.class);
        } catch (Exception e) {
            return null;
        }
    }
}
