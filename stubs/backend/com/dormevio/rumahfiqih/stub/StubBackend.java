/*
 * Stand-in for the app's backend server, which can't be had here. It serves every call of
 * IRumahFiqih under /api/index.php on 127.0.0.1 from stubs/backend/data.json: lists paged by page
 * size and 1-based page, newest dateline first; konsultasi by category and by keyword search;
 * articles by link; and registrations, which it stores and prints.
 * Start: StubBackend PORT [DATA_FILE]; tests start it in-process.
 */
package com.dormevio.rumahfiqih.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubBackend {
    public static final String PATH = "/api/index.php";

    private final Gson gson = new Gson();
    private final List<JsonObject> fikrah;
    private final List<JsonObject> konsultasi;
    private final List<JsonObject> video;
    /** Each registration as "registerId email name", in the order received. */
    public final List<String> registrations = new CopyOnWriteArrayList<String>();
    private final HttpServer server;

    public StubBackend(int port, String dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, JsonObject.class);
        }
        fikrah = newestFirst(data, "fikrah");
        konsultasi = newestFirst(data, "konsultasi");
        video = newestFirst(data, "video");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static List<JsonObject> newestFirst(JsonObject data, String name) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : data.getAsJsonArray(name)) {
            list.add(e.getAsJsonObject());
        }
        list.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(o.get("dateline").getAsString())).reversed());
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object body;
        try {
            String[] p = exchange.getRequestURI().getRawPath().substring(PATH.length()).split("/");
            body = route(exchange.getRequestMethod(), p);
        } catch (RuntimeException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : gson.toJson(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** p[0] is empty: the path starts with '/'. */
    private Object route(String method, String[] p) {
        switch (p[1]) {
            case "fikrah":
                return "link".equals(p[2]) ? byLink(fikrah, p[3]) : page(fikrah, p[3], p[4]);
            case "video":
                return page(video, p[3], p[4]);
            case "konsultasi":
                switch (p[2]) {
                    case "link":
                        return byLink(konsultasi, p[3]);
                    case "list":
                        return page(konsultasi, p[3], p[4]);
                    case "search":
                        return page(search(decode(p[3])), p[4], p[5]);
                    default:
                        return page(inCategory(Integer.parseInt(p[2])), p[3], p[4]);
                }
            case "register":
                if (!"POST".equals(method)) {
                    return null;
                }
                String registration = decode(p[2]) + " " + decode(p[3]) + " " + decode(p[4]);
                registrations.add(registration);
                System.out.println("register: " + registration);
                return "OK";
            default:
                return null;
        }
    }

    private static List<JsonObject> page(List<JsonObject> list, String paging, String page) {
        int size = Integer.parseInt(paging);
        int from = (Integer.parseInt(page) - 1) * size;
        return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
    }

    /** The app URL-encodes a link before Retrofit encodes the path segment again. */
    private static JsonObject byLink(List<JsonObject> list, String link) {
        String wanted = decode(decode(link));
        for (JsonObject o : list) {
            if (o.get("link").getAsString().equals(wanted)) {
                return o;
            }
        }
        return null;
    }

    private List<JsonObject> inCategory(int kategori) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject o : konsultasi) {
            if (Integer.parseInt(o.get("kategori").getAsString()) == kategori) {
                found.add(o);
            }
        }
        return found;
    }

    /** Konsultasi whose title or content holds every one of the words. */
    private List<JsonObject> search(String keywords) {
        String[] words = keywords.toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject o : konsultasi) {
            String text = (o.get("title").getAsString() + " " + o.get("content").getAsString()).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(o);
            }
        }
        return found;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        StubBackend backend = new StubBackend(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "stubs/backend/data.json");
        System.out.println("stub backend on http://127.0.0.1:" + backend.getPort() + PATH);
    }
}
