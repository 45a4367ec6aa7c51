// A small working replacement of the app's backend server, written from the app's calls, for
// running and testing on this machine. This file: the HTTP side (JDK HttpServer on 127.0.0.1),
// request parsing (query, form, multipart, JSON), bearer-token auth, the route table, the
// {"data","meta","error"} envelope, and the generated media (placeholder PNGs, barcodes, PDFs,
// uploaded files). Feature logic is in Api.java, data and state in State.java.
//
// Start data: the classpath resource /backend/data.json if present; otherwise
// stubs/backend/data.json relative to the working directory. Token lifetime: system property
// "backend.tokenTtl" (seconds, default 30 days).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class BackendServer {

    /** An uploaded file part of a multipart body. */
    record FilePart(String filename, String contentType, byte[] bytes) {}

    /** One parsed request. */
    static final class Req {
        String method, path, base, token;
        String[] params = new String[0];
        final Map<String, String> query = new HashMap<>(), fields = new HashMap<>();
        final Map<String, FilePart> files = new HashMap<>();
        JsonElement json;
        com.sun.net.httpserver.Headers headers;
        State.User user;

        String q(String k) { return query.get(k); }
        String f(String k) { return fields.get(k); }
        String p(int i) { return params[i]; }
        String header(String k) { return headers.getFirst(k); }
    }

    /** A failure reply: HTTP status plus the error's "message" object. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject message;
        ApiError(int status, JsonObject message) { super(message.toString()); this.status = status; this.message = message; }
    }

    interface Handler { JsonElement handle(Req r); }

    private record Route(String method, String[] segs, int auth, boolean bare, Handler h) {}

    private static final int OPEN = 0, TOKEN = 1, OPTIONAL = 2;
    private static final String V1 = "/device/api/v1";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final State state;
    private final Api api;
    private final PushService pushService = new PushService();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    private BackendServer(State state) {
        this.state = state;
        this.api = new Api(state);
        defineRoutes();
    }

    // ---- public API ----

    /** Starts the server on 127.0.0.1:port (0 = any free port) with the start data (see top comment). */
    public static BackendServer start(int port) {
        try {
            State st = State.load(readData());
            st.tokenTtlSeconds = Long.getLong("backend.tokenTtl", st.tokenTtlSeconds);
            BackendServer b = new BackendServer(st);
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            b.executor = Executors.newFixedThreadPool(8);
            b.server.setExecutor(b.executor);
            b.server.createContext("/", b::serve);
            b.server.createContext("/onesignal/", b.pushService::serve);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start: " + e, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The server's state, for tests that check server-side effects. */
    public State state() { return state; }

    /** The push service's stand-in, served under /onesignal/. */
    public PushService pushService() { return pushService; }

    private static String readData() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return Files.readString(Path.of("stubs/backend/data.json"));
    }

    // ---- routes (order matters: fixed segments before {id}) ----

    private void defineRoutes() {
        Api a = api;
        route("GET", V1 + "/companies/{}", OPEN, r -> a.companyInfo(r));
        route("GET", V1 + "/companies/{}/terms-and-conditions", OPEN, r -> a.termsVia(r));
        route("POST", V1 + "/login", OPEN, r -> a.login(r));
        route("POST", V1 + "/renew-token", OPEN, r -> a.renewToken(r));
        route("POST", V1 + "/sign-out", TOKEN, r -> a.signOut(r));
        route("POST", V1 + "/sessions", TOKEN, r -> a.session(r));
        route("POST", V1 + "/devices/register", TOKEN, r -> a.registerDevice(r));
        route("PUT", V1 + "/devices/{}", TOKEN, r -> a.updateDevice(r));
        route("GET", V1 + "/settings", TOKEN, r -> a.settings(r));
        route("GET", V1 + "/settings/counts", TOKEN, r -> a.counts(r));
        route("GET", V1 + "/profile", TOKEN, r -> a.profile(r));
        route("POST", V1 + "/profile", TOKEN, r -> a.updateProfile(r));
        route("DELETE", V1 + "/profile", TOKEN, r -> a.deleteProfile(r));
        route("POST", V1 + "/profile/claim-email", TOKEN, r -> a.claimEmail(r));
        route("PUT", V1 + "/profile/reset", TOKEN, r -> a.resetProfile(r));
        route("GET", V1 + "/terms-and-conditions", OPTIONAL, r -> a.terms(r));
        route("GET", V1 + "/posts/articles", TOKEN, r -> a.homeList(r));
        route("GET", V1 + "/posts/articles/most-read", TOKEN, r -> a.mostRead(r));
        route("GET", V1 + "/posts/articles/search", TOKEN, r -> a.search(r));
        route("GET", V1 + "/posts/events", TOKEN, r -> a.events(r, null));
        route("GET", V1 + "/posts/events/{}", TOKEN, r -> a.events(r, r.p(0)));
        route("GET", V1 + "/posts/favourites", TOKEN, r -> a.favourites(r));
        route("GET", V1 + "/posts/{}", TOKEN, r -> a.article(r));
        route("GET", V1 + "/posts/{}/likes/toggle", TOKEN, r -> a.toggleLike(r));
        route("GET", V1 + "/posts/{}/favourites/toggle", TOKEN, r -> a.toggleFavourite(r));
        route("GET", V1 + "/posts/{}/comments", TOKEN, r -> a.comments(r));
        route("POST", V1 + "/posts/{}/comments", TOKEN, r -> a.createComment(r));
        route("PUT", V1 + "/posts/{}/comments/{}", TOKEN, r -> a.editComment(r));
        route("DELETE", V1 + "/posts/{}/comments/{}", TOKEN, r -> a.deleteComment(r));
        route("POST", V1 + "/suggest-topic", TOKEN, r -> a.suggestTopic(r));
        route("GET", V1 + "/notifications", TOKEN, r -> a.notifications(r));
        route("GET", V1 + "/categories", TOKEN, r -> a.pushCategories(r));
        route("GET", V1 + "/categories/{}/articles", TOKEN, r -> a.categoryList(r));
        route("GET", V1 + "/questionnaires/surveys", TOKEN, r -> a.surveys(r));
        route("GET", V1 + "/questionnaires/surveys/{}", TOKEN, r -> a.survey(r));
        route("POST", V1 + "/questionnaires/surveys/{}/submit", TOKEN, r -> a.submitSurvey(r));
        route("GET", V1 + "/questionnaires/quizzes", TOKEN, r -> a.quizzes(r));
        route("GET", V1 + "/questionnaires/quizzes/{}", TOKEN, r -> a.quiz(r));
        routeBare("POST", V1 + "/questionnaires/quizzes/{}/questions/{}/check", r -> a.checkQuizQuestion(r));
        routeBare("POST", V1 + "/questionnaires/quizzes/{}/submit", r -> a.submitQuiz(r));
        route("PUT", V1 + "/questionnaires/quizzes/{}/update-contest-user", TOKEN, r -> a.updateContestUser(r));
        route("GET", V1 + "/contests", TOKEN, r -> a.contests(r));
        route("GET", V1 + "/contests/{}", TOKEN, r -> a.contest(r));
        route("GET", V1 + "/contests/{}/participate", TOKEN, r -> a.participate(r));
        route("GET", V1 + "/vouchers", TOKEN, r -> a.vouchers(r));
        route("GET", V1 + "/vouchers/{}", TOKEN, r -> a.voucher(r));
        route("PUT", V1 + "/vouchers/{}/redeem", TOKEN, r -> a.redeem(r));
        route("GET", V1 + "/menus", TOKEN, r -> a.mealMenu(r));
        route("GET", V1 + "/contacts", TOKEN, r -> a.contacts(r));
        route("GET", V1 + "/contacts/last-import-date", TOKEN, r -> a.lastImportDate(r));
    }

    private void route(String method, String path, int auth, Handler h) {
        routes.add(new Route(method, path.substring(1).split("/", -1), auth, false, h));
    }

    private void routeBare(String method, String path, Handler h) {
        routes.add(new Route(method, path.substring(1).split("/", -1), TOKEN, true, h));
    }

    private static String[] match(Route rt, String[] segs) {
        if (rt.segs.length != segs.length) return null;
        List<String> params = new ArrayList<>();
        for (int i = 0; i < segs.length; i++) {
            if (rt.segs[i].equals("{}")) params.add(segs[i]);
            else if (!rt.segs[i].equals(segs[i])) return null;
        }
        return params.toArray(new String[0]);
    }

    // ---- serving ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 500;
        byte[] out;
        String type = "application/json; charset=utf-8";
        String path = ex.getRequestURI().getRawPath();
        boolean bare = false;
        try {
            Media media = media(ex, path);
            if (media != null) {
                status = 200;
                out = media.bytes();
                type = media.type();
            } else if (path.equals(state.failNextPlainly)) {
                state.failNextPlainly = null;
                status = 502;
                out = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else {
                Req r = parse(ex, path);
                String[] segs = r.path.substring(1).split("/", -1);
                Route found = null;
                boolean pathKnown = false;
                for (Route rt : routes) {
                    String[] params = match(rt, segs);
                    if (params == null) continue;
                    pathKnown = true;
                    if (!rt.method.equals(r.method)) continue;
                    found = rt;
                    r.params = params;
                    break;
                }
                if (found == null)
                    throw pathKnown ? Api.fail(405, "method_not_allowed") : Api.fail(404, "not_found");
                bare = found.bare;
                JsonElement body;
                synchronized (state) {
                    if (found.auth == TOKEN || (found.auth == OPTIONAL && r.token != null)) api.authenticate(r);
                    body = found.h.handle(r);
                }
                status = 200;
                out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            out = GSON.toJson(errorBody(e, bare)).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = GSON.toJson(errorBody(Api.fail(500, "server_error"), bare)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** {"error":{...}} for enveloped routes; the bare error object for the unwrapped quiz routes. */
    private static JsonObject errorBody(ApiError e, boolean bare) {
        JsonObject err = new JsonObject();
        err.addProperty("code", String.valueOf(e.status));
        err.addProperty("http_code", e.status);
        err.add("message", e.message);
        if (bare) return err;
        JsonObject o = new JsonObject();
        o.add("error", err);
        return o;
    }

    private Req parse(HttpExchange ex, String rawPath) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String p = rawPath.length() > 1 && rawPath.endsWith("/") ? rawPath.substring(0, rawPath.length() - 1) : rawPath;
        r.path = URLDecoder.decode(p.replace("+", "%2B"), StandardCharsets.UTF_8);
        r.headers = ex.getRequestHeaders();
        String host = r.header("Host");
        r.base = host != null && !host.isBlank() ? "http://" + host : baseUrl();
        decodeForm(ex.getRequestURI().getRawQuery(), r.query);
        String auth = r.header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) && !auth.substring(7).isBlank())
            r.token = auth.substring(7).trim();
        byte[] body;
        try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
        String ct = r.header("Content-Type") == null ? "" : r.header("Content-Type");
        String lct = ct.toLowerCase(Locale.ROOT);
        if (lct.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(ct);
            if (!m.find()) throw Api.fail(400, "bad_multipart");
            parseMultipart(body, m.group(1), r);
        } else if (lct.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.fields);
        } else if (body.length > 0 && (lct.contains("json") || lct.isEmpty())) {
            try {
                r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw Api.fail(400, "bad_json");
            }
            if (r.json.isJsonObject())
                for (Map.Entry<String, JsonElement> e : r.json.getAsJsonObject().entrySet())
                    if (e.getValue().isJsonPrimitive()) r.fields.put(e.getKey(), e.getValue().getAsString());
        }
        return r;
    }

    private static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start < body.length && body[start] == '\r') start++;
            if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end > start && body[end - 1] == '\n') end--;
            if (end > start && body[end - 1] == '\r') end--;
            int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sepLen = 4;
            if (sep < 0 || sep > end) { sep = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start); sepLen = 2; }
            if (sep >= 0 && sep <= end) {
                String headers = new String(body, start, sep - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, Math.min(sep + sepLen, end), end);
                String disposition = "", ctype = null;
                for (String line : headers.split("\r?\n")) {
                    int c = line.indexOf(':');
                    if (c < 0) continue;
                    String k = line.substring(0, c).trim().toLowerCase(Locale.ROOT), v = line.substring(c + 1).trim();
                    if (k.equals("content-disposition")) disposition = v;
                    if (k.equals("content-type")) ctype = v;
                }
                Matcher nm = NAME.matcher(disposition), fm = FILENAME.matcher(disposition);
                if (nm.find()) {
                    if (fm.find()) r.files.put(nm.group(1), new FilePart(fm.group(1), ctype, content));
                    else r.fields.put(nm.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- media: /images/RRGGBB.png, /barcodes/CODE.png, /files/ID/NAME, /uploads/NAME ----

    private record Media(String type, byte[] bytes) {}

    private Media media(HttpExchange ex, String rawPath) {
        if (!ex.getRequestMethod().equalsIgnoreCase("GET")) return null;
        String[] s = rawPath.substring(1).split("/");
        Map<String, String> q = new HashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), q);
        int w = clamp(q.get("w"), 400), h = clamp(q.get("h"), 300);
        if (s.length == 2 && s[0].equals("images") && s[1].matches("[0-9a-fA-F]{6}\\.png")) {
            int rgb = Integer.parseInt(s[1].substring(0, 6), 16);
            return new Media("image/png", png(w, h, (x, y) -> shade(rgb, 1.0 - 0.25 * y / h)));
        }
        if (s.length == 2 && s[0].equals("barcodes") && s[1].endsWith(".png")) {
            byte[] code = URLDecoder.decode(s[1].substring(0, s[1].length() - 4), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
            int bars = code.length * 8 + 8;
            return new Media("image/png", png(w, h, (x, y) -> {
                int i = x * bars / w - 4;
                boolean black = i < 0 || i >= code.length * 8 ? (i == -4 || i == code.length * 8 + 3) : ((code[i / 8] >> (7 - i % 8)) & 1) == 1;
                return black && y > h / 10 && y < h * 9 / 10 ? 0x000000 : 0xFFFFFF;
            }));
        }
        if (s.length == 3 && s[0].equals("files")) {
            synchronized (state) {
                String name = api.fileName(s[1]);
                if (name == null) return null;
                return name.toLowerCase(Locale.ROOT).endsWith(".pdf") ? new Media("application/pdf", pdf(name))
                        : new Media("text/plain; charset=utf-8", name.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (s.length == 2 && s[0].equals("uploads")) {
            synchronized (state) {
                State.Upload u = state.uploads.get(s[1]);
                if (u == null) return null;
                return new Media(u.contentType(), u.bytes());
            }
        }
        return null;
    }

    private static int clamp(String v, int dflt) {
        try { return v == null ? dflt : Math.max(1, Math.min(1600, Integer.parseInt(v))); }
        catch (NumberFormatException e) { return dflt; }
    }

    private static int shade(int rgb, double f) {
        int r = (int) (((rgb >> 16) & 255) * f), g = (int) (((rgb >> 8) & 255) * f), b = (int) ((rgb & 255) * f);
        return (r << 16) | (g << 8) | b;
    }

    interface Painter { int rgb(int x, int y); }

    /** A truecolour PNG painted pixel by pixel. */
    static byte[] png(int w, int h, Painter p) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c = p.rgb(x, y);
                raw.write(c >> 16 & 255); raw.write(c >> 8 & 255); raw.write(c & 255);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /** A one-page PDF showing the file name. */
    static byte[] pdf(String title) {
        String text = title.replaceAll("[^A-Za-z0-9 .,_-]", "?");
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
