/*
 * Handles the home screen, timed sale, seckill and team-buy commands that register binds,
 * answering from seed data in the state's "home" and "seckill" objects and its goods, brands,
 * reviews, collects, team_buys and tuans tables. Seed tabs, modules and items are deep-copied
 * before fields are removed or defaulted (is_show 1, is_delete 0), so the stored seed keeps its
 * fields between calls. The timed sale is rebuilt on every call from the clock's current hour, and
 * the shared price method lets other callers charge that sale price. A team buy's stock counts
 * teams, not members: teamsLeft subtracts the goods' tuans rows from it. Opening adds a tuans row
 * with one member, and joining by secret appends to that stored members array in place, up to
 * TEAM_SIZE.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Home part: the home page's tabs (home/tabs), a tab's modules (home/modules: banners, icons,
 * adverts, the brand street from the brands table, the timed sale from the goods table) and its goods
 * pages (home/goods, with the user's favourites and the goods' comments counted from the state); the
 * day's seckill sales by the time of day (goods.seckill); and team buys of three (three.list,
 * three.detail, three.open, three.join, three.mylist), whose teams live in the state's "tuans" table.
 * Team-buy end times count from this server's start.
 */
public class HomeHandler extends Handler {

    static final int PAGE_SIZE = 2;
    static final int TEAM_SIZE = 3;

    private final long startMillis = System.currentTimeMillis();

    @Override
    public void register(Registry r) {
        r.on("home/tabs", this::tabs);
        r.on("home/modules", this::modules);
        r.on("home/goods", this::goodsPage);
        r.on("goods.seckill", this::seckill);
        r.on("three.list", this::teamBuyList);
        r.on("three.detail", this::teamBuyDetail);
        r.on("three.open", this::openTeam);
        r.on("three.join", this::joinTeam);
        r.on("three.mylist", this::myTeams);
    }

    private static JsonObject home(Request req) {
        return req.state().object("home");
    }

