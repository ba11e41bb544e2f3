/*
 * Answers the address calls from ShopState's tables. add() resolves the province, city and
 * district codes by walking the region tree with child() and takes their names from it. It fills
 * the row and adds it to the table only when no row with its address_id is there yet, so a change
 * edits the found row in place.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The delivery addresses of a signed-in user and the region tree the address screens pick from.
 * Tree: the data file's "regions", provinces with their cities and districts, each {"c": code, "n": name,
 * "childs": [...]}; "address.tree" answers that array as data (server.info's addressVer is its version).
 * Table "addresses": one row per address in the shape the app's AddressInfo reads (address_id, user_id,
 * username, tel, fix_tel, code, province/provinceId, city/cityId, district/regionId, addressline, zipcode,
 * card_id, image1, image2, is_default_address "1"/"0", passed).
 */
public class AddressHandler extends Handler {

    @Override
    public void register(Registry r) {
        r.on("address.tree", this::tree);
        r.on("address.list", this::list);
        r.on("address.add", this::add);
        r.on("address.delete", this::delete);
    }

    private Reply tree(Request req) {
        return Reply.ok(Json.arrayOf(req.state().table("regions")));
    }

    /** address.list {page, page_size}: the user's addresses, page by page, as data.address_list. */
    private Reply list(Request req) {
        JsonObject user = req.requireUser();
        List<JsonObject> all = req.state().findAll("addresses", "user_id", Json.str(user, "userId"));
        int page = Math.max(1, req.integer("page", 1));
        int size = Math.max(1, req.integer("page_size", 20));
        List<JsonObject> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            rows.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("address_list", Json.arrayOf(rows));
        data.addProperty("page", page);
        // Unlike the other lists, the page is not clamped here: no addresses give page_count 0,
        // and a page past the end gives an empty list.
        data.addProperty("page_count", (all.size() + size - 1) / size);
        data.addProperty("total", all.size());
        return Reply.ok(data);
    }

    /**
     * address.add: a new address (address_id empty or "0") or a change of one of the user's own. Province
     * and city must be codes of the tree (the district, when sent, a district of that city); their names
     * are taken from the tree. status "1" makes it the default and clears the others' mark.
     */
    private Reply add(Request req) {
        JsonObject user = req.requireUser();
        ShopState state = req.state();
        String userId = Json.str(user, "userId");
        String addressId = req.str("address_id");
        JsonObject row;
        if (addressId.isEmpty() || "0".equals(addressId)) {
            row = new JsonObject();
            row.addProperty("address_id", state.newId());
            row.addProperty("user_id", userId);
        } else {
            row = state.find("addresses", "address_id", addressId);
            if (row == null || !userId.equals(Json.str(row, "user_id"))) {
                return Reply.error(Reply.NOT_FOUND, "收货地址不存在");
            }
        }
        String username = req.required("联系人不能为空", "username").trim();
        String tel = req.required("手机号不能为空", "tel");
        String addressline = req.required("街道地址不能为空", "addressline");
        JsonObject province = child(state.table("regions"), req.str("province"));
        JsonObject city = province == null ? null : child(Json.array(province, "childs"), req.str("city"));
        if (city == null) {
            return Reply.error(Reply.BAD_INPUT, "省市区不能为空");
        }
        JsonObject district = null;
        if (!req.str("district").isEmpty()) {
            district = child(Json.array(city, "childs"), req.str("district"));
            if (district == null) {
                return Reply.error(Reply.BAD_INPUT, "省市区不能为空");
            }
        }
        row.addProperty("username", username);
        row.addProperty("tel", tel);
        row.addProperty("fix_tel", req.str("telephone"));
        row.addProperty("code", req.str("areacode"));
        row.addProperty("country", "1");
        row.addProperty("province", Json.str(province, "n"));
        row.addProperty("provinceId", Json.str(province, "c"));
        row.addProperty("city", Json.str(city, "n"));
        row.addProperty("cityId", Json.str(city, "c"));
        row.addProperty("district", district == null ? "" : Json.str(district, "n"));
        row.addProperty("regionId", district == null ? "" : Json.str(district, "c"));
        row.addProperty("addressline", addressline);
        row.addProperty("zipcode", req.str("zipcode"));
        row.addProperty("card_id", req.str("card_id"));
        String id = Json.str(row, "address_id");
        row.addProperty("image1", image(state, req.str("image1"), Json.str(row, "image1"), id + "-1"));
        row.addProperty("image2", image(state, req.str("image2"), Json.str(row, "image2"), id + "-2"));
        // Fixed here: every saved address is marked not passed, whatever was sent.
        row.addProperty("passed", false);
        boolean isDefault = "1".equals(req.str("status"));
        if (isDefault) {
            for (JsonObject other : state.findAll("addresses", "user_id", userId)) {
                other.addProperty("is_default_address", "0");
            }
        }
        row.addProperty("is_default_address", isDefault ? "1" : "0");
        if (state.find("addresses", "address_id", id) == null) {
            state.table("addresses").add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("address_id", id);
        return Reply.ok(data, "保存成功");
    }

    /** address.delete {address_id}: removes one of the user's own addresses. */
    private Reply delete(Request req) {
        JsonObject user = req.requireUser();
        String addressId = req.required("参数错误: address_id", "address_id");
        JsonObject row = req.state().find("addresses", "address_id", addressId);
        if (row == null || !Json.str(user, "userId").equals(Json.str(row, "user_id"))) {
            return Reply.error(Reply.NOT_FOUND, "收货地址不存在");
        }
        req.state().table("addresses").remove(row);
        return Reply.ok(new JsonObject(), "删除成功");
    }

    private static JsonObject child(Iterable<? extends JsonElement> nodes, String code) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            if (!code.isEmpty() && code.equals(Json.str(node, "c"))) {
                return node;
            }
        }
        return null;
    }

    /** An ID photo: an address sent is kept, picture data gets an address on this server, nothing sent keeps the old one. */
    private static String image(ShopState state, String sent, String old, String name) {
        if (sent.isEmpty()) {
            return old;
        }
        // Picture data gets an address on this server, but this code does not store it.
        return sent.startsWith("http") ? sent : state.baseUrl() + "/img/idcard-" + name + ".png";
    }
}
