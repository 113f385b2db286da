// Stand-in for the app's REST API server, which can't be had here: a small JDK HttpServer on
// localhost that serves /api/... (JSON, state in ApiState), /web/... (plain HTML pages) and
// /images/... (one generated placeholder PNG). Seed data is the class path resource /seed.json.
package net.alberex.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * All state lives in memory on the loopback address only, and a start after stop rebuilds it from
 * the seed, so reservations and tokens never outlive a stop.
 */
public class ApiServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final int requestedPort;
    private final String[] peppers;
    private HttpServer server;
    private ExecutorService executor;
    private ApiState state;
    private byte[] png;

    public ApiServer(int port, String[] peppers) {
        if (peppers == null || peppers.length != 4) throw new IllegalArgumentException("need the four peppers");
        this.requestedPort = port;
        this.peppers = peppers.clone();
    }

    /** Binds the loopback address and starts serving with fresh state loaded from /seed.json. */
    public synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 50);
            state = new ApiState(readSeed(), "http://localhost:" + server.getAddress().getPort(), peppers);
            // Every /images/...png path gets this one fixed 16×16 image, whatever the file name.
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, 0x2E7D32);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
        } catch (IOException e) {
            server = null;
            throw new IllegalStateException("cannot start the API server on port " + requestedPort, e);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /**
     * main binds port 8089. Passing 0 to the constructor lets the system pick a free port, which
     * start reads back for the seed's {base}.
     */
    public static void main(String[] args) {
        if (args.length != 4) throw new IllegalArgumentException("usage: ApiServer pepper0 pepper1 pepper2 pepper3");
        new ApiServer(8089, args).start();
        System.out.println("API server on http://localhost:8089/api/");
    }

    private static String readSeed() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IOException("/seed.json is not on the class path");
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5));
            } else if (path.equals("/web") || path.startsWith("/web/")) {
                String p = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                // Every /web path gets the same fixed page naming the escaped path, not real
                // content.
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + p + "</title></head><body><h1>Alberex</h1><p>Page " + p
                        + " (placeholder of the stand-in server).</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && path.endsWith(".png") && ex.getRequestMethod().equals("GET")) {
                send(ex, 200, "image/png", png);
            } else {
                error(ex, ApiState.notFound());
            }
        } catch (ApiState.ApiError e) {
            error(ex, e);
        } catch (RuntimeException e) {
            error(ex, new ApiState.ApiError(500, 998, "internal_error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        List<String> segs = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) segs.add(s);
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) query.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        JsonObject body;
        try {
            body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiState.ApiError(400, 10000, "bad_json", "The request body is not a JSON object");
        }
        List<String> auth = ex.getRequestHeaders().get("Authorization");
        if (auth == null) auth = Collections.emptyList();
        JsonElement result;
        // Each API call runs under the state's lock, so calls are handled one at a time however
        // many pool threads serve them.
        synchronized (state) {
            result = state.handle(ex.getRequestMethod(), segs.toArray(new String[0]), query, body, auth);
        }
        sendJson(ex, 200, result);
    }

    private static void error(HttpExchange ex, ApiState.ApiError e) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", e.getMessage());
        o.addProperty("code", e.code);
        o.addProperty("key", e.key);
        sendJson(ex, e.status, o);
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
