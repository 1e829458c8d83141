// Stand-in for the maker's backend (the app's servers cannot be had): serves the app owner's content from stubs/backend/data/.
package com.zalnovio.app.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.Executors;

/**
 * A small HTTP server that answers the app's service calls (service map, app definition,
 * translations, style template, usage reports, page feeds, images, audio tracks) with the files
 * under the data directory (system property {@code backend.data}, default {@code stubs/backend/data}).
 * Every {@code $BASE} in a served JSON file becomes {@code http://127.0.0.1:<port>}.
 */
public final class StandInBackend {

    public static final int DEFAULT_PORT = 8765;
    private static final String JSON = "application/json; charset=utf-8";
    /** The array a feed file's items are in, by service: most feeds, Facebook posts and comments, photos, Instagram users */
    private static final String[] PAGED_ARRAYS = {"items", "statuses", "data", "photos", "Value"};

    private static HttpServer running; // the server started by ensureRunning() in this class loader

    private final Path dataDir = Paths.get(System.getProperty("backend.data", "stubs/backend/data"));
    private final Map<String, List<String>> kept = new HashMap<>(); // posted bodies by kind (usage, orders, reports...), in arrival order
    private final Set<String> approved = new HashSet<>(); // items whose next payment page is paid (a test's own call)
    private final List<byte[]> uploads = new ArrayList<>(); // uploaded images, served at /uploads/<index>.png
    private final List<String> paidTokens = new ArrayList<>(); // checkout tokens a test's own call marked paid
    private String base;

    private record Reply(int status, String type, byte[] bytes) {
        static Reply json(int status, String text) {
            return new Reply(status, JSON, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        HttpServer server = new StandInBackend().create(port);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Stand-in backend on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on port 8765 as a daemon unless this JVM or another process already serves that port. */
    public static synchronized void ensureRunning() {
        if (running != null) return;
        HttpServer server;
        try {
            server = new StandInBackend().create(DEFAULT_PORT);
        } catch (BindException alreadyServed) {
            return;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in backend", e);
        }
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stand-in-backend");
            t.setDaemon(true);
            return t;
        }));
        // The server's dispatcher thread inherits daemon status from the thread that starts it.
        Thread starter = new Thread(server::start, "stand-in-backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        running = server;
    }

