// Stand-in back end's data set and in-memory state (what the app posts lives here until stop).
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.o;

/** The shipped data: games, tags, topics, gifts, activities, server openings, help; and the posted state. */
final class StubData {

    /** A registered account; its token travels in X-Api-Key. */
    static final class User {
        String id, mobile, username, nickname, pwd = "", head, token, newNickname = "", realName = "", idCard = "";
        int gender, newNicknameStatus;
        final Set<String> tags = new LinkedHashSet<>();
        final Map<String, Long> collects = new LinkedHashMap<>();
        final Map<String, Long> reservations = new LinkedHashMap<>();
        final Set<String> attentions = new LinkedHashSet<>();

        String sdkUid() {
            return "9" + id;
        }
    }

    private final StubServer server;
    final long now = System.currentTimeMillis() / 1000;

    final List<Map<String, Object>> games = new ArrayList<>();
    final List<Map<String, Object>> tags = new ArrayList<>();
    final List<Map<String, Object>> topics = new ArrayList<>();
    final List<Map<String, Object>> gifts = new ArrayList<>();
    final List<Map<String, Object>> activities = new ArrayList<>();
    final List<Map<String, Object>> servers = new ArrayList<>();
    final List<Map<String, Object>> notices = new ArrayList<>();
    final List<Map<String, Object>> helpItems = new ArrayList<>();
    final List<Map<String, Object>> upMasters = new ArrayList<>();

    // posted state
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final List<Map<String, Object>> moments = new ArrayList<>();
    final List<Map<String, Object>> comments = new ArrayList<>();
    final List<Map<String, Object>> replies = new ArrayList<>();
    final Set<String> praises = new LinkedHashSet<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final List<Map<String, Object>> feedbacks = new ArrayList<>();
    final Map<String, Map<String, String>> giftCodes = new HashMap<>();
    final Map<String, List<Map<String, Object>>> rebates = new HashMap<>();
    final Map<String, Integer> counters = new HashMap<>();
    final Set<String> topicCollects = new LinkedHashSet<>();
    final Set<String> topicPraises = new LinkedHashSet<>();
    int nextId = 100;

    static final String[][] TAGS = {
            {"1", "1", "角色扮演"}, {"2", "1", "动作"}, {"3", "1", "策略"}, {"4", "1", "休闲"},
            {"5", "2", "像素"}, {"6", "2", "二次元"}, {"7", "3", "仙侠"}, {"8", "3", "三国"},
            {"9", "3", "科幻"}, {"10", "4", "萌宠"}, {"11", "4", "女性向"}, {"12", "4", "机甲"}};
    static final String[] TAG_TYPES = {"", "玩法", "风格", "题材", "角色"};

    // id, title, game_type (0 normal, 1 mod, 2 bt), tag ids, size MB, stars, downloads, yystatus, zip, language
    static final Object[][] GAMES = {
            {"1", "星海远征", "0", "3,9", 86, "9.1", 52000, "0", false, "中文"},
            {"2", "像素勇者", "1", "1,5", 35, "8.7", 31000, "0", false, "日文"},
            {"3", "三国烽火", "2", "3,8", 120, "8.9", 88000, "0", false, "中文"},
            {"4", "萌宠小镇", "0", "4,10", 18, "8.2", 12000, "0", false, "英文"},
            {"5", "仙剑问道", "2", "1,7", 620, "9.3", 99000, "0", true, "中文"},
            {"6", "机甲风暴", "1", "2,12", 160, "8.5", 45000, "0", false, "英文"},
            {"7", "二次元偶像", "0", "6,11", 95, "8.8", 27000, "0", false, "日文"},
            {"8", "极速飞车", "0", "2,4", 130, "8.0", 64000, "0", true, "英文"},
            {"9", "暗影刺客", "1", "2,1", 75, "8.6", 39000, "0", false, "英文"},
            {"10", "魔法学院", "2", "1,6", 66, "8.4", 21000, "0", false, "中文"},
            {"11", "银河战舰", "0", "3,9", 180, "0", 0, "1", false, "中文"},
            {"12", "桃源仙境", "0", "7,4", 140, "0", 0, "1", false, "中文"}};
    /** The home's positions (target_id 1 热门推荐, 2 编辑精选, 3 新游推荐): each holds its own games; the hot one holds every game. */
    static final String[] POSITIONS = {"", "1,2,3,4,5,6,7,8,9,10,11,12", "1,2,3,4,5,6,7", "7,8,9,10"};

