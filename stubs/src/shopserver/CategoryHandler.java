package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Category part: the category tree with its tags (category.list), brands by category (brand.category),
 * all brands (brand.list), a brand's zone (brand.info, brand.brand with sort, filter and pages,
 * brand.care for the signed-in user), the search words (search.sphinxKeywords: hot words and
 * words matching what is typed) and a category's theme hall (category.zhutiguan: its brands;
 * category.zhutiDetail: one brand's goods) and the classify screen (nav.categoryList: each top category
 * with its sub-categories and brands; nav.search: goods by words, page by page).
 */
public class CategoryHandler extends Handler {

    @Override
    public void register(Registry r) {
        r.on("category.list", this::categoryList);
        r.on("brand.category", this::brandCategory);
        r.on("brand.list", this::brandList);
        r.on("brand.info", this::brandInfo);
        r.on("brand.brand", this::brandGoods);
        r.on("brand.care", this::brandCare);
        r.on("search.sphinxKeywords", this::searchWords);
        r.on("category.zhutiguan", this::themeHall);
        r.on("category.zhutiDetail", this::themeBrandGoods);
        r.on("nav.categoryList", this::navCategories);
        r.on("nav.search", this::navSearch);
    }

    /** The top categories by app_sort, each with its tags. */
    private Reply categoryList(Request req) {
        List<JsonObject> cats = new ArrayList<>(req.state().table("categories"));
        cats.removeIf(c -> !"0".equals(Json.str(c, "parent_id")) && !Json.str(c, "parent_id").isEmpty());
        cats.sort(Comparator.comparingInt(c -> Json.integer(c, "app_sort", 0)));
        JsonArray data = new JsonArray();
        for (JsonObject c : cats) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"cat_id", "cat_name", "cat_img", "app_sort"}) {
                item.addProperty(key, Json.str(c, key));
            }
            item.add("cat_tag", Json.array(c, "cat_tag"));
            data.add(item);
        }
        return Reply.ok(data);
    }

    /** Categories that have goods, each with the brands of those goods. */
    private Reply brandCategory(Request req) {
        ShopState state = req.state();
        JsonArray data = new JsonArray();
        for (JsonObject c : state.table("categories")) {
            JsonArray brands = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonObject g : state.findAll("goods", "cat_id", Json.str(c, "cat_id"))) {
                JsonObject b = state.find("brands", "brand_id", Json.str(g, "brand_id"));
                if (b != null && !seen.contains(Json.str(b, "brand_id"))) {
                    seen.add(Json.str(b, "brand_id"));
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Json.str(b, "brand_id"));
                    item.addProperty("brand_name", Json.str(b, "brand_name"));
                    item.addProperty("brand_code", Json.str(b, "brand_code"));
                    item.addProperty("brand_logo", Json.str(b, "brand_logo"));
                    item.addProperty("app_sort", String.valueOf(seen.size()));
                    brands.add(item);
                }
            }
            if (brands.size() > 0) {
                JsonObject group = new JsonObject();
                group.addProperty("cat_id", Json.str(c, "cat_id"));
                group.addProperty("cat_name", Json.str(c, "cat_name"));
                group.add("brand", brands);
                data.add(group);
            }
        }
        return Reply.ok(data);
    }

    private Reply brandList(Request req) {
        JsonArray data = new JsonArray();
        for (JsonObject b : req.state().table("brands")) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"brand_id", "brand_name", "brand_code", "brand_logo"}) {
                item.addProperty(key, Json.str(b, key));
            }
            data.add(item);
        }
        return Reply.ok(data);
    }

    private JsonObject brand(Request req) {
        String brandId = req.required("缺少品牌编号", "brand_id", "brandId");
        JsonObject b = req.state().find("brands", "brand_id", brandId);
        if (b == null) {
            throw new ApiError(Reply.NOT_FOUND, "品牌不存在");
        }
        return b;
    }

    /** The brand, whether the user cares for it, its lowest price, and its goods as hot and new strips. */
    private Reply brandInfo(Request req) {
        JsonObject b = brand(req);
        ShopState state = req.state();
        String brandId = Json.str(b, "brand_id");
        List<JsonObject> goods = state.findAll("goods", "brand_id", brandId);
        JsonObject info = new JsonObject();
        info.addProperty("id", brandId);
        for (String key : new String[]{"brand_name", "brand_code", "brand_logo", "country_name", "description", "banner_logo"}) {
            info.addProperty(key, Json.str(b, key));
        }
        info.addProperty("is_care", caredBy(state, req.user(), brandId) != null ? 1 : 0);
        BigDecimal low = null;
        JsonArray hot = new JsonArray();
        for (JsonObject g : goods) {
            BigDecimal p = Json.money(g, "shop_price");
            low = low == null || p.compareTo(low) < 0 ? p : low;
            hot.add(goodsItem(state, g));
        }
        info.addProperty("lowprice", low == null ? "" : Json.money(low));
        JsonObject data = new JsonObject();
        data.add("brandinfo", info);
        data.add("hotSale", hot);
        data.add("newGoods", new JsonArray());
        return Reply.ok(data);
    }

    /**
     * One page of the brand's goods: "ord" hot (data file order), sale (by sales) or price, "orderBy"
     * asc/desc; "filter" {group code: [item codes]} keeps goods whose field of that code is one of them.
     * The filter groups offered are the categories of the brand's goods.
     */
    private Reply brandGoods(Request req) {
        JsonObject b = brand(req);
        ShopState state = req.state();
        List<JsonObject> all = state.findAll("goods", "brand_id", Json.str(b, "brand_id"));
        List<JsonObject> found = new ArrayList<>();
        JsonElement filterEl = req.json("filter");
        JsonObject filter = filterEl != null && filterEl.isJsonObject() ? filterEl.getAsJsonObject() : new JsonObject();
        for (JsonObject g : all) {
            boolean keep = true;
            for (Map.Entry<String, JsonElement> e : filter.entrySet()) {
                boolean any = false;
                if (e.getValue().isJsonArray()) {
                    for (JsonElement code : e.getValue().getAsJsonArray()) {
                        any |= code.getAsString().equals(Json.str(g, e.getKey()));
                    }
                }
                keep &= any;
            }
            if (keep) {
                found.add(g);
            }
        }
        String ord = req.str("ord");
        boolean desc = !"asc".equals(req.str("orderBy"));
        if ("price".equals(ord)) {
            Comparator<JsonObject> byPrice = Comparator.comparing(g -> Json.money(g, "shop_price"));
            found.sort(desc ? byPrice.reversed() : byPrice);
        } else if ("sale".equals(ord)) {
            Comparator<JsonObject> bySale = Comparator.comparingInt(g -> Json.integer(g, "sales", 0));
            found.sort(desc ? bySale.reversed() : bySale);
        }
        int size = Math.max(1, req.integer("page_size", 20));
        int pageNo = Math.max(1, req.integer("pageNo", 1));
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * size; i < Math.min(found.size(), pageNo * size); i++) {
            list.add(goodsItem(state, found.get(i)));
        }
        Map<String, String> cats = new LinkedHashMap<>();
        for (JsonObject g : all) {
            JsonObject c = state.find("categories", "cat_id", Json.str(g, "cat_id"));
            cats.put(Json.str(g, "cat_id"), Json.str(c, "cat_name"));
        }
        JsonArray catItems = new JsonArray();
        for (Iterator<Map.Entry<String, String>> it = cats.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            JsonObject item = new JsonObject();
            item.addProperty("name", e.getValue());
            item.addProperty("code", e.getKey());
            catItems.add(item);
        }
        JsonObject catGroup = new JsonObject();
        catGroup.addProperty("name", "分类");
        catGroup.addProperty("code", "cat_id");
        catGroup.addProperty("objFilterBean", 1);
        catGroup.add("data", catItems);
        JsonObject filters = new JsonObject();
        filters.add("cat_id", catGroup);

        JsonObject products = new JsonObject();
        products.addProperty("pageNo", pageNo);
        products.addProperty("pageCount", (found.size() + size - 1) / size);
        products.addProperty("total", found.size());
        products.add("list", list);
        products.add("filter", filters);
        JsonObject data = new JsonObject();
        data.add("products", products);
        return Reply.ok(data);
    }

    /** care_type 1 cares for the brand, 0 stops caring; a guest must sign in first. */
    private Reply brandCare(Request req) {
        JsonObject user = req.requireUser();
        JsonObject b = brand(req);
        ShopState state = req.state();
        String brandId = Json.str(b, "brand_id");
        JsonObject care = caredBy(state, user, brandId);
        // Setting the state it already has answers ok too (a request sent again changes nothing).
        if ("0".equals(req.str("care_type"))) {
            if (care != null) {
                state.table("brand_cares").remove(care);
            }
            return Reply.ok(new JsonObject(), "已取消关注");
        }
        if (care != null) {
            return Reply.ok(new JsonObject(), "关注成功");
        }
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Json.str(user, "userId"));
        row.addProperty("brand_id", brandId);
        state.table("brand_cares").add(row);
        return Reply.ok(new JsonObject(), "关注成功");
    }

    /** hotKey: the hot words; sphinxKey: goods titles, keywords and brand names holding the typed word. */
    private Reply searchWords(Request req) {
        ShopState state = req.state();
        String word = req.str("keyword").trim().toLowerCase(Locale.ROOT);
        JsonArray sphinx = new JsonArray();
        if (!word.isEmpty()) {
            List<String> words = new ArrayList<>();
            for (JsonObject g : state.table("goods")) {
                words.add(Json.str(g, "goods_title"));
                for (String k : Json.str(g, "keywords").split("\\s+")) {
                    words.add(k);
                }
            }
            for (JsonObject b : state.table("brands")) {
                words.add(Json.str(b, "brand_name"));
            }
            List<String> seen = new ArrayList<>();
            for (String w : words) {
                if (!w.isEmpty() && w.toLowerCase(Locale.ROOT).contains(word) && !seen.contains(w)) {
                    seen.add(w);
                    JsonObject item = new JsonObject();
                    item.addProperty("keyword", w);
                    sphinx.add(item);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("hotKey", Json.arrayOf(state.table("hot_words")));
        data.add("sphinxKey", sphinx);
        data.add("userKey", new JsonArray());
        return Reply.ok(data);
    }

    /** The category's banner and the brands of its goods. */
    private Reply themeHall(Request req) {
        ShopState state = req.state();
        JsonObject cat = state.find("categories", "cat_id", req.required("缺少分类编号", "catId", "cat_id"));
        if (cat == null) {
            throw new ApiError(Reply.NOT_FOUND, "分类不存在");
        }
        JsonArray list = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject g : state.findAll("goods", "cat_id", Json.str(cat, "cat_id"))) {
            JsonObject b = state.find("brands", "brand_id", Json.str(g, "brand_id"));
            if (b != null && !seen.contains(Json.str(b, "brand_id"))) {
                seen.add(Json.str(b, "brand_id"));
                JsonObject item = new JsonObject();
                item.addProperty("brandName", Json.str(b, "brand_name"));
                item.addProperty("brandCode", Json.str(b, "brand_code"));
                item.addProperty("image", Json.str(b, "brand_logo"));
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("banner", Json.str(cat, "cat_img"));
        data.add("list", list);
        return Reply.ok(data);
    }

    /** The goods of the brand with that code, as the goods lists read them. */
    private Reply themeBrandGoods(Request req) {
        ShopState state = req.state();
        JsonObject b = state.find("brands", "brand_code", req.required("缺少品牌", "brandCode"));
        JsonArray list = new JsonArray();
        if (b != null) {
            for (JsonObject g : state.findAll("goods", "brand_id", Json.str(b, "brand_id"))) {
                list.add(GoodsHandler.listItem(state, g));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("pageNo", 1);
        data.addProperty("pageCount", 1);
        data.add("list", list);
        return Reply.ok(data);
    }

    /** Each top category as a root: its sub-categories (or itself when it has none) and the brands of its goods. */
    private Reply navCategories(Request req) {
        ShopState state = req.state();
        JsonArray data = new JsonArray();
        for (JsonObject cat : state.findAll("categories", "parent_id", "0")) {
            JsonArray subs = new JsonArray();
            List<JsonObject> children = state.findAll("categories", "parent_id", Json.str(cat, "cat_id"));
            for (JsonObject c : children.isEmpty() ? java.util.Collections.singletonList(cat) : children) {
                subs.add(entry(Json.str(c, "cat_id"), Json.str(c, "cat_name"), Json.str(c, "cat_img")));
            }
            JsonArray brands = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonObject g : state.findAll("goods", "cat_id", Json.str(cat, "cat_id"))) {
                JsonObject b = state.find("brands", "brand_id", Json.str(g, "brand_id"));
                if (b != null && !seen.contains(Json.str(b, "brand_id"))) {
                    seen.add(Json.str(b, "brand_id"));
                    brands.add(entry(Json.str(b, "brand_id"), Json.str(b, "brand_name"), Json.str(b, "brand_logo")));
                }
            }
            JsonObject root = new JsonObject();
            root.addProperty("rootName", Json.str(cat, "cat_name"));
            root.add("category", group("分类", subs));
            root.add("brand", group("品牌", brands));
            data.add(root);
        }
        return Reply.ok(data);
    }

    /** Goods whose title, keywords or brand hold every word, one page of page_size from pageNo. */
    private Reply navSearch(Request req) {
        ShopState state = req.state();
        String[] words = req.required("请输入搜索关键词", "keywords").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : state.table("goods")) {
            JsonObject brand = state.find("brands", "brand_id", Json.str(g, "brand_id"));
            String text = (Json.str(g, "goods_title") + " " + Json.str(g, "keywords") + " " + Json.str(brand, "brand_name"))
                    .toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                found.add(g);
            }
        }
        int size = Math.max(1, req.integer("page_size", 10));
        int pageNo = Math.max(1, req.integer("pageNo", 1));
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * size; i < Math.min(found.size(), pageNo * size); i++) {
            JsonObject item = GoodsHandler.listItem(state, found.get(i));
            item.addProperty("goods_img", Json.str(found.get(i), "original_img"));
            item.addProperty("goods_num", String.valueOf(Json.integer(found.get(i), "goods_number", 0)));
            list.add(item);
        }
        JsonObject products = new JsonObject();
        products.addProperty("pageNo", pageNo);
        products.addProperty("pageCount", (found.size() + size - 1) / size);
        products.add("list", list);
        JsonObject data = new JsonObject();
        data.add("products", products);
        return Reply.ok(data);
    }

    private static JsonObject entry(String id, String name, String img) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("name", name);
        item.addProperty("img", img);
        return item;
    }

    private static JsonObject group(String title, JsonArray list) {
        JsonObject group = new JsonObject();
        group.addProperty("title", title);
        group.add("list", list);
        return group;
    }

    static JsonObject caredBy(ShopState state, JsonObject user, String brandId) {
        if (user == null) {
            return null;
        }
        for (JsonObject c : state.findAll("brand_cares", "brand_id", brandId)) {
            if (Json.str(user, "userId").equals(Json.str(c, "user_id"))) {
                return c;
            }
        }
        return null;
    }

    /** A goods row as the brand zone reads it. */
    private static JsonObject goodsItem(ShopState state, JsonObject g) {
        JsonObject brand = state.find("brands", "brand_id", Json.str(g, "brand_id"));
        JsonObject item = new JsonObject();
        item.addProperty("goodsId", Json.str(g, "goods_id"));
        item.addProperty("goods_title", Json.str(g, "goods_title"));
        item.addProperty("goods_img", Json.str(g, "original_img"));
        item.addProperty("goods_price", Json.money(Json.money(g, "shop_price")));
        item.addProperty("market_price", Json.money(Json.money(g, "market_price")));
        item.addProperty("goods_num", Json.integer(g, "goods_number", 0));
        item.addProperty("country", Json.str(brand, "country_name"));
        item.addProperty("tariff", Json.str(g, "tariff_percent"));
        item.addProperty("cat_id", Json.str(g, "cat_id"));
        return item;
    }
}