    private Reply tabs(Request req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Json.array(home(req), "tabs")) {
            JsonObject tab = e.getAsJsonObject().deepCopy();
            tab.remove("goods");
            tab.remove("goods_show_type");
            defaults(tab);
            list.add(tab);
        }
        JsonObject data = new JsonObject();
        data.add("tab_list", list);
        return Reply.ok(data);
    }

    private static JsonObject tab(Request req) {
        String id = req.required("缺少tab_id", "tab_id");
        for (JsonElement e : Json.array(home(req), "tabs")) {
            if (id.equals(Json.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(Reply.NOT_FOUND, "栏目不存在");
    }

    private Reply modules(Request req) {
        String tabId = Json.str(tab(req), "id");
        JsonArray list = new JsonArray();
        for (JsonElement e : Json.array(home(req), "modules")) {
            JsonObject seed = e.getAsJsonObject();
            if (!tabId.equals(Json.str(seed, "tab_id"))) {
                continue;
            }
            JsonObject module = seed.deepCopy();
            module.remove("tab_id");
            defaults(module);
            String from = Json.str(seed, "from");
            module.remove("from");
            if ("brands".equals(from)) {
                module.add("item_list", brandItems(req.state()));
            } else if ("promote".equals(from)) {
                module.add("item_list", promote(req.state(), seed));
            } else {
                JsonArray items = new JsonArray();
                for (JsonElement i : Json.array(seed, "item_list")) {
                    JsonObject item = i.getAsJsonObject().deepCopy();
                    defaults(item);
                    items.add(item);
                }
                module.add("item_list", items);
            }
            list.add(module);
        }
        JsonObject data = new JsonObject();
        data.add("moudle_list", list);
        return Reply.ok(data);
    }

    /** The brand street: one item per brand, linking to its zone. */
    private static JsonArray brandItems(ShopState state) {
        JsonArray items = new JsonArray();
        for (JsonObject b : state.table("brands")) {
            JsonObject item = new JsonObject();
            item.addProperty("android_img", Json.str(b, "brand_logo"));
            item.addProperty("item_title", Json.str(b, "brand_name"));
            item.addProperty("link_type", 5);
            item.addProperty("link", Json.str(b, "brand_id"));
            defaults(item);
            JsonObject info = new JsonObject();
            info.addProperty("brand_id", Json.str(b, "brand_id"));
            info.addProperty("brand_name", Json.str(b, "brand_name"));
            item.add("brand_info", info);
            items.add(item);
        }
        return items;
    }

    /** The timed sale: its goods at their sale price, ending at the next full hour (see sale). */
    private static JsonObject promote(ShopState state, JsonObject seed) {
        JsonArray list = new JsonArray();
        long nextTime = 0;
        for (JsonElement id : Json.array(seed, "goods_ids")) {
            JsonObject g = state.find("goods", "goods_id", id.getAsString());
            JsonObject sale = g == null ? null : sale(state, g);
            if (sale == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("goods_id", Json.str(g, "goods_id"));
            item.addProperty("goods_title", Json.str(g, "goods_title"));
            item.addProperty("goods_img", Json.str(g, "original_img"));
            item.addProperty("promote_number", Json.integer(g, "goods_number", 0));
            item.addProperty("promote_price", Json.str(sale, "promote_price"));
            item.addProperty("market_price", Json.str(g, "market_price"));
            list.add(item);
            nextTime = sale.get("end_left_time").getAsLong();
        }
        JsonObject o = new JsonObject();
        o.addProperty("next_time", nextTime);
        o.addProperty("more_link", state.baseUrl() + "/page/promo.html");
        o.add("data", list);
        return o;
    }

    /**
     * The goods' timed sale now, or null when no 限时特卖 module ("from": "promote") holds it: shop price × the
     * module's rate, in rounds from each full hour to the next. The round's start and end go out in seconds 8 hours
     * early, as the app's CommonUtils.isInTimeRange adds 8 hours to them; end_left_time is the seconds left.
     */
    private static JsonObject sale(ShopState state, JsonObject g) {
        for (JsonElement e : Json.array(state.object("home"), "modules")) {
            JsonObject seed = e.getAsJsonObject();
            if (!"promote".equals(Json.str(seed, "from")) || !Json.array(seed, "goods_ids").contains(g.get("goods_id"))) {
                continue;
            }
            Calendar round = Calendar.getInstance();
            long now = round.getTimeInMillis() / 1000;
            round.set(Calendar.MINUTE, 0);
            round.set(Calendar.SECOND, 0);
            round.set(Calendar.MILLISECOND, 0);
            long start = round.getTimeInMillis() / 1000, end = start + 3600;
            JsonObject sale = new JsonObject();
            sale.addProperty("promote_price", Json.money(Json.money(g, "shop_price").multiply(Json.money(seed, "rate"))));
            sale.addProperty("promote_start_date", start - 8 * 3600);
            sale.addProperty("promote_end_date", end - 8 * 3600);
            sale.addProperty("end_left_time", end - now);
            return sale;
        }
        return null;
    }

    /** What the goods sells at now: its timed sale's price, else its shop price; the sale's fields go into row, if given. */
    static BigDecimal price(ShopState state, JsonObject g, JsonObject row) {
        JsonObject sale = sale(state, g);
        if (sale == null) {
            return Json.money(g, "shop_price");
        }
        if (row != null) {
            sale.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
        }
        return Json.money(sale, "promote_price");
    }

    private Reply goodsPage(Request req) {
        JsonObject tab = tab(req);
        JsonArray ids = Json.array(tab, "goods");
        int page = Math.max(1, req.integer("page", 1));
        int totalPages = (ids.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        JsonObject user = req.user();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(ids.size(), page * PAGE_SIZE); i++) {
            JsonObject g = req.state().find("goods", "goods_id", ids.get(i).getAsString());
            if (g != null) {
                list.add(goodsItem(req.state(), g, user));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("curPage", page);
        data.addProperty("totalPages", totalPages);
        data.addProperty("show_type", Json.integer(tab, "goods_show_type", 1));
        data.addProperty("moudle_title", "单品推荐");
        data.add("goodsList", list);
        return Reply.ok(data);
    }

    /** The address of the goods' origin flag, one picture per brand. */
    static String flag(ShopState state, JsonObject g) {
        return state.baseUrl() + "/img/flag-" + Json.str(g, "brand_id") + ".png";
    }

    private static JsonObject goodsItem(ShopState state, JsonObject g, JsonObject user) {
        String id = Json.str(g, "goods_id");
        JsonObject brand = state.find("brands", "brand_id", Json.str(g, "brand_id"));
        JsonObject item = new JsonObject();
        for (String key : new String[]{"goods_id", "goods_title", "shop_price", "market_price", "goods_number",
                "brand_id", "goods_remarks"}) {
            item.addProperty(key, Json.str(g, key));
        }
        item.addProperty("goods_img", Json.str(g, "original_img"));
        item.addProperty("brand_name", Json.str(brand, "brand_name"));
        item.addProperty("brand_logo", Json.str(brand, "brand_logo"));
        item.addProperty("country_flag", flag(state, g));
        item.addProperty("maidian", Json.str(g, "goods_desc"));
        item.addProperty("comment_count", state.findAll("reviews", "goods_id", id).size());
        List<JsonObject> collects = state.findAll("collects", "goods_id", id);
        item.addProperty("favorite_count", collects.size());
        boolean mine = false;
        for (JsonObject c : collects) {
            mine |= user != null && Json.str(user, "userId").equals(Json.str(c, "user_id"));
        }
        item.addProperty("is_collect", mine ? 1 : 0);
        return item;
    }

    /** The day's sales: seconds from now to each sale's start and end (0 once passed). */
    private Reply seckill(Request req) {
        Calendar now = Calendar.getInstance();
        long secondOfDay = now.get(Calendar.HOUR_OF_DAY) * 3600L + now.get(Calendar.MINUTE) * 60L + now.get(Calendar.SECOND);
        JsonArray sales = new JsonArray();
        for (JsonElement e : Json.array(req.state().object("seckill"), "sales")) {
            JsonObject seed = e.getAsJsonObject();
            long start = Json.integer(seed, "start_hour", 0) * 3600L;
            long end = start + Json.integer(seed, "hours", 1) * 3600L;
            JsonArray goods = new JsonArray();
            for (JsonElement i : Json.array(seed, "goods")) {
                JsonObject s = i.getAsJsonObject();
                JsonObject g = req.state().find("goods", "goods_id", Json.str(s, "goods_id"));
                if (g == null) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("goods_id", Json.str(g, "goods_id"));
                item.addProperty("goods_name", Json.str(g, "goods_title"));
                item.addProperty("goods_img", Json.str(g, "original_img"));
                item.addProperty("shop_price", Json.str(s, "price"));
                item.addProperty("market_price", Json.str(g, "shop_price"));
                item.addProperty("sy_start_time", String.valueOf(Math.max(0, start - secondOfDay)));
                item.addProperty("sy_end_time", String.valueOf(Math.max(0, end - secondOfDay)));
                goods.add(item);
            }
            JsonObject sale = new JsonObject();
            sale.addProperty("name", Json.str(seed, "name"));
            sale.add("data", goods);
            sales.add(sale);
        }
        JsonObject data = new JsonObject();
        data.addProperty("success", sales.size() > 0 ? "1" : "0");
        data.add("sales", sales);
        return Reply.ok(data);
    }

    // ---- team buys ----

    private static JsonObject teamBuy(Request req, String goodsId) {
        JsonObject buy = req.state().find("team_buys", "goods_id", goodsId);
        if (buy == null || req.state().find("goods", "goods_id", goodsId) == null) {
            throw new ApiError(Reply.NOT_FOUND, "团购不存在");
        }
        return buy;
    }

    /** Seconds left until the team buy ends (0 once ended). */
    private long leftTime(JsonObject buy) {
        long end = startMillis + (long) (Double.parseDouble(Json.str(buy, "hours_left")) * 3600_000L);
        return Math.max(0, (end - System.currentTimeMillis()) / 1000);
    }

    /** 1 ended, 2 sold out (no teams left to form), 0 open. */
    private int goodsStatus(ShopState state, JsonObject buy) {
        if (leftTime(buy) == 0) {
            return 1;
        }
        return teamsLeft(state, buy) <= 0 ? 2 : 0;
    }

    private static int teamsLeft(ShopState state, JsonObject buy) {
        return Json.integer(buy, "stock", 0) - state.findAll("tuans", "goods_id", Json.str(buy, "goods_id")).size();
    }

    private static JsonObject teamOf(ShopState state, String goodsId, JsonObject user) {
        if (user == null) {
            return null;
        }
        for (JsonObject t : state.findAll("tuans", "goods_id", goodsId)) {
            for (JsonElement m : Json.array(t, "members")) {
                if (Json.str(user, "userId").equals(Json.str(m.getAsJsonObject(), "user_id"))) {
                    return t;
                }
            }
        }
        return null;
    }

    /** 3 waiting for members, 4 formed. */
    private static int teamStatus(JsonObject team) {
        return Json.array(team, "members").size() >= TEAM_SIZE ? 4 : 3;
    }

    private static int joined(ShopState state, String goodsId) {
        int n = 0;
        for (JsonObject t : state.findAll("tuans", "goods_id", goodsId)) {
            n += Json.array(t, "members").size();
        }
        return n;
    }

    private JsonObject goodsFields(ShopState state, JsonObject buy) {
        JsonObject g = state.find("goods", "goods_id", Json.str(buy, "goods_id"));
        JsonObject o = new JsonObject();
        o.addProperty("goods_id", Json.str(g, "goods_id"));
        o.addProperty("goods_sn", Json.str(g, "goods_sn"));
        o.addProperty("goods_title", Json.str(g, "goods_title"));
        o.addProperty("goods_img", Json.str(g, "original_img"));
        o.addProperty("goods_price", Json.str(g, "shop_price"));
        o.addProperty("activity_price", Json.str(buy, "activity_price"));
        o.addProperty("short_desc", Json.str(buy, "short_desc"));
        o.addProperty("goods_number", teamsLeft(state, buy));
        return o;
    }

    private Reply teamBuyList(Request req) {
        JsonArray list = new JsonArray();
        for (JsonObject buy : req.state().table("team_buys")) {
            JsonObject item = goodsFields(req.state(), buy);
            item.addProperty("status", String.valueOf(goodsStatus(req.state(), buy)));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("goods_list", list);
        return Reply.ok(data);
    }

    private Reply teamBuyDetail(Request req) {
        String goodsId = req.required("缺少商品", "goods_id", "goodsId");
        JsonObject buy = teamBuy(req, goodsId);
        ShopState state = req.state();
        JsonObject g = state.find("goods", "goods_id", goodsId);
        JsonObject team = teamOf(state, goodsId, req.user());
        JsonObject goods = goodsFields(state, buy);
        goods.addProperty("shop_price", Json.str(g, "shop_price"));
        goods.addProperty("goods_desc", "<p>" + Json.str(g, "goods_desc") + "</p>");
        int status = team == null ? goodsStatus(state, buy) : teamStatus(team);
        goods.addProperty("status", String.valueOf(status));
        goods.addProperty("status_remark", status == 1 ? "团购已结束" : status == 2 ? "团购已抢光" : status == 3 ? "等待成团" : status == 4 ? "已成团" : "");
        goods.addProperty("left_time", String.valueOf(leftTime(buy)));
        goods.addProperty("join_count", team == null ? "0" : String.valueOf(Json.array(team, "members").size()));
        goods.addProperty("total", String.valueOf(joined(state, goodsId)));
        goods.addProperty("tuan_id", team == null ? "" : Json.str(team, "tuan_id"));
        goods.addProperty("secret", team == null ? "" : Json.str(team, "secret"));
        if (team != null) {
            goods.add("users", Json.array(team, "members"));
        }
        JsonObject data = new JsonObject();
        data.add("goods", goods);
        return Reply.ok(data);
    }

    private static JsonObject member(JsonObject user) {
        JsonObject m = new JsonObject();
        m.addProperty("user_id", Json.str(user, "userId"));
        m.addProperty("nickname", Json.str(user, "nickName"));
        m.addProperty("avatar", Json.str(user, "avatar"));
        return m;
    }

    private Reply openTeam(Request req) {
        JsonObject user = req.requireUser();
        String goodsId = req.required("缺少商品", "goods_id", "goodsId");
        JsonObject buy = teamBuy(req, goodsId);
        ShopState state = req.state();
        if (teamOf(state, goodsId, user) != null) {
            return Reply.error(Reply.BAD_INPUT, "您已参加了该商品的团");
        }
        int status = goodsStatus(state, buy);
        if (status != 0) {
            return Reply.error(Reply.BAD_INPUT, status == 1 ? "团购已结束" : "团购已抢光");
        }
        JsonObject team = new JsonObject();
        team.addProperty("tuan_id", state.newId());
        team.addProperty("goods_id", goodsId);
        team.addProperty("secret", state.newCode(6));
        JsonArray members = new JsonArray();
        members.add(member(user));
        team.add("members", members);
        state.table("tuans").add(team);
        JsonObject data = new JsonObject();
        data.addProperty("tuan_id", Json.str(team, "tuan_id"));
        data.addProperty("secret", Json.str(team, "secret"));
        return Reply.ok(data);
    }

    private Reply joinTeam(Request req) {
        JsonObject user = req.requireUser();
        String secret = req.required("请输入团口令", "secret");
        ShopState state = req.state();
        JsonObject team = state.find("tuans", "secret", secret);
        if (team == null) {
            return Reply.error(Reply.NOT_FOUND, "团口令不存在");
        }
        String goodsId = Json.str(team, "goods_id");
        JsonObject buy = teamBuy(req, goodsId);
        if (leftTime(buy) == 0) {
            return Reply.error(Reply.BAD_INPUT, "团购已结束");
        }
        if (teamOf(state, goodsId, user) != null) {
            return Reply.error(Reply.BAD_INPUT, "您已参加了该商品的团");
        }
        JsonArray members = Json.array(team, "members");
        if (members.size() >= TEAM_SIZE) {
            return Reply.error(Reply.BAD_INPUT, "该团已满");
        }
        members.add(member(user));
        JsonObject data = new JsonObject();
        data.addProperty("goods_id", goodsId);
        data.addProperty("tuan_id", Json.str(team, "tuan_id"));
        return Reply.ok(data);
    }

    private Reply myTeams(Request req) {
        JsonObject user = req.requireUser();
        ShopState state = req.state();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject buy : state.table("team_buys")) {
            JsonObject team = teamOf(state, Json.str(buy, "goods_id"), user);
            if (team == null) {
                continue;
            }
            JsonObject item = goodsFields(state, buy);
            int status = teamStatus(team);
            item.addProperty("status", String.valueOf(status));
            item.addProperty("status_remark", status == 4 ? "已成团" : "等待成团");
            item.addProperty("id", Json.str(team, "tuan_id"));
            item.addProperty("activity_id", Json.str(buy, "goods_id"));
            item.addProperty("goods_desc", Json.str(buy, "short_desc"));
            item.addProperty("total", String.valueOf(Json.array(team, "members").size()));
            item.addProperty("goods_order", "");
            item.addProperty("order_id", "");
            mine.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("goods_list", Json.arrayOf(mine));
        return Reply.ok(data);
    }

    /** Shown and not deleted unless the seed says otherwise. */
    private static void defaults(JsonObject o) {
        if (!o.has("is_show")) {
            o.addProperty("is_show", 1);
        }
        if (!o.has("is_delete")) {
            o.addProperty("is_delete", 0);
        }
    }
}
