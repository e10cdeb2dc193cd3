// Stand-in for the maker's web server (config, push registration, background pictures, web banner) on 127.0.0.1:8765.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the files of its own folder (stubs/server/www, or the folder named by the system property
 * "server.www") and takes the app's POSTs:
 * - "push/api-user/" (device registration): logged, kept in {@link #posts()}, answered 200 with the JSON received;
 * - "push/img/" (picture list): answered {"img":"a,b"} from the push/img/img_&lt;x&gt;.jpg files of the folder;
 * - any other POST (the config "&lt;package&gt;.json"): logged, then answered with the file of that path.
 */
public final class LocalServer {
    public static final int PORT = 8765;
    private static final Pattern IMAGE = Pattern.compile("img_(.+)\\.jpg");
    private static final List<String> POSTS = new ArrayList<>();
    private static HttpServer server;

    private LocalServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        final Path root = Paths.get(System.getProperty("server.www", "stubs/server/www")).toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            try {
                handle(root, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Each POST received so far, as "path body". */
    public static List<String> posts() {
        synchronized (POSTS) {
            return new ArrayList<>(POSTS);
        }
    }

    private static void handle(Path root, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (POSTS) {
                POSTS.add(path + " " + body);
            }
            System.out.println("[server] POST " + path + " " + body);
            if (path.equals("/push/api-user/")) {
                String json = body.trim().startsWith("{") ? body : "{}";
                send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/push/img/")) {
                send(exchange, 200, "application/json; charset=utf-8",
                        ("{\"img\":\"" + imageNames(root.resolve("push/img")) + "\"}").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        Path file = root.resolve(path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
    }

    // "1,2" for img_1.jpg and img_2.jpg
    private static String imageNames(Path folder) {
        TreeSet<String> names = new TreeSet<>();
        File[] files = folder.toFile().listFiles();
        if (files != null) {
            for (File file : files) {
                Matcher matcher = IMAGE.matcher(file.getName());
                if (matcher.matches()) {
                    names.add(matcher.group(1));
                }
            }
        }
        return String.join(",", names);
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".jpg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