    private HttpServer create(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] raw;
            try (InputStream in = exchange.getRequestBody()) {
                raw = in.readAllBytes();
            }
            Reply reply;
            try {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), raw);
            } catch (Exception e) {
                reply = Reply.json(500, "{\"success\":false,\"result\":\"" + quote(String.valueOf(e)) + "\"}");
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            exchange.sendResponseHeaders(reply.status(), reply.bytes().length == 0 ? -1 : reply.bytes().length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.bytes());
            }
        } finally {
            exchange.close();
        }
    }

    /** Sends each kind of path to the method that answers it; anything else is not found. */
    private Reply route(String method, String path, String query, byte[] raw) throws IOException {
        String body = new String(raw, StandardCharsets.UTF_8);
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (path.startsWith("/store")) return store(method, path, query, body);
        if (get && path.equals("/servicemap")) return Reply.json(200, readJson(dataDir.resolve("servicemap.json")));
        if (get && path.startsWith("/ams/")) return envelope("apps", path.substring(5));
        if (get && path.startsWith("/lms/")) return envelope("translations", path.substring(5));
        if (get && path.startsWith("/template/")) return envelope("templates", path.substring(10));
        if (get && path.startsWith("/feeds/")) return feed(path, query);
        if (get && path.startsWith("/pay/")) return payment(path.substring(5), params(query));
        if (get && path.startsWith("/images/")) return file("images", path.substring(8));
        if (get && path.startsWith("/media/")) return file("media", path.substring(7));
        if (get && path.matches("/(push|fences)/[A-Za-z0-9_-]+")) {
            Path file = dataDir.resolve(path.substring(1) + ".json");
            return Files.isRegularFile(file) ? Reply.json(200, readJson(file))
                    : Reply.json(404, "{\"success\":false,\"result\":\"not found\"}");
        }
        if (get && path.matches("/usage|/users|/orders|/kept/[a-z]+")) return listKept(path);
        if ((post || method.equals("PUT")) && path.matches("/usage|/users")) {
            return Reply.json(200, "{\"success\":true,\"maxAge\":0,\"result\":{\"kept\":" + keep(path.substring(1), body) + "}}");
        }
        if (post && path.equals("/orders")) return order(body);
        if (!get && path.matches("/(reports|scratch)/[A-Za-z0-9_-]+|/uploads")) return post(path, body, raw);
        if (get && path.matches("/uploads/\\d+\\.png")) {
            int index = Integer.parseInt(path.substring(9, path.length() - 4));
            synchronized (uploads) {
                if (index < uploads.size()) return new Reply(200, "image/png", uploads.get(index));
            }
        }
        if (post && path.equals("/payments/approve")) {
            synchronized (approved) {
                approved.add(body.strip());
            }
            return Reply.json(200, "{\"success\":true,\"maxAge\":0,\"result\":{}}");
        }
        return Reply.json(404, "{\"success\":false,\"result\":\"not found\"}");
    }

    /**
     * Wraps the data file {@code dir/appId.json} in the service envelope. An app id {@code <id>-nav<N>} is the app
     * {@code <id>} in navigation style N: its own translation and template, its app definition with navigation.type N.
     */
    private Reply envelope(String dir, String appId) throws IOException {
        String style = appId.matches(".+-nav\\d+") ? appId.substring(appId.lastIndexOf("-nav") + 4) : null;
        if (style != null) appId = appId.substring(0, appId.lastIndexOf("-nav"));
        Path file = dataDir.resolve(dir).resolve(appId + ".json");
        if (!appId.matches("[A-Za-z0-9_-]+") || !Files.isRegularFile(file)) {
            return Reply.json(404, "{\"success\":false,\"result\":\"unknown app\"}");
        }
        String content = readJson(file);
        if (style != null) content = content.replaceFirst("(\"navigation\"\\s*:\\s*\\{\\s*\"type\"\\s*:\\s*)\\d+", "$1" + style);
        return Reply.json(200, "{\"success\":true,\"maxAge\":300,\"result\":" + content + "}");
    }

    /**
     * A page's feed: {@code /feeds/<kind>/<name>?take=N&skip=M} answers from {@code feeds/<kind>/<name>.json}, its
     * items (the first of {@link #PAGED_ARRAYS} it has) cut to that page, with {@code paging.next} (the URL of the next
     * page) while more items follow. A file with none of them is answered whole.
     */
    private Reply feed(String path, String query) throws IOException {
        Map<String, String> params = params(query);
        String name = path.substring(7);
        Path file = dataDir.resolve("feeds").resolve(name + ".json");
        if (!name.matches("[A-Za-z0-9_-]+/[A-Za-z0-9_-]+(\\.[A-Za-z0-9_-]+)*") || !Files.isRegularFile(file)) {
            return Reply.json(404, "{\"success\":false,\"result\":\"unknown feed\"}");
        }
        int take = params.getOrDefault("take", "").matches("\\d+") ? Integer.parseInt(params.get("take")) : 25;
        int skip = params.getOrDefault("skip", "").matches("\\d+") ? Integer.parseInt(params.get("skip")) : 0;
        String content = readJson(file);
        int open = -1;
        for (String key : PAGED_ARRAYS) {
            if (content.contains("\"" + key + "\"")) {
                open = content.indexOf('[', content.indexOf("\"" + key + "\""));
                break;
            }
        }
        if (open < 0) return Reply.json(200, "{\"success\":true,\"maxAge\":0,\"result\":" + content + "}");
        List<String> items = new ArrayList<>();
        int close = elements(content, open, items);
        items = select(items, params);
        String rest = query == null ? "" : query.replaceAll("(^|&)(take|skip)=[^&]*", "");
        String next = base + path + "?" + (rest.isEmpty() ? "" : rest.substring(rest.startsWith("&") ? 1 : 0) + "&")
                + "take=" + take + "&skip=" + (skip + take);
        content = content.substring(0, open) + page(items, skip, take, next) + content.substring(close + 1);
        return Reply.json(200, "{\"success\":true,\"maxAge\":0,\"result\":" + content + "}");
    }

    /** A query string's parameters (pairs without a value left out), their values decoded */
    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The page of items from skip (take of them) as a JSON array, then {@code paging.next} (that URL) while more follow */
    private static String page(List<String> items, int skip, int take, String next) {
        return "[" + String.join(",", items.subList(Math.min(skip, items.size()), Math.min(skip + take, items.size()))) + "]"
                + (skip + take < items.size() ? ",\"paging\":{\"next\":\"" + next + "\"}" : "");
    }

    /**
     * The items the request asks for: those of its calendar period ({@code since}/{@code until}, epoch seconds or
     * {@code $date} with an optional {@code +N}/{@code -N} months ({@code m}) or days ({@code d}), ordered as its
     * {@code extraInfo} says), those under its {@code parentId} (in {@code extraInfo} or {@code searchParams}; none: the
     * top entries), and those whose name holds the search {@code term}. Items without such fields are all kept.
     */
    private static List<String> select(List<String> items, Map<String, String> params) {
        String search = params.get("searchParams");
        String parent = field(search != null ? search : params.get("extraInfo"), "parentId");
        String term = field(search, "term");
        List<String> out = new ArrayList<>();
        for (String item : items) {
            long start = field(item, "startTime") == null ? 0 : Long.parseLong(field(item, "startTime"));
            if (params.containsKey("since") && start < instant(params.get("since"))) continue;
            if (params.containsKey("until") && start >= instant(params.get("until"))) continue;
            if (term != null ? !String.valueOf(field(item, "name")).toLowerCase().contains(term.toLowerCase())
                    || parent != null && !parent.equals(field(item, "parentId"))
                    : !String.valueOf(field(item, "parentId")).equals(String.valueOf(parent))) continue;
            out.add(item);
        }
        if (params.containsKey("since") || params.containsKey("until")) {
            out.sort(Comparator.comparingLong(item -> Long.parseLong(field(item, "startTime"))));
            if (String.valueOf(params.get("extraInfo")).contains("desc")) Collections.reverse(out);
        }
        return out;
    }

    /** A field's first string or number (decimals too) value in a JSON text (null: none) */
    private static String field(String json, String name) {
        if (json == null) return null;
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+(?:\\.\\d+)?))").matcher(json);
        return !m.find() ? null : m.group(2) != null ? m.group(2).replace("\\/", "/") : m.group(3);
    }

    /** A calendar bound: epoch seconds, or {@code $date} (now) moved by {@code +N}/{@code -N} months (m) or days (d) */
    private static long instant(String value) {
        Matcher m = Pattern.compile("\\$date(?:([+-]\\d+)([md]))?").matcher(value.strip());
        if (!m.matches()) return Long.parseLong(value.strip());
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        if (m.group(1) != null) {
            int n = Integer.parseInt(m.group(1));
            now = m.group(2).equals("m") ? now.plusMonths(n) : now.plusDays(n);
        }
        return now.toEpochSecond();
    }

    /**
     * A payment page ({@code /pay/<kind>/<id>?params={successUrl,failureUrl}}): it declines, ending at the failure
     * link, unless a test's own call ({@code POST /payments/approve} with the item's id) paid that item's next page.
     */
    private Reply payment(String path, Map<String, String> params) {
        String id = path.substring(path.indexOf('/') + 1);
        boolean paid;
        synchronized (approved) {
            paid = approved.remove(id);
        }
        String end = field(params.get("params"), paid ? "successUrl" : "failureUrl");
        String html = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + end + "\"></head><body>"
                + (paid ? "Paid" : "Payment declined") + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * What the app posts besides usage: a report ({@code /reports/<reportId>}), a scratch card's code
     * ({@code /scratch/<itemId>}, answered from {@code scratch/<itemId>.json}: its card when the code is its code) and
     * an image ({@code /uploads}, multipart: its {@code file} part is kept and served). Each is kept, by kind.
     */
    private Reply post(String path, String body, byte[] raw) throws IOException {
        String kind = path.substring(1).replaceAll("/.*", "");
        String answer = "{\"kept\":" + keep(kind, body) + "}";
        if (kind.equals("scratch")) {
            Path card = dataDir.resolve("scratch").resolve(path.substring(9) + ".json");
            if (!Files.isRegularFile(card)) return Reply.json(404, "{\"success\":false,\"result\":\"unknown card\"}");
            String data = readJson(card);
            String code = field(data, "code");
            int open = data.indexOf('{', data.indexOf("\"card\""));
            answer = code != null && code.equals(field(body, "code"))
                    ? "{\"isSuccess\":true,\"data\":" + data.substring(open, elements(data, open, new ArrayList<>()) + 1) + "}"
                    : "{\"isSuccess\":false}";
        } else if (kind.equals("uploads")) {
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            int part = text.indexOf("name=\"file\"");
            if (part < 0) return Reply.json(400, "{\"success\":false,\"result\":\"no file\"}");
            int from = text.indexOf("\r\n\r\n", part) + 4;
            String boundary = text.substring(0, text.indexOf("\r\n"));
            int to = text.indexOf("\r\n" + boundary, from);
            synchronized (uploads) {
                uploads.add(Arrays.copyOfRange(raw, from, to));
                answer = "{\"Original\":\"" + base + "/uploads/" + (uploads.size() - 1) + ".png\"}";
            }
        }
        return Reply.json(200, "{\"success\":true,\"maxAge\":0,\"result\":" + answer + "}");
    }

    /**
     * Keeps a post of that kind (usage, users, orders, reports, scratch, uploads, checkout): as received, or as a JSON
     * string unless it is a JSON object, so its listing stays valid JSON. Returns how many of that kind are kept.
     */
    private int keep(String kind, String body) {
        String trimmed = body.strip();
        boolean object = trimmed.startsWith("{") && trimmed.endsWith("}");
        synchronized (kept) {
            List<String> bodies = kept.computeIfAbsent(kind, k -> new ArrayList<>());
            bodies.add(object ? body : "\"" + quote(kind.equals("uploads") ? "(image)" : body) + "\"");
            return bodies.size();
        }
    }

    /**
     * Lists the bodies kept of a path's kind ({@code /usage}, {@code /users}, {@code /kept/<kind>}) in arrival order;
     * {@code /orders} lists the orders with their numbers (1001 on).
     */
    private Reply listKept(String path) {
        boolean orders = path.equals("/orders");
        List<String> listed = new ArrayList<>();
        synchronized (kept) {
            for (String body : kept.getOrDefault(path.substring(path.lastIndexOf('/') + 1), List.of())) {
                listed.add(orders ? "{\"orderNumber\":\"" + (1001 + listed.size()) + "\",\"received\":" + body + "}" : body);
            }
        }
        return Reply.json(200, "{\"success\":true,\"maxAge\":0,\"result\":{\"" + (orders ? "orders" : "received") + "\":["
                + String.join(",", listed) + "]}}");
    }

    /**
     * The store: {@code GET /store/<collection>/<parent>?take&skip&sortField&sortOrder&term} lists a category (the
     * collection's root when parent is the collection) from {@code store/<collection>/<parent>.json}, or searches the
     * collection's items for term; {@code POST /store/<collection>/cart} answers each cart line (by id) with its item,
     * in the lines' order. Each list carries the collection's header ({@code store/<collection>/header.json}).
     * Checkout: {@code POST /store-checkout/token} keeps the order and answers the next token; the payment page
     * {@code GET /store-checkout/pay?token&purchaseParams} is unpaid and goes to the failureUrl, unless a test's own call
     * {@code POST /store-checkout/paid/<token>} paid it (then to the successUrl).
     * Each category and item lists its own "type", "name", "date" and "payment" (price) before any nested ones.
     */
    private Reply store(String method, String path, String query, String body) throws IOException {
        Map<String, String> params = params(query);
        boolean get = method.equals("GET");
        if (!get && path.equals("/store-checkout/token")) {
            return Reply.json(200, "{\"success\":true,\"maxAge\":0,\"result\":{\"token\":\"tok-" + keep("checkout", body) + "\"}}");
        }
        if (!get && path.startsWith("/store-checkout/paid/")) {
            synchronized (paidTokens) {
                paidTokens.add(path.substring(21));
            }
            return Reply.json(200, "{\"success\":true,\"maxAge\":0,\"result\":{}}");
        }
        if (get && path.equals("/store-checkout/pay")) {
            boolean paid;
            synchronized (paidTokens) {
                paid = paidTokens.contains(params.get("token"));
            }
            String next = field(String.valueOf(params.get("purchaseParams")), paid ? "successUrl" : "failureUrl");
            String html = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + next + "\"></head><body><p>"
                    + (paid ? "Paid." : "Payment is not available: the order is unpaid.") + "</p><a id=\"next\" href=\""
                    + next + "\">Back to the shop</a></body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        String[] parts = path.split("/");
        Path dir = dataDir.resolve("store").resolve(parts.length == 4 ? parts[2] : "-");
        if (parts.length != 4 || !(parts[2] + parts[3]).matches("[A-Za-z0-9_-]+") || !Files.isDirectory(dir)) {
            return Reply.json(404, "{\"success\":false,\"result\":\"unknown store\"}");
        }
        String header = readJson(dir.resolve("header.json"));
        header = header.substring(1, header.lastIndexOf('}')).strip();
        List<String> items = new ArrayList<>();
        String name = "", type = "2", term = params.getOrDefault("term", "").toLowerCase();
        if (!get && parts[3].equals("cart")) {
            List<String> all = storeItems(dir), lines = new ArrayList<>();
            elements(body, body.indexOf('[', body.indexOf("\"items\"")), lines);
            for (String line : lines) {
                for (String item : all) {
                    if (field(item, "id").equals(field(line, "id"))) items.add(item);
                }
            }
        } else if (get && !term.isEmpty()) {
            for (String item : storeItems(dir)) {
                if ("item".equals(field(item, "type")) && field(item, "name").toLowerCase().contains(term)) items.add(item);
            }
        } else if (get && Files.isRegularFile(dir.resolve(parts[3] + ".json"))) {
            String list = readJson(dir.resolve(parts[3] + ".json"));
            name = field(list, "name");
            type = parts[3].equals(parts[2]) ? "1" : "2";
            elements(list, list.indexOf('[', list.indexOf("\"items\"")), items);
        } else {
            return Reply.json(404, "{\"success\":false,\"result\":\"unknown category\"}");
        }
        String sortField = params.getOrDefault("sortField", "");
        if (sortField.matches("price|name|date")) {
            Comparator<String> order = sortField.equals("name")
                    ? Comparator.comparing(item -> field(item, "name"))
                    : Comparator.comparingDouble(item -> Double.parseDouble(Objects.toString(field(item, sortField), "0")));
            items.sort("1".equals(params.get("sortOrder")) ? order.reversed() : order);
        }
        int take = Integer.parseInt(params.getOrDefault("take", "25")), skip = Integer.parseInt(params.getOrDefault("skip", "0"));
        String next = base + path + "?" + Objects.toString(query, "").replaceAll("skip=\\d+", "skip=" + (skip + take));
        return Reply.json(200, "{\"success\":true,\"maxAge\":0,\"result\":{" + header + ",\"id\":\"" + parts[2] + "\",\"type\":\"" + type
                + "\",\"name\":\"" + quote(name) + "\",\"totalItems\":" + items.size() + ",\"items\":" + page(items, skip, take, next) + "}}");
    }

    /** Every category's and item's JSON of a store */
    private List<String> storeItems(Path dir) throws IOException {
        List<String> all = new ArrayList<>();
        try (var files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String list = readJson(file);
                if (!file.getFileName().toString().equals("header.json")) elements(list, list.indexOf('[', list.indexOf("\"items\"")), all);
            }
        }
        return all;
    }

    /** Adds the elements of the JSON array that opens at {@code open} to {@code out}; returns where the array closes. */
    private static int elements(String json, int open, List<String> out) {
        int depth = 0, from = open + 1;
        boolean inString = false;
        for (int i = open; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                depth++;
            } else if ((c == ']' || c == '}') && --depth == 0 || c == ',' && depth == 1) {
                if (!json.substring(from, i).isBlank()) out.add(json.substring(from, i).strip());
                if (depth == 0) return i;
                from = i + 1;
            }
        }
        throw new IllegalArgumentException("unclosed array");
    }

    /**
     * Takes an order (ORDERING_CHECKOUT_BUYNOW) and charges its Stripe token, here by its kind: the stand-in Stripe's
     * tokens of declined charges (tok_chargeDeclined_...), or none, are declined with the error code the app shows; any
     * other order is kept and answered with its number, the next of the counter.
     */
    private Reply order(String body) {
        Matcher token = Pattern.compile("\"stripeToken\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        if (!token.find() || token.group(1).startsWith("tok_chargeDeclined")) {
            return Reply.json(200, "{\"success\":false,\"maxAge\":0,"
                    + "\"result\":{\"errorCode\":\"CRT_CHECKOUT_STRIPE_CARD_DECLINED\"}}");
        }
        return Reply.json(200, "{\"success\":true,\"maxAge\":0,\"result\":{\"orderNumber\":\""
                + (1000 + keep("orders", body.strip())) + "\"}}");
    }

    /** A file of the data directory {@code dir} (images, media: the audio tracks). */
    private Reply file(String dir, String relative) throws IOException {
        Path files = dataDir.resolve(dir).toAbsolutePath().normalize();
        Path file = files.resolve(relative).normalize();
        if (relative.contains("..") || !file.startsWith(files)) {
            return Reply.json(403, "{\"success\":false,\"result\":\"forbidden\"}");
        }
        if (relative.isEmpty() || !Files.isRegularFile(file)) {
            return Reply.json(404, "{\"success\":false,\"result\":\"not found\"}");
        }
        String name = relative.toLowerCase();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".svg") ? "image/svg+xml"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".wav") ? "audio/wav"
                : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(file));
    }

    /** Reads a data file: {@code $BASE} becomes the server's address, {@code $TODAY+Nd[Hh]} the epoch seconds of today's (UTC) midnight moved so */
    private String readJson(Path file) throws IOException {
        String text = Files.readString(file, StandardCharsets.UTF_8).strip().replace("$BASE", base);
        Matcher m = Pattern.compile("\\$TODAY([+-]\\d+)d(?:(\\d+)h)?").matcher(text);
        long today = ZonedDateTime.now(ZoneOffset.UTC).toLocalDate().atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(out, String.valueOf(today + Long.parseLong(m.group(1)) * 86400
                    + (m.group(2) == null ? 0 : Long.parseLong(m.group(2)) * 3600)));
        }
        return m.appendTail(out).toString();
    }

    /** Escapes text for use inside a JSON string literal. */
    private static String quote(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }
}
