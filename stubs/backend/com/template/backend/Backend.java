// Stand-in for the app's backend (its server can't be had here): an HTTP server on this machine,
// at the port that R.string.URL_BASE names. It serves the posts and promotions of the data files
// beside it, newest post first, with plain PNG images that it draws itself; counts the views and
// likes it is sent; records installs; and answers config. Every answer is a JSON object.
package com.template.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    public static final int PORT = 8089;
    static final String DATA = "stubs/backend/data/";

    private final HttpServer mServer;
    private final List<JSONObject> mPosts = new ArrayList<>();
    private final JSONArray mPromotions;
    private final JSONObject mConfig;
    /** The user ids that registered an install. */
    public final Set<String> installs = ConcurrentHashMap.newKeySet();

    private Backend() throws IOException, JSONException {
        JSONArray posts = new JSONArray(read("posts.json"));
        for (int i = 0; i < posts.length(); i++) {
            mPosts.add(posts.getJSONObject(i));
        }
        Collections.sort(mPosts, (a, b) -> Long.compare(b.optLong("timestamp"), a.optLong("timestamp")));
        mPromotions = new JSONArray(read("promotions.json"));
        mConfig = new JSONObject(read("config.json"));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::handle);
    }

    public static Backend start() throws IOException, JSONException {
        Backend backend = new Backend();
        backend.mServer.start();
        return backend;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** A post's counts as the backend holds them: {"likes": n, "views": n}. */
    public synchronized JSONObject social(String postId) {
        for (JSONObject post : mPosts) {
            if (postId.equals(post.optString("id"))) {
                return post.optJSONObject("social");
            }
        }
        return null;
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String method = exchange.getRequestMethod();
        try {
            if (path[0].equals("images") && path.length == 2) {
                send(exchange, 200, "image/png", image(path[1]));
            } else if (method.equals("GET") && path.length == 5 && path[0].equals("posts")) {
                JSONArray results;
                synchronized (this) {
                    results = new JSONArray(mPosts.toString());
                }
                json(exchange, 200, new JSONObject().put("results", results));
            } else if (method.equals("GET") && path.length == 5 && path[0].equals("promotions")) {
                json(exchange, 200, new JSONObject().put("results", mPromotions));
            } else if (method.equals("GET") && path.length == 2 && path[0].equals("config")) {
                json(exchange, 200, mConfig);
            } else if (method.equals("POST") && path.length == 2 && path[0].equals("users")) {
                installs.add(path[1]);
                json(exchange, 200, new JSONObject().put("installed", path[1]));
            } else if (path.length == 5 && path[0].equals("posts") && social(path[1]) != null
                    && (path[2].equals("views") && method.equals("POST") || path[2].equals("likes") && !method.equals("GET"))) {
                json(exchange, 200, count(path[1], path[2], method.equals("DELETE") ? -1 : 1));
            } else {
                json(exchange, 404, new JSONObject().put("error", "not found"));
            }
        } catch (JSONException e) {
            send(exchange, 500, "application/json", "{\"error\": \"bad data\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject count(String postId, String key, int step) throws JSONException {
        JSONObject social = social(postId);
        social.put(key, Math.max(0, social.getLong(key) + step));
        return social;
    }

    /** A square of one colour, which the image's name decides. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() * 47 & 0xff) / 256f, 0.6f, 0.85f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
