package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Small helpers for reading and writing the Gson trees of the stand-in. */
public final class Json {

    private Json() {
    }

    /** A field as text: "" when absent or null, nested JSON as its text. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static BigDecimal money(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    /** A price as the app shows it: two decimals. */
    public static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static int integer(JsonObject o, String key, int fallback) {
        String s = str(o, key);
        return s.isEmpty() ? fallback : (int) Double.parseDouble(s);
    }

    public static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public static JsonArray arrayOf(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }
}
