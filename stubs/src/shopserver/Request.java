package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * One request to the stand-in: its command and its parameters, read from the query string and the
 * body (urlencoded, multipart or JSON). The fields of a `data` parameter holding a JSON object are
 * parameters too; top-level fields win over them.
 */
public class Request {

    private final String command;
    private final JsonObject params;
    private final String headerToken;
    private final ShopState state;

    Request(String command, JsonObject params, String headerToken, ShopState state) {
        this.command = command;
        this.params = params;
        this.headerToken = headerToken;
        this.state = state;
    }

    static Request parse(HttpExchange ex, ShopState state) throws IOException {
        JsonObject top = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseUrlEncoded(query, top);
        }
        byte[] body = readAll(ex.getRequestBody());
        String rawType = ex.getRequestHeaders().getFirst("Content-Type");
        String type = rawType == null ? "" : rawType.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, rawType, top);
        } else if (type.contains("json") || text.startsWith("{")) {
            JsonElement json = text.isEmpty() ? null : JsonParser.parseString(text);
            if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    top.add(e.getKey(), e.getValue());
                }
            }
        } else if (!text.isEmpty()) {
            parseUrlEncoded(text, top);
        }

        JsonObject params = new JsonObject();
        JsonElement data = top.get("data");
        JsonElement dataJson = data;
        if (data != null && data.isJsonPrimitive()) {
            String s = data.getAsString().trim();
            if (s.startsWith("{")) {
                try {
                    dataJson = JsonParser.parseString(s);
                } catch (RuntimeException e) {
                    dataJson = data;
                }
            }
        }
        if (dataJson != null && dataJson.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : dataJson.getAsJsonObject().entrySet()) {
                params.add(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, JsonElement> e : top.entrySet()) {
            if (!e.getKey().equals("data") || dataJson == null || !dataJson.isJsonObject()) {
                params.add(e.getKey(), e.getValue());
            }
        }

        String command = Json.str(top, "cmd");
        if (command.isEmpty()) {
            command = Json.str(top, "act");
        }
        String token = ex.getRequestHeaders().getFirst("token");
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (token == null && cookie != null) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("token")) {
                    token = kv[1];
                }
            }
        }
        return new Request(command.isEmpty() ? null : command, params, token, state);
    }

    /** The command named by the path: its last two segments joined by '/', else its last segment. */
    static String commandFromPath(String path, Collection<String> names) {
        String[] seg = path.replaceAll("^/+|/+$", "").split("/+");
        if (seg.length >= 2 && names.contains(seg[seg.length - 2] + "/" + seg[seg.length - 1])) {
            return seg[seg.length - 2] + "/" + seg[seg.length - 1];
        }
        return names.contains(seg[seg.length - 1]) ? seg[seg.length - 1] : null;
    }

    public String command() {
        return command;
    }

    public ShopState state() {
        return state;
    }

    public JsonObject params() {
        return params;
    }

    /** The first of the named parameters that is present and not empty, as text; "" if none. */
    public String str(String... names) {
        for (String name : names) {
            String v = Json.str(params, name);
            if (!v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    public int integer(String name, int fallback) {
        String v = str(name);
        try {
            return v.isEmpty() ? fallback : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new ApiError(Reply.BAD_INPUT, "参数错误: " + name);
        }
    }

    /** A parameter as JSON: nested arrays/objects as sent, or a text that holds JSON parsed. */
    public JsonElement json(String name) {
        JsonElement v = params.get(name);
        if (v != null && v.isJsonPrimitive()) {
            String s = v.getAsString().trim();
            if (s.startsWith("[") || s.startsWith("{")) {
                return JsonParser.parseString(s);
            }
        }
        return v;
    }

    /** The signed-in user: by `token` (parameter, header or cookie), else by `uid` with a live session; null = guest. */
    public JsonObject user() {
        String token = str("token");
        if (token.isEmpty() && headerToken != null) {
            token = headerToken;
        }
        JsonObject user = token.isEmpty() ? null : state.userByToken(token);
        if (user == null) {
            user = state.userWithSession(str("uid", "userId", "user_id"));
        }
        return user;
    }

    /** The signed-in user, or the app's "log in again" error. */
    public JsonObject requireUser() {
        JsonObject user = user();
        if (user == null) {
            throw new ApiError(Reply.LOGIN_NEEDED, "请重新登录");
        }
        return user;
    }

    /** Throws the app's bad-input error when a parameter is missing. */
    public String required(String msg, String... names) {
        String v = str(names);
        if (v.isEmpty()) {
            throw new ApiError(Reply.BAD_INPUT, msg);
        }
        return v;
    }

    private static void parseUrlEncoded(String text, JsonObject into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.add(key, new JsonPrimitive(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String type, JsonObject into) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String name = attribute(head, "name");
            if (name == null) {
                continue;
            }
            String file = attribute(head, "filename");
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            JsonPrimitive got = new JsonPrimitive(file != null ? file : value);
            if (name.endsWith("[]") && into.has(name)) {
                JsonArray files = into.get(name).isJsonArray() ? into.get(name).getAsJsonArray() : new JsonArray();
                if (!into.get(name).isJsonArray()) {
                    files.add(into.get(name));
                }
                files.add(got);
                into.add(name, files);
            } else {
                into.add(name, got);
            }
        }
    }

    private static String attribute(String head, String attr) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
