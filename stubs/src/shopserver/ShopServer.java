package shopserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * Stand-in for the shop's HTTP API server, which can't be had: a small working replacement on the
 * JDK's com.sun.net.httpserver, bound to 127.0.0.1 only. State lives in memory ({@link ShopState}),
 * seeded at start from stubs/shop-data.json; each command computes its answer from the request and
 * that state. The app reaches it through the API base address, Java system property wzh.api.base.
 * Protocol: /work/notes/server-protocol.md and the README ("The shop server stand-in").
 */
public class ShopServer {

    public static final int DEFAULT_PORT = 8765;

    /** The handler classes, one per part of the app. A part adds its own class here by one line. */
    static final List<Supplier<Handler>> HANDLERS = Arrays.<Supplier<Handler>>asList(
            StartHandler::new,
            MessagesHandler::new,
            CouponsHandler::new,
            WebHandler::new,
            OrdersHandler::new,
            AftersaleHandler::new,
            PaymentHandler::new,
            UserHandler::new,
            AccountHandler::new,
            GoodsHandler::new,
            CartHandler::new,
            PayHandler::new,
            CategoryHandler::new,
            AddressHandler::new,
            HomeHandler::new,
            ZoneHandler::new,
            StoreHandler::new
    );

    private final HttpServer http;
    private final ExecutorService executor;
    private final ShopState state;
    private final Map<String, Handler.Command> commands = new HashMap<>();

    private ShopServer(HttpServer http, ShopState state) {
        this.http = http;
        this.state = state;
        for (Supplier<Handler> s : HANDLERS) {
            s.get().register((name, command) -> {
                if (commands.put(name, command) != null) {
                    throw new IllegalStateException("command registered twice: " + name);
                }
            });
        }
        http.createContext("/", this::serve);
        executor = Executors.newSingleThreadExecutor();
        http.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port), seeded from the data file. */
    public static ShopServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        ShopServer server = new ShopServer(http, new ShopState(readDataFile(), base));
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address to set as wzh.api.base, e.g. http://127.0.0.1:8765 (no trailing slash). */
    public String baseUrl() {
        return state.baseUrl();
    }

    public ShopState state() {
        return state;
    }

    /** The data file: system property wzh.shop.data, else stubs/shop-data.json in or above the working folder. */
    static String readDataFile() throws IOException {
        String given = System.getProperty("wzh.shop.data");
        File file = given != null ? new File(given) : null;
        for (File dir = new File("").getAbsoluteFile(); file == null && dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/shop-data.json");
            if (f.isFile()) {
                file = f;
            }
        }
        if (file == null) {
            throw new IOException("stubs/shop-data.json not found (set -Dwzh.shop.data=<file>)");
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                byte[] kept = state.picture(path);
                String type = kept == null ? null : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(kept));
                send(ex, 200, type == null ? "image/png" : type, kept == null ? Images.png(path) : kept);
                return;
            }
            if (path.startsWith("/page/") || StoreHandler.PAGES.containsKey(path) || WebPages.PLAIN.containsKey(path)
                    || path.startsWith(WebPages.POINTS)) {
                byte[] page = WebPages.html(path, ex.getRequestURI().getRawQuery(), state);
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page);
                return;
            }
            if (path.startsWith("/download/")) {
                byte[] apk = state.apkBytes(path);
                send(ex, apk == null ? 404 : 200, "application/vnd.android.package-archive", apk == null ? new byte[0] : apk);
                return;
            }
            Request req = Request.parse(ex, state);
            Reply reply;
            synchronized (state) {
                Handler.Command command = req.command() == null ? null : commands.get(req.command());
                if (command == null) {
                    command = commands.get(Request.commandFromPath(path, commands.keySet()));
                }
                try {
                    reply = command == null ? Reply.error(404, "unknown command") : command.handle(req);
                } catch (ApiError e) {
                    reply = Reply.error(e.code, e.getMessage());
                }
            }
            JsonObject body = reply.toJson(req);
            send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject body = Reply.error(500, String.valueOf(e)).toJson(null);
            send(ex, 500, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Starts the stand-in alone on the port given as the first argument (default 8765). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ShopServer server = start(port);
        System.out.println("Shop server stand-in listening on " + server.baseUrl()
                + "  (start the app with -Dwzh.api.base=" + server.baseUrl() + ")");
    }
}
