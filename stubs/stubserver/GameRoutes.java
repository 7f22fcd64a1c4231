// Stand-in back end: game catalogue, home, ranks, tags, search, topics, statistics (GameService, ApiService).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import stubserver.StubData.User;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

import static stubserver.StubServer.o;
import static stubserver.StubServer.page;

final class GameRoutes {

    private GameRoutes() {
    }

    static void register(StubServer s) {
        StubData d = s.data;

        // ---- ApiService ----
        s.on("index.php:api/home/app_update_sy", r -> latest(d));
        s.on("index.php:api/count/chanel_package_stat", r -> stat(d, "chanel_package:" + r.p("arg_data")));
        s.on("index.php:api/count/chanel_game_stat", r -> stat(d, "chanel_game:" + field(r.p("arg_data"), "target_url")));
        s.on("index.php:api/count/mod_package_stat", r -> stat(d, "mod_package:" + r.p("arg_data")));
        s.on("v1/sdk/app-activate", r -> stat(d, "activate:" + need(r, "game_id")));
        s.on("index.php:api/home/getPkTask", r -> {
            String pkg = field(r.p("arg_data"), "package_name");
            Map<String, Object> g = d.games.get(0);
            for (Map<String, Object> x : d.games) if (x.get("package_name").equals(pkg)) g = x;
            return o("id", g.get("id"), "catid", g.get("catid"), "title", g.get("title"), "thumb", g.get("thumb"),
                    "filesize", g.get("filesize"), "package_name", g.get("package_name"), "game_type", g.get("game_type"),
                    "apk_url", g.get("apk_url"), "version", g.get("version"), "down_total", g.get("down_total"),
                    "yystatus", g.get("yystatus"), "durl", g.get("apk_url"), "stat_type", 1, "task_id", Integer.parseInt((String) g.get("id")));
        });
        s.on("v1/site/register-setting", r -> o("agreement", s.baseUrl() + "agreement.html", "policy", s.baseUrl() + "policy.html",
                "invite_code", 1, "app_ad_type", s.appAdType, "speed_test_status", 1, "exclude_ad_type", new ArrayList<>()));

        // ---- home, lists ----
        s.on("v1/bt-game/index", r -> home(d, d.optUser(r)));
        s.on("v1/bt-game/good-game", r -> goodGame(d, d.optUser(r)));
        s.on("v1/bt-game/position-list", r -> {
            int target = r.i("target_id", 0);
            String ids = "," + (target > 0 && target < StubData.POSITIONS.length ? StubData.POSITIONS[target] : "") + ",";
            return page(sorted(d, r, filters(r).and(g -> ids.contains("," + g.get("id") + ",")), r.p("sort_type", "2")), r);
        });
        s.on("v1/bt-game/new-game-list", r -> page(sorted(d, r, g -> "0".equals(g.get("yystatus")), r.p("sort_type", "1")), r));
        s.on("v1/appointment/appointment-list", r -> page(sorted(d, r, g -> "1".equals(g.get("yystatus")), "1"), r));
        s.on("v1/bt-game/tag-game-list", r -> page(sorted(d, r, byTag(r.p("tag_id", "0")).and(filters(r)), r.p("sort_type", "2")), r));
        s.on("v1/bt-game/game-list", r -> {
            String type = mopanAsMod(r.p("game_type", "0"));
            List<String> skip = java.util.Arrays.asList(r.p("filter_game_ids").split(","));
            Predicate<Map<String, Object>> p = byTag(r.p("tag_id", "0")).and(filters(r)).and(g -> type.equals("0") || type.equals(g.get("game_type")))
                    .and(g -> !"1".equals(r.p("is_discount")) || ((Number) g.get("apk_discount")).doubleValue() > 0).and(g -> !skip.contains(g.get("id")));
            return page(sorted(d, r, p, r.p("sort_type", "2")), r);
        });
        s.on("v1/bt-game/speed-test-list", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : d.games.subList(0, 3)) {
                out.add(o("id", g.get("id"), "apk_url", g.get("apk_url"), "thumb", g.get("thumb"), "url", g.get("apk_url"),
                        "title", g.get("title"), "filesize", g.get("filesize")));
            }
            return out;
        });
        s.on("index.php:api/home/check_package_update", r -> page(updates(d, r.p("package_list")), 1, 100));

        // ---- ranks ----
        s.on("v1/bt-game/rank-type-list", r -> {
            List<Object> foreign = new ArrayList<>();
            foreign.add(o("type", "11", "name", "海外热门", "is_free", "1", "thumb", d.img("rank11"), "sort_type", "1"));
            foreign.add(o("type", "12", "name", "海外付费", "is_free", "0", "thumb", d.img("rank12"), "sort_type", "1"));
            List<Object> mw = new ArrayList<>();
            String[] mwNames = {"新游榜", "好评榜", "热门榜", "单机榜", "网游榜"};
            for (int i = 0; i < mwNames.length; i++) mw.add(o("type", String.valueOf(i + 2), "name", mwNames[i]));
            List<Object> up = new ArrayList<>();
            up.add(o("type", "7", "name", "UP主榜"));
            up.add(o("type", "8", "name", "UP游戏榜"));
            up.add(o("type", "1", "name", "MOD榜"));
            List<Object> tabs = new ArrayList<>();
            tabs.add(o("name", "摩玩榜", "list", o("foreign_top", foreign, "mw_top", mw, "up_top", new ArrayList<>())));
            tabs.add(o("name", "UP榜", "list", o("foreign_top", new ArrayList<>(), "mw_top", new ArrayList<>(), "up_top", up)));
            return tabs;
        });
        s.on("v1/bt-game/rank-list-by-type", r -> {
            String type = need(r, "type");
            if (type.equals("7")) return page(d.upMasters, r);
            String key = type.equals("2") ? "1" : type.equals("3") ? "3" : "2"; // 2 新游榜 newest, 3 好评榜 best rated, the rest most downloaded
            StringBuilder up = new StringBuilder(",");
            for (Map<String, Object> t : d.topics) if (Integer.valueOf(2).equals(t.get("stype"))) up.append(t.get("game_ids")).append(',');
            Predicate<Map<String, Object>> p = g -> "0".equals(g.get("yystatus")) && (type.equals("5") ? "2".equals(g.get("net_status")) // 单机榜
                    : type.equals("6") ? "1".equals(g.get("net_status")) : type.equals("8") ? up.indexOf("," + g.get("id") + ",") >= 0 // 网游榜, UP游戏榜: the UP topics' games
                    : !type.equals("1") || "1".equals(g.get("game_type"))); // MOD榜
            return page(sorted(d, r, p, key), r);
        });
        s.on("index.php:api/home/get_foreign_rank_list", r -> {
            String type = need(r, "type");
            List<Map<String, Object>> list = sorted(d, r, g -> "0".equals(g.get("yystatus"))
                    && ("1".equals(r.p("is_free", "1")) == (((Number) g.get("apk_discount")).doubleValue() == 0)), "2");
            list.sort(Comparator.comparing(g -> StubServer.md5(type + g.get("id"))));
            return page(list, r);
        });

        // ---- tags, categories ----
        s.on("v1/bt-game/interest-tag-list", r -> page(d.tags, 1, 100));
        s.on("v1/bt-game/type-tag-list", r -> {
            String type = mopanAsMod(r.p("game_type", "0"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : d.tags) {
                for (Map<String, Object> g : d.games) {
                    if ((type.equals("0") || type.equals(g.get("game_type"))) && hasTag(g, (String) t.get("tag_id"))) {
                        out.add(t);
                        break;
                    }
                }
            }
            return page(out, 1, 100);
        });
        s.on("v1/bt-game/tag-category", r -> {
            List<Object> cats = new ArrayList<>();
            for (int type = 1; type < StubData.TAG_TYPES.length; type++) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> t : d.tags) if (t.get("type_id").equals(String.valueOf(type))) list.add(t);
                cats.add(o("type_id", String.valueOf(type), "type_name", StubData.TAG_TYPES[type], "tag_pic", d.img("cate" + type),
                        "thumb", d.img("cate" + type), "tag_num", list.size(), "list", list));
            }
            User u = d.optUser(r);
            List<Object> mine = new ArrayList<>();
            if (u != null) for (String id : u.tags) mine.add(d.tag(id));
            return o("list", cats, "my_tag", mine);
        });
        s.on("v1/bt-game/wind-vane-tag-list", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : d.tags) {
                int n = 0;
                for (Map<String, Object> g : d.games) if (hasTag(g, (String) t.get("tag_id"))) n++;
                out.add(o("tag_id", t.get("tag_id"), "tag_name", t.get("tag_name"), "tag_desc", n + " 款" + t.get("tag_name") + "游戏",
                        "tag_thumb", t.get("tag_thumb"), "num", String.valueOf(n), "show_type", 1, "stype", 1, "special_id", "",
                        "background_color", "#26A69A", "cover_pic", d.img("vane" + t.get("tag_id")), "mod_edition", new ArrayList<>(),
                        "original_edition", new ArrayList<>(), "video_list", new ArrayList<>(), "windvane_order", t.get("tag_id"),
                        "windvane_recommend", "0"));
            }
            return r.params.containsKey("page") ? page(out, r) : page(out, 1, out.size()); // asked without a page: the whole list
        });

        // ---- search ----
        s.on("v1/bt-game/search-init", r -> o("list", sorted(d, r, g -> true, "2").subList(0, 6), "hot_tag_list", d.tags.subList(0, 6)));
        s.on("v1/bt-game/search", r -> {
            String q = need(r, "q").toLowerCase();
            String type = r.p("game_type", "0");
            List<Map<String, Object>> hits = sorted(d, r, g -> (type.equals("0") || type.equals(g.get("game_type")))
                    && (((String) g.get("title")).toLowerCase().contains(q) || tagNames(d, g).contains(q)), "2");
            List<Object> tagHits = new ArrayList<>();
            for (Map<String, Object> t : d.tags) if (((String) t.get("tag_name")).contains(q)) tagHits.add(t);
            Map<String, Object> p = page(hits, r);
            return o("has_more", p.get("has_more"), "tag_list", tagHits, "list", p.get("list"));
        });
        s.on("v1/bt-game/game-word-search", r -> {
            String q = need(r, "q");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : d.games) if (((String) g.get("title")).contains(q)) out.add(o("id", g.get("id"), "title", g.get("title")));
            return out;
        });

        // ---- game detail ----
        s.on("v1/bt-game/detail", r -> detail(d, game(d, r.p("id")), d.optUser(r)));
        s.on("index.php:api/home/getShareInfo", r -> {
            Map<String, Object> g = game(d, r.p("id"));
            return o("share_jiasu", shareSpeedUp(g), "share_title", g.get("title"), "share_desc", g.get("onedesc"), "thumb", g.get("thumb"),
                    "share_url", s.baseUrl() + "share/game/" + g.get("id"));
        });
        s.on("v1/notice/index", r -> {
            game(d, r.p("id"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> n : d.notices) if (n.get("game_ids").equals(r.p("id"))) list.add(n);
            return page(list, r);
        });
        s.on("index.php:api/count/views", r -> stat(d, "views:" + game(d, r.p("id")).get("id")));
        s.on("v1/bt-game/install-statistics", r -> stat(d, "install:" + game(d, r.p("game_id")).get("id")));
        s.on("index.php:api/home/down_report", r -> report(d, null, "download", r.p("id"), need(r, "content"), ""));
        s.on("v1/bt-game/game-report", r -> report(d, d.optUser(r), "game", game(d, r.p("game_id")).get("id"), need(r, "content"), r.p("note")));
        s.on("v1/bt-game/more-game-report", r -> report(d, d.optUser(r), "more_game", "", need(r, "name"), ""));
        s.on("v1/bt-game/question-list", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> h : d.helpItems) {
                if (h.get("type_id").equals(r.p("type_id", "4"))) {
                    out.add(o("id", h.get("id"), "name", h.get("name"), "is_hot", h.get("is_hot"), "content", h.get("content")));
                }
            }
            return page(out, r);
        });

        // ---- topics ----
        s.on("v1/special/recommend-list", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : d.topics) out.add(d.topic((String) t.get("special_id"), d.optUser(r)));
            return page(out, r);
        });
        s.on("v1/special/list", r -> {
            User u = d.needUser(r);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : d.topics) {
                if (d.topicCollects.contains(u.id + ":" + t.get("special_id"))) out.add(d.topic((String) t.get("special_id"), u));
            }
            return page(out, r);
        });
        s.on("v1/special/detail", r -> topic(d, r.p("special_id"), d.optUser(r)));
        s.on("v1/special/share", r -> stat(d, "share_special:" + topic(d, r.p("special_id"), null).get("special_id")));
        s.on("v1/special/collect", r -> toggle(d.topicCollects, d.needUser(r).id + ":" + topic(d, r.p("special_id"), null).get("special_id"), r));
        s.on("v1/special/praise", r -> toggle(d.topicPraises, d.needUser(r).id + ":" + topic(d, r.p("special_id"), null).get("special_id"), r));
    }

    // ---- helpers ----

    static Map<String, Object> latest(StubData d) {
        return o("version", "1.0.5", "vc", 105, "url", d.url("files/game_1.apk"),
                "content", "1. 新增礼包中心\n2. 修复已知问题", "update_time", String.valueOf(d.now), "is_force", StubServer.get().forceUpdate ? "1" : "0");
    }

    /** game_type 8 asks for the mopan (cloud-disk) resources: the MOD games' packages. */
    static String mopanAsMod(String type) {
        return "8".equals(type) ? "1" : type;
    }

    static String need(Req r, String name) {
        String v = r.p(name).trim();
        if (v.isEmpty()) throw new Fail("0", "缺少参数 " + name);
        return v;
    }

    static Map<String, Object> game(StubData d, String id) {
        Map<String, Object> g = d.game(id);
        if (g == null) throw new Fail("0", "游戏不存在");
        return g;
    }

    static Map<String, Object> topic(StubData d, String id, User u) {
        Map<String, Object> t = d.topic(id, u);
        if (t == null) throw new Fail("0", "专题不存在");
        return t;
    }

    static Object stat(StubData d, String key) {
        return o("count", d.count(key, 1));
    }

    static Object report(StubData d, User u, String kind, Object target, String content, String note) {
        d.reports.add(o("kind", kind, "target", target, "content", content, "note", note, "member_id", u == null ? "" : u.id, "time", d.now()));
        return o("id", d.reports.size());
    }

    /** operate 1 adds, 2 removes; answers the new state. */
    static Object toggle(java.util.Set<String> set, String key, Req r) {
        if ("2".equals(r.p("operate"))) set.remove(key);
        else set.add(key);
        return o("status", set.contains(key) ? 1 : 0);
    }

    static String field(String json, String name) {
        try {
            Object v = ((Map<?, ?>) StubServer.GSON.fromJson(json, Map.class)).get(name);
            return v == null ? "" : String.valueOf(v);
        } catch (RuntimeException e) {
            return "";
        }
    }

    static boolean hasTag(Map<String, Object> g, String tagId) {
        for (String t : ((String) g.get("tag_ids")).split(",")) if (t.equals(tagId)) return true;
        return false;
    }

    static String tagNames(StubData d, Map<String, Object> g) {
        StringBuilder sb = new StringBuilder();
        for (String t : ((String) g.get("tag_ids")).split(",")) sb.append(d.tag(t).get("tag_name")).append(' ');
        return sb.toString().toLowerCase();
    }

    static Predicate<Map<String, Object>> byTag(String tagId) {
        return g -> tagId.equals("0") || hasTag(g, tagId);
    }

    /** net_type 1 online, 2 offline (net_status), anything else all. */
    static Predicate<Map<String, Object>> byNet(String netType) {
        return g -> !(netType.equals("1") || netType.equals("2")) || netType.equals(g.get("net_status"));
    }

    /** The filter popup's choices; 0 or none is any: version_type 1 MOD, 2 BT, 3 original; language 1 中文, 2 英文, 4 other; size_type 1-5 (20M以下 ... 500M以上). */
    static Predicate<Map<String, Object>> filters(Req r) {
        int version = r.i("version_type", 0), language = r.i("language", 0), size = r.i("size_type", 0);
        int[] from = {0, 0, 20, 50, 100, 500, Integer.MAX_VALUE};
        return byNet(r.p("net_type", "0")).and(g -> version == 0 || g.get("version_type").equals(version))
                .and(g -> language == 0 || language == ("中文".equals(g.get("language")) ? 1 : "英文".equals(g.get("language")) ? 2 : 4))
                .and(g -> size < 1 || size > 5 || (int) g.get("size") >= from[size] && (int) g.get("size") < from[size + 1]);
    }

    /** sort 1 newest, 2 most downloaded, 3 best rated. */
    static List<Map<String, Object>> sorted(StubData d, Req r, Predicate<Map<String, Object>> p, String sort) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : d.games) if (p.test(g)) list.add(g);
        Comparator<Map<String, Object>> c = sort.equals("1") ? Comparator.comparing(g -> -(Long) g.get("updatetime"))
                : sort.equals("3") ? Comparator.comparing(g -> -Double.parseDouble((String) g.get("stars")))
                : Comparator.comparing(g -> -Long.parseLong((String) g.get("down_total")));
        list.sort(c);
        return d.items(list, d.optUser(r));
    }

    static List<Map<String, Object>> updates(StubData d, String packageList) {
        Map<String, Integer> have = new java.util.HashMap<>();
        try {
            for (Object o : (List<?>) StubServer.GSON.fromJson(packageList, List.class)) {
                Map<?, ?> m = (Map<?, ?>) o;
                have.put(String.valueOf(m.get("pk_name")), (int) Double.parseDouble(String.valueOf(m.get("vc"))));
            }
        } catch (RuntimeException e) {
            for (String pkg : packageList.split(",")) if (!pkg.isEmpty()) have.put(pkg.split(":")[0].trim(), 0);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : d.games) {
            Integer vc = have.get(g.get("package_name"));
            if (vc != null && vc < Integer.parseInt((String) g.get("vc"))) out.add(g);
        }
        return out;
    }

    static List<Object> banners(StubData d) {
        List<Object> banners = new ArrayList<>();
        for (Map<String, Object> g : d.games.subList(0, 3)) {
            banners.add(o("linkurl", "", "imageurl", g.get("cover_pic"), "alt", g.get("title"), "target_id", g.get("id"), "type", 2,
                    "stype", 1, "qq_key", "", "poster_title", g.get("title"), "poster_desc", g.get("onedesc"),
                    "background_color", "#5C6BC0", "catid", "6"));
        }
        return banners;
    }

    static Map<String, Object> home(StubData d, User u) {
        List<Object> banners = banners(d);
        List<Object> types = new ArrayList<>();
        String[][] t = {{"1", "MOD"}, {"2", "BT"}, {"0", "全部"}};
        for (String[] x : t) {
            types.add(o("game_type", x[0], "name", x[1], "thumb", d.img("type" + x[0]), "sort_type", "2", "is_discount", "0", "tag_id", 0));
        }
        List<Map<String, Object>> released = new ArrayList<>();
        List<Map<String, Object>> upcoming = new ArrayList<>();
        for (Map<String, Object> g : d.games) ("1".equals(g.get("yystatus")) ? upcoming : released).add(d.item(g, u));
        int turn = d.count("home_change", 1);
        List<Object> change = new ArrayList<>();
        for (int i = 0; i < 4; i++) change.add(released.get((turn * 4 + i) % released.size()));
        List<Object> notice = new ArrayList<>();
        for (Map<String, Object> n : d.notices.subList(0, 2)) {
            notice.add(o("type", 1, "game_type", n.get("game_type"), "title", n.get("title"), "content", n.get("game_ids"), "is_yy", "0"));
        }
        List<Map<String, Object>> newest = new ArrayList<>(released);
        newest.sort(Comparator.comparing(g -> -(Long) g.get("updatetime")));
        return o("car_list", banners, "game_type_list", types,
                "pos_list", section("编辑推荐", 1, released, g -> Double.parseDouble((String) g.get("stars")) >= 8.8),
                "mod_list", section("MOD 游戏", 2, released, g -> "1".equals(g.get("game_type"))),
                "wy_list", section("网络游戏", 3, released, g -> "1".equals(g.get("net_status"))),
                "dj_list", section("单机游戏", 4, released, g -> "2".equals(g.get("net_status"))),
                "bt_list", section("BT 游戏", 5, released, g -> "2".equals(g.get("game_type"))),
                "change_list", o("show_name", "换一换", "target_id", 6, "list", change),
                "new_game_list", newest.subList(0, 4), "new_appointment_list", upcoming, "notice", notice);
    }

    /** The home 精选 page: banners, then sections by show_type (3 topics, 4 tag categories, 5 three lines, 7 2*2, 2 a row). */
    static Map<String, Object> goodGame(StubData d, User u) {
        List<List<Map<String, Object>>> released = new ArrayList<>(); // each position's released games, in its order
        for (String ids : StubData.POSITIONS) {
            released.add(new ArrayList<>());
            for (Map<String, Object> g : d.gamesOf(ids, u)) if ("0".equals(g.get("yystatus"))) released.get(released.size() - 1).add(g);
        }
        List<Object> topics = new ArrayList<>();
        for (Map<String, Object> t : d.topics) {
            topics.add(o("special_id", t.get("special_id"), "cover_pic", t.get("thumb"), "stype", t.get("stype"),
                    "background_color", t.get("background_color"), "title", t.get("title")));
        }
        List<Object> tags = new ArrayList<>();
        for (Map<String, Object> t : d.tags.subList(0, 8)) {
            int n = 0;
            for (Map<String, Object> g : d.games) if (hasTag(g, (String) t.get("tag_id"))) n++;
            tags.add(o("tag_id", t.get("tag_id"), "tag_name", t.get("tag_name"), "tag_thumb", t.get("tag_thumb"), "tag_desc", n + " 款游戏", "num", String.valueOf(n)));
        }
        List<Object> pos = new ArrayList<>();
        pos.add(pos("热门推荐", 2, 1, released.get(1).subList(0, 4)));
        pos.add(pos("精选专题", 3, 0, topics));
        pos.add(pos("游戏分类", 4, 0, tags));
        pos.add(pos("编辑精选", 5, 2, released.get(2)));
        pos.add(pos("新游推荐", 7, 3, released.get(3)));
        return o("car_list", banners(d), "pos_list", pos);
    }

    private static Map<String, Object> pos(String name, int showType, int target, List<?> list) {
        return o("show_name", name, "show_type", showType, "target_id", target, "list", list);
    }

    private static Map<String, Object> section(String name, int target, List<Map<String, Object>> games, Predicate<Map<String, Object>> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> g : games) if (p.test(g)) list.add(g);
        return o("show_name", name, "target_id", target, "list", list);
    }

    /** Plain games (not MOD, not BT) offer share to speed up (1). */
    static int shareSpeedUp(Map<String, Object> g) {
        return "0".equals(g.get("game_type")) ? 1 : 0;
    }

    static Map<String, Object> detail(StubData d, Map<String, Object> g, User u) {
        Map<String, Object> m = d.item(g, u);
        List<Map<String, Object>> similar = new ArrayList<>();
        for (Map<String, Object> x : d.games) {
            if (x != g && !java.util.Collections.disjoint(java.util.Arrays.asList(((String) x.get("tag_ids")).split(",")),
                    java.util.Arrays.asList(((String) g.get("tag_ids")).split(",")))) similar.add(d.item(x, u));
        }
        int moments = 0;
        for (Map<String, Object> q : d.moments) if (q.get("game_id").equals(g.get("id"))) moments++;
        List<Object> editions = new ArrayList<>();
        editions.add(o("url", g.get("apk_url"), "size", g.get("filesize"), "title", g.get("title") + " 原版", "game_type", g.get("game_type")));
        List<Object> icons = new ArrayList<>();
        icons.add(o("name", "官方", "icon", d.img("official")));
        m.put("game_type", Integer.parseInt((String) g.get("game_type")));
        m.put("updatetime", d.date("yyyy-MM-dd", (Long) g.get("updatetime"))); // shown as it comes
        m.putAll(o("keywords", tagNames(d, g).trim(), "vip_price", "", "right_age_tips", "12+", "publisher", "示例发行",
                "authorName", "示例工作室", "other_str", "", "game_feature", g.get("onedesc"), "rebateContent", "单日充值满 100 返 10%",
                "share_jiasu", shareSpeedUp(g), "share_title", g.get("title"), "share_desc", g.get("onedesc"),
                "share_url", d.url("share/game/" + g.get("id")), "moment_num", moments,
                "kf_qq", "10000", "original_edition", editions, "new_icon_list", icons, "similar_list", similar));
        return m;
    }
}
