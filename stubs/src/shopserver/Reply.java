package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The answer envelope the app reads: {"code":0,"msg":"","cmd":..,"uid":..,"time":..,"data":..}. */
public class Reply {

    public static final int OK = 0;
    public static final int BAD_INPUT = 1;
    public static final int NOT_FOUND = 404;
    public static final int LOGIN_NEEDED = 385;
    public static final int EMPTY_CART = 3001;

    final int code;
    final String msg;
    final JsonElement data;
    final JsonObject extra = new JsonObject();

    private Reply(int code, String msg, JsonElement data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static Reply ok(JsonElement data) {
        return new Reply(OK, "", data);
    }

    public static Reply ok(JsonElement data, String msg) {
        return new Reply(OK, msg, data);
    }

    public static Reply error(int code, String msg) {
        return new Reply(code, msg, new JsonObject());
    }

    /** Adds a field next to code/msg/data. */
    public Reply with(String key, JsonElement value) {
        extra.add(key, value);
        return this;
    }

    JsonObject toJson(Request req) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg == null ? "" : msg);
        if (req != null) {
            o.addProperty("cmd", req.command() == null ? "" : req.command());
            JsonObject user = req.user();
            o.addProperty("uid", user == null ? "0" : Json.str(user, "userId"));
        }
        o.addProperty("time", System.currentTimeMillis() / 1000);
        o.add("data", data == null ? new JsonObject() : data);
        for (String key : extra.keySet()) {
            o.add(key, extra.get(key));
        }
        return o;
    }
}