    StubData(StubServer server) {
        this.server = server;
        for (String[] t : TAGS) tags.add(o("tag_id", t[0], "type_id", t[1], "tag_name", t[2], "tag_thumb", img("tag" + t[0])));
        for (Object[] g : GAMES) addGame(g);
        String[][] tp = {{"1", "周末必玩", "1,3,5,8"}, {"2", "像素情怀", "2,9,10"}, {"3", "仙侠合集", "5,12,1"}, {"4", "UP主推荐：机甲", "6,9,3"},
                {"5", "UP主推荐：二次元", "7,10"}, {"6", "UP主推荐：仙侠", "5,12"}};
        for (String[] t : tp) {
            topics.add(o("special_id", t[0], "title", t[1], "thumb", img("topic" + t[0]), "banner", img("banner" + t[0]),
                    "description", t[1] + "：编辑精选", "stype", t[1].startsWith("UP主") ? 2 : 1, "url", url("share/topic/" + t[0]),
                    "background_color", "#3F51B5", "game_ids", t[2],
                    "last_time", now - 3600L * Integer.parseInt(t[0]), "game_input_time", now - 86400));
        }
        for (int i = 1; i <= 3; i++) { // UP主i's topic is topic 3 + i
            upMasters.add(o("special_id", String.valueOf(3 + i), "anchor_title", "UP主" + i, "anchor_icon", img("up" + i),
                    "anchor_attribute", "攻略达人", "update_str", "今日更新", "background_color", "#FF7043",
                    "game_input_time", String.valueOf(now), "game_total", String.valueOf(tp[2 + i][2].split(",").length), "has_order", "0",
                    "today_sort", String.valueOf(i), "show_sort", String.valueOf(i), "yesterday_sort", String.valueOf(4 - i)));
        }
        String[][] help = {{"1", "1", "下载失败怎么办", "请检查网络后重试，或切换到 WIFI。", "1"},
                {"2", "1", "安装包解析错误", "请删除安装包后重新下载。", "1"}, {"3", "2", "如何领取礼包", "在游戏详情的礼包页点击领取。", "0"},
                {"4", "2", "礼包码在哪里看", "在我的-我的礼包中查看。", "0"}, {"5", "4", "返利多久到账", "提交申请后 1-3 个工作日到账。", "1"},
                {"6", "3", "怎么修改昵称", "在个人资料页修改，审核通过后生效。", "0"}};
        String[] types = {"", "下载问题", "礼包问题", "账号问题", "返利问题"};
        for (String[] h : help) {
            helpItems.add(o("id", h[0], "type_id", h[1], "name", h[2], "content", h[3], "type_name", types[Integer.parseInt(h[1])],
                    "sort", h[0], "status", "1", "manage_id", "1", "created_at", String.valueOf(now), "updated_at", String.valueOf(now), "is_hot", h[4]));
        }
        User demo = newUser("13800000000", "demo", "123456");
        demo.tags.addAll(Arrays.asList("1", "3"));
        Map<String, Object> q = addMoment(demo, "2", "像素勇者怎么转职？", "20 级以后在哪里转职？", null);
        User helper = newUser("13800000001", "helper", "123456");
        addComment(helper, q, "到了 20 级去主城找导师。", new ArrayList<>(), new ArrayList<>(), 1, "Pixel 7", "33");
        addMoment(demo, "5", "仙剑问道的坐骑哪里获得？", "主线第三章送一匹。", null);
        addComment(helper, addMoment(demo, "1", "星海远征新手选什么舰？", "刚开始玩，求推荐。", null), "先选巡洋舰，后期再换。",
                new ArrayList<>(), new ArrayList<>(), 1, "Pixel 7", "33");
        newUser("", "olduser", "123456"); // an older account made by username: no mobile bound
    }

    String img(String name) {
        return url("img/" + name + ".png");
    }

    String url(String path) {
        return server.baseUrl() + path;
    }

