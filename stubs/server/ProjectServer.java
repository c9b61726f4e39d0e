package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the project's servers (written from the app's calls): a small HTTP server that
 * serves the files of a folder and keeps the feedback posted to it. Runs reach it as their HTTP
 * proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the code's own addresses stay.
 * <ul>
 * <li>GET any path: the file FOLDER/path (filter packs, the editor's theme, font and sticker files);</li>
 * <li>POST .../insertdb_back.php: a feedback post (the app's JSON), kept with its time in
 * FOLDER/feedback/UID.json;</li>
 * <li>POST .../reply_back.php?uid=UID: a reply to that user (the body's text), kept there too;</li>
 * <li>GET .../getreply_back.php?uid=UID&amp;time=T: the user's replies newer than T (ms), as a
 * JSON array of {content, source: 1, time}.</li>
 * </ul>
 * Start: server.ProjectServer FOLDER [PORT] (README).
 */
public class ProjectServer {

    private final File folder;
    private final HttpServer http;

    public ProjectServer(File folder, int port) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String uid = query(exchange, "uid");
        boolean post = exchange.getRequestMethod().equals("POST");
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        if (post && name.equals("insertdb_back.php")) {
            JsonObject feedback = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
            feedback.addProperty("source", 0);
            add(feedback.get("uid").getAsString(), feedback);
            send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        } else if (post && name.equals("reply_back.php") && uid != null) {
            JsonObject reply = new JsonObject();
            reply.addProperty("content", read(exchange.getRequestBody()));
            reply.addProperty("source", 1);
            add(uid, reply);
            send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("getreply_back.php") && uid != null) {
            String time = query(exchange, "time");
            long since = time == null ? 0 : Long.parseLong(time);
            JsonArray replies = new JsonArray();
            for (JsonElement element : chat(uid)) {
                JsonObject message = element.getAsJsonObject();
                if (message.get("source").getAsInt() == 1 && message.get("time").getAsLong() > since) {
                    replies.add(message);
                }
            }
            send(exchange, 200, replies.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(folder, path);
            if (!post && file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private synchronized JsonArray chat(String uid) throws IOException {
        File file = new File(folder, "feedback/" + uid + ".json");
        if (!file.exists()) {
            return new JsonArray();
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** Adds a message to the user's chat, stamped with the time it came in (ms). */
    private synchronized void add(String uid, JsonObject message) throws IOException {
        JsonArray messages = chat(uid);
        message.addProperty("time", System.currentTimeMillis());
        messages.add(message);
        File file = new File(folder, "feedback/" + uid + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), messages.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String query(HttpExchange exchange, String key) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, length);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : ".");
        ProjectServer server = new ProjectServer(folder, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        server.start();
        System.out.println("serving " + folder.getAbsolutePath() + " on 127.0.0.1:" + server.getPort());
    }
}
