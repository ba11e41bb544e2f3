package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's data, in memory: the tables of stubs/shop-data.json ("goods", "users", "coupons"…;
 * "{base}" in the file becomes the server's own address), tables the handlers add ("cart", "orders",
 * "addresses"…), sessions, sent SMS codes and uploaded pictures. Handlers run one at a time, synchronized
 * on this object.
 */
public class ShopState {

    private final JsonObject root;
    private final String baseUrl;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 20000;

    ShopState(String dataFile, String baseUrl) {
        this.baseUrl = baseUrl;
        this.root = JsonParser.parseString(dataFile.replace("{base}", baseUrl)).getAsJsonObject();
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The data file as read (its tables are the rows handlers change in place). */
    JsonObject data() {
        return root;
    }

    /** A top-level object of the data file, e.g. "server"; empty when absent. */
    public JsonObject object(String name) {
        JsonElement e = root.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A table: the data file's array of that name (seed), or a new empty one. Rows may be changed in place. */
    public List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            for (JsonElement e : Json.array(root, name)) {
                rows.add(e.getAsJsonObject());
            }
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row of a table whose field equals the value; null if none. */
    public JsonObject find(String table, String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonObject row : table(table)) {
            if (value.equals(Json.str(row, field))) {
                return row;
            }
        }
        return null;
    }

    public List<JsonObject> findAll(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(Json.str(row, field))) {
                found.add(row);
            }
        }
        return found;
    }

    /** A new id for a row (user ids, cart lines, orders…). */
    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public String newCode(int digits) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        while (sb.length() < digits) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** Opens a session for a user whose password or SMS code was checked; answers its token. */
    public String openSession(JsonObject user) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        sessions.put(token.toString(), Json.str(user, "userId"));
        return token.toString();
    }

    public void closeSessions(String userId) {
        sessions.values().removeIf(userId::equals);
    }

    public JsonObject userByToken(String token) {
        String userId = sessions.get(token);
        return userId == null ? null : find("users", "userId", userId);
    }

    /** The user of that id, only when the user has a session open (has logged in here). */
    public JsonObject userWithSession(String userId) {
        return userId != null && sessions.containsValue(userId) ? find("users", "userId", userId) : null;
    }

    public void putSmsCode(String phone, String code) {
        smsCodes.put(phone, code);
    }

    /** Checks and uses up the code last sent to the phone. */
    public boolean takeSmsCode(String phone, String code) {
        if (code != null && !code.isEmpty() && code.equals(smsCodes.get(phone))) {
            smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    /**
     * Test only: marks an order of the "orders" table paid (by order_sn / orderSn / order_id).
     * Nothing in the server calls this; the pay step itself always answers unpaid.
     */
    public synchronized boolean markOrderPaid(String orderSn) {
        for (JsonObject order : table("orders")) {
            if (orderSn.equals(Json.str(order, "order_sn")) || orderSn.equals(Json.str(order, "orderSn"))
                    || orderSn.equals(Json.str(order, "order_id"))) {
                order.addProperty("pay_status", 1);
                order.addProperty("pay_time", System.currentTimeMillis() / 1000);
                return true;
            }
        }
        return false;
    }

    public boolean isOrderPaid(JsonObject order) {
        return Json.integer(order, "pay_status", 0) == 1;
    }

    /** Keeps an uploaded picture to serve at {base}{path} (under /img/); answers that address. */
    public synchronized String keepPicture(String path, byte[] bytes) {
        pictures.put(path, bytes);
        return baseUrl + path;
    }

    /** The picture uploaded to that path; null when none was. */
    synchronized byte[] picture(String path) {
        return pictures.get(path);
    }

    /** The bytes served at the version check's download address; null for any other path. */
    byte[] apkBytes(String path) {
        JsonObject latest = object("server").getAsJsonObject("latestVersion");
        if (latest == null || !path.equals(Json.str(latest, "apk"))) {
            return null;
        }
        return ("stand-in package of version " + Json.str(latest, "verName")).getBytes(StandardCharsets.UTF_8);
    }

    JsonArray arrayOf(String table) {
        return Json.arrayOf(table(table));
    }
}