    private void addGame(Object[] g) {
        String id = (String) g[0];
        boolean zip = (Boolean) g[8];
        List<Map<String, Object>> gameTags = new ArrayList<>();
        for (String t : ((String) g[3]).split(",")) gameTags.add(tag(t));
        List<Map<String, Object>> shots = new ArrayList<>();
        for (int i = 1; i <= 3; i++) shots.add(o("url", img("shot" + id + "_" + i), "alt", g[1] + " 截图" + i, "video_list", new ArrayList<>()));
        int n = Integer.parseInt(id);
        games.add(o("id", id, "catid", "6", "title", g[1], "thumb", img("game" + id), "url", "",
                "apk_url", id.equals("12") ? "" : server.baseUrl() + "files/game_" + id + (zip ? ".zip" : ".apk"), // 12 takes reservations only
                "package_name", "com.standin.game" + id, "game_type", g[2], "filesize", g[4] + "M", "size", g[4],
                "version", "1." + n + ".0", "version_code", String.valueOf(100 + n), "vc", String.valueOf(100 + n),
                "stars", g[5], "down_total", String.valueOf(g[6]), "yystatus", g[7], "onedesc", g[1] + "：一句话简介",
                "description", g[1] + " 的游戏介绍。", "content", "<p>" + g[1] + " 的详细介绍。</p>", "system_version", "5.0",
                "net_status", n % 3 == 0 ? "1" : "2", "language", g[9], "apk_discount", g[2].equals("2") ? 0.5 : 0,
                "version_type", g[2].equals("0") ? 3 : Integer.parseInt((String) g[2]), // the filter's codes: 1 MOD, 2 BT, 3 original
                "video_list", n == 4 || n == 7 ? Arrays.asList(o("url", url("files/video_" + id + ".mp4"), "cover_pic", img("video" + id), "video_type", 0)) : new ArrayList<>(),
                "mod_edition", n == 4 || n == 7 ? Arrays.asList(o("url", url("files/game_" + id + "_mod.apk"), "size", g[4] + "M",
                        "title", g[1] + " MOD版", "game_type", "1")) : new ArrayList<>(),
                "game_tips", "", "mopan_mod", 0, "tag_list", gameTags, "tag_ids", g[3], "posid", "1", "listorder", id,
                "has_gift", n <= 6 ? 1 : 0, "has_order", 0, "install_toast", 0, "is_new", n > 8 ? 1 : 0,
                "updatetime", now - 86400L * (13 - n), "today_sort", n, "yesterday_sort", 13 - n, "show_sort", n,
                "game_open_tips", "", "game_download_tips", "", "external_address", new ArrayList<>(),
                "updated_instruction", "修复已知问题", "is_mowan_sign", "1", "special_title", "",
                "cover_pic", img("cover" + id), "is_vertical", n % 2 == 0 ? "1" : "0", "jietu_list", shots,
                "sdk_game_id", String.valueOf(1000 + n), "sdk_client_key", "key" + id));
        for (int k = 1; k <= 2; k++) {
            String pid = String.valueOf(n * 10 + k);
            gifts.add(o("id", pid, "game_id", String.valueOf(1000 + n), "start_time", String.valueOf(now - 86400),
                    "end_time", now + 30 * 86400, "logo", img("game" + id), "client_key", "key" + id,
                    "android_pack", "com.standin.game" + id, "android_url", server.baseUrl() + "files/game_" + id + ".apk",
                    "pack_name", g[1] + (k == 1 ? " 新手礼包" : " 豪华礼包"), "pack_counts", 100 * k, "pack_used_counts", 0,
                    "pack_logo", img("gift" + pid), "pack_abstract", k == 1 ? "金币x1000" : "钻石x200",
                    "pack_method", "游戏内兑换", "pack_notice", "每个账号限领一次"));
            activities.add(o("id", pid, "appid", String.valueOf(1000 + n), "title", g[1] + (k == 1 ? " 开服活动" : " 充值返利"),
                    // the detail reads an activity's add_time as seconds and a notice's (level 0) as text; the rows show the times as text
                    "add_time", k == 1 ? String.valueOf(now - 3600L) : date("yyyy-MM-dd HH:mm", now - 3600L * k), "start_time", date("yyyy-MM-dd", now - 86400),
                    "end_time", date("yyyy-MM-dd", now + 7 * 86400), "level", k == 1 ? 1 : 0, "content", "<p>活动内容 " + pid + "</p>"));
            servers.add(o("appid", String.valueOf(1000 + n), "server_id", pid, "server_name", "S" + k + " " + g[1],
                    "start_time", now + (k - 1) * 86400L, "ymd", "", "hi", "10:00"));
        }
        // Two more pinned activities, so a game has more than the gifts tab's header shows.
        for (int k = 3; k <= 4; k++) {
            activities.add(o("id", String.valueOf(n * 10 + k), "appid", String.valueOf(1000 + n), "title", g[1] + " 节日活动" + k,
                    "add_time", String.valueOf(now - 3600L * k), "start_time", date("yyyy-MM-dd", now - 86400),
                    "end_time", date("yyyy-MM-dd", now + 7 * 86400), "level", 1, "content", "<p>活动内容 " + n + k + "</p>"));
        }
        notices.add(o("id", id, "title", g[1] + " 公告", "content", "<p>" + g[1] + " 版本更新公告</p>", "relation_type", "1",
                "game_ids", id, "type", 2, "is_forever", "1", "begin_time", now - 86400, "end_time", now + 86400 * 30,
                "status", "1", "release_time", now - 3600, "created_at", now - 3600, "create_user", "admin", "is_yy", "0",
                "game_type", g[2], "new_game_ids", ""));
    }

    Map<String, Object> tag(String id) {
        for (Map<String, Object> t : tags) if (t.get("tag_id").equals(id)) return t;
        return null;
    }

    Map<String, Object> game(String id) {
        for (Map<String, Object> g : games) if (g.get("id").equals(id)) return g;
        return null;
    }

    Map<String, Object> gameBySdkId(String appid) {
        for (Map<String, Object> g : games) if (g.get("sdk_game_id").equals(appid) || g.get("id").equals(appid)) return g;
        return null;
    }

    /** A game as its list rows show it, with this user's order and collect flags. */
    Map<String, Object> item(Map<String, Object> g, User u) {
        Map<String, Object> m = new LinkedHashMap<>(g);
        m.put("has_order", u != null && u.reservations.containsKey(g.get("id")) ? 1 : 0);
        m.put("is_collect", u != null && u.collects.containsKey(g.get("id")) ? 1 : 0);
        return m;
    }

    List<Map<String, Object>> items(List<Map<String, Object>> list, User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : list) out.add(item(g, u));
        return out;
    }

    List<Map<String, Object>> gamesOf(String ids, User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids.split(",")) if (game(id) != null) out.add(item(game(id), u));
        return out;
    }

    Map<String, Object> topic(String id, User u) {
        for (Map<String, Object> t : topics) {
            if (!t.get("special_id").equals(id)) continue;
            Map<String, Object> m = new LinkedHashMap<>(t);
            List<Map<String, Object>> list = gamesOf((String) t.get("game_ids"), u);
            String key = (u == null ? "" : u.id) + ":" + id;
            m.put("list", list);
            m.put("game_total", list.size());
            m.put("is_collect", topicCollects.contains(key) ? 1 : 0);
            m.put("is_praise", topicPraises.contains(key) ? 1 : 0);
            m.put("liked_num", (int) topicPraises.stream().filter(k -> k.endsWith(":" + id)).count()); // the likes received
            List<Map<String, Object>> others = new ArrayList<>();
            for (Map<String, Object> o : topics) {
                if (o == t) continue;
                Map<String, Object> r = new LinkedHashMap<>(o);
                r.put("list", new ArrayList<>());
                r.put("recommend_special_list", new ArrayList<>());
                others.add(r);
            }
            m.put("recommend_special_list", others);
            return m;
        }
        return null;
    }

    User newUser(String mobile, String username, String pwd) {
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.mobile = mobile;
        u.username = username == null ? "u" + mobile : username;
        u.nickname = "玩家" + (mobile.length() > 4 ? mobile.substring(mobile.length() - 4) : u.id);
        u.pwd = pwd == null ? "" : pwd;
        u.head = img("avatar1");
        users.put(u.id, u);
        return u;
    }

    User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    User bySdkKey(String key) {
        for (User u : users.values()) if (u.sdkUid().equals(key) || u.username.equals(key)) return u;
        return null;
    }

    Map<String, Object> addMoment(User u, String gameId, String title, String content, List<String> media) {
        Map<String, Object> g = game(gameId);
        Map<String, Object> m = o("moment_id", String.valueOf(++nextId), "member_id", u.id, "create_time", now(), "title", title,
                "content", content, "is_hot", "0", "is_chosen", "0", "status", "1", "read_num", "0",
                "last_reply_time", now(), "game_id", gameId, "game_title", g == null ? "" : g.get("title"),
                "game_thumb", g == null ? "" : g.get("thumb"), "media_list", media == null ? new ArrayList<>() : media);
        moments.add(0, m);
        return m;
    }

    Map<String, Object> addComment(User u, Map<String, Object> m, String content, List<String> media, Object links,
                                   int display, String devModel, String devSdk) {
        Map<String, Object> c = o("comment_id", String.valueOf(++nextId), "moment_id", m.get("moment_id"), "content", content,
                "member_id", u.id, "media_list", media, "link_list", links, "tag_list", "", "is_top", 0, "is_profession", 0,
                "create_time", now(), "is_display", display, "dev_model", devModel, "dev_sdk", devSdk);
        comments.add(0, c);
        m.put("last_reply_time", now());
        return c;
    }

    long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A time in seconds as the app shows it. */
    String date(String pattern, long seconds) {
        return new java.text.SimpleDateFormat(pattern).format(new java.util.Date(seconds * 1000));
    }

    int count(String key, int delta) {
        return counters.merge(key, delta, Integer::sum);
    }

    /** The caller from X-Api-Key, or null when it sends none or an unknown one. */
    User optUser(StubServer.Req r) {
        return tokens.get(r.header("X-Api-Key"));
    }

    /** The caller from X-Api-Key; 401 without a token, 1003 for a token this server did not issue. */
    User needUser(StubServer.Req r) {
        String token = r.header("X-Api-Key");
        if (token.isEmpty()) throw new StubServer.Fail("401", "请先登录");
        User u = tokens.get(token);
        if (u == null) throw new StubServer.Fail("1003", "登录已失效，请重新登录");
        return u;
    }
}
