// A small working replacement of the app's backend server, written from the app's calls, for
// running and testing on this machine. This file: what each route does, computed from the state
// in State.java and the request; JSON names follow the app's @SerializedName fields.
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.FilePart;
import backend.BackendServer.Req;
import backend.State.Comment;
import backend.State.Company;
import backend.State.Item;
import backend.State.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static backend.State.arr;
import static backend.State.now;
import static backend.State.num;
import static backend.State.obj;
import static backend.State.str;

final class Api {
    private final State st;
    private final SecureRandom random = new SecureRandom();

    Api(State st) { this.st = st; }

    // ---- errors and envelopes ----

    static ApiError fail(int status, String key) {
        JsonObject m = new JsonObject();
        m.addProperty("error", key);
        return new ApiError(status, m);
    }

    static ApiError invalid(String field) {
        ApiError e = fail(422, "validation_failed");
        e.message.addProperty("field", field);
        return e;
    }

    static JsonObject data(JsonElement d) {
        JsonObject o = new JsonObject();
        o.add("data", d == null ? JsonNull.INSTANCE : d);
        return o;
    }

    static JsonObject empty() { return data(new JsonObject()); }

    /** One page of a list: ?page (1-based) and ?per-page (default 10), with meta.pagination. */
    static JsonObject page(Req r, List<? extends JsonElement> all) {
        int page = positive(r.q("page"), 1, "page"), per = positive(r.q("per-page"), 10, "per-page");
        int total = all.size(), pages = Math.max(1, (total + per - 1) / per);
        JsonArray items = new JsonArray();
        long from = (long) (page - 1) * per;
        for (long i = from; i < Math.min(total, from + per); i++) items.add(all.get((int) i));
        JsonObject p = new JsonObject();
        p.addProperty("total", total);
        p.addProperty("count", items.size());
        p.addProperty("per_page", per);
        p.addProperty("current_page", page);
        p.addProperty("total_pages", pages);
        JsonObject meta = new JsonObject();
        meta.add("pagination", p);
        JsonObject o = data(items);
        o.add("meta", meta);
        return o;
    }

    private static int positive(String v, int dflt, String name) {
        if (v == null || v.isEmpty()) return dflt;
        try {
            int n = Integer.parseInt(v.trim());
            if (n >= 1) return n;
        } catch (NumberFormatException ignored) { }
        throw invalid(name);
    }

    static Boolean bool(String v) {
        if (v == null) return null;
        switch (v.trim().toLowerCase(Locale.ROOT)) {
            case "1": case "true": return true;
            case "0": case "false": return false;
            default: return null;
        }
    }

    private static String required(Req r, String k) {
        String v = r.f(k);
        if (v == null || v.isBlank()) throw invalid(k);
        return v.trim();
    }

    private static boolean isEmail(String s) { return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    private static JsonArray toArray(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    // ---- auth ----

    /** Sets r.user from a known, unrevoked, unexpired token; else 401 token_expired. */
    void authenticate(Req r) {
        State.Token t = r.token == null ? null : st.tokens.get(r.token);
        User u = t == null ? null : st.users.get(t.userId());
        if (t == null || t.revoked() || t.expiresAt() <= now() || u == null || u.deleted) throw fail(401, "token_expired");
        r.user = u;
    }

    private JsonObject issueToken(User u, String fingerprint) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        long now = now();
        State.Token t = new State.Token(sb.toString(), u.id, now, now + st.tokenTtlSeconds, false, fingerprint);
        st.tokens.put(t.token(), t);
        JsonObject o = new JsonObject();
        o.addProperty("token", t.token());
        o.addProperty("issued_at", t.issuedAt());
        o.addProperty("expires_at", t.expiresAt());
        o.addProperty("user_id", u.id);
        return o;
    }

    private void revoke(String token) {
        State.Token t = st.tokens.get(token);
        if (t != null) st.tokens.put(token, new State.Token(t.token(), t.userId(), t.issuedAt(), t.expiresAt(), true, t.fingerprint()));
    }

    JsonElement companyInfo(Req r) {
        String code = r.p(0).trim().toUpperCase(Locale.ROOT);
        Company c = code.length() <= 4 ? st.companies.get(code) : null;
        if (c == null) {
            JsonObject m = new JsonObject();
            JsonArray prefix = new JsonArray();
            prefix.add("error_wrong_credentials");
            m.add("login_code_prefix", prefix);
            throw new ApiError(404, m);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.add("privacy_policy", data(policy(c)));
        o.add("background_image", data(image(r, c.color, 1080, 1920)));
        return data(o);
    }

    JsonElement login(Req r) {
        User found = null;
        if (r.f("sso_code") != null) {
            String sso = required(r, "sso_code"), companyId = required(r, "company_id");
            Company c = st.companyById(companyId);
            for (User u : st.users.values())
                if (!u.deleted && c != null && u.company.equals(c.code) && sso.equals(u.ssoCode)) found = u;
        } else {
            String code = required(r, "code");
            for (User u : st.users.values()) if (!u.deleted && u.loginCode.equals(code)) found = u;
        }
        if (found == null) {
            ApiError e = fail(401, "error_wrong_credentials");
            if (st.supportContact != null) e.message.addProperty("support_contact", st.supportContact);
            throw e;
        }
        return data(issueToken(found, r.f("password")));
    }

    /** Accepts a known token even when expired and rotates it; unknown/revoked → 401 token_invalid. */
    JsonElement renewToken(Req r) {
        State.Token t = r.token == null ? null : st.tokens.get(r.token);
        User u = t == null ? null : st.users.get(t.userId());
        if (t == null || t.revoked() || u == null || u.deleted) throw fail(401, "token_invalid");
        revoke(t.token());
        return data(issueToken(u, t.fingerprint()));
    }

    JsonElement signOut(Req r) {
        revoke(r.token);
        return data(null);
    }

    JsonElement session(Req r) {
        String id = r.header("Session-Id"), dur = r.header("Session-Duration");
        if (id == null || !id.trim().matches("[0-9A-Za-z-]{1,64}")) throw invalid("Session-Id");
        long duration;
        try { duration = Long.parseLong(dur == null ? "" : dur.trim()); } catch (NumberFormatException e) { throw invalid("Session-Duration"); }
        if (duration < 0) throw invalid("Session-Duration");
        id = id.trim();
        State.Session old = st.sessions.get(id);
        if (old != null && !old.userId().equals(r.user.id)) throw fail(409, "session_of_other_user");
        long now = now();
        st.sessions.put(id, new State.Session(id, r.user.id, duration, old == null ? now : old.firstSeen(), now,
                old == null ? 1 : old.uploads() + 1));
        return empty();
    }

    JsonElement registerDevice(Req r) {
        String id = required(r, "identifier");
        State.Device old = st.devices.get(id);
        st.devices.put(id, new State.Device(id, r.user.id, r.f("name"), r.f("OSName"), r.f("OSVersion"), r.f("appVersion"),
                r.f("languageCode"), old == null ? null : old.playerId(), now()));
        return empty();
    }

    JsonElement updateDevice(Req r) {
        State.Device d = st.devices.get(r.p(0));
        if (d == null) throw fail(404, "device_not_found");
        if (r.fields.isEmpty()) throw invalid("playerId");
        st.devices.put(d.identifier(), new State.Device(d.identifier(), r.user.id, d.name(), d.osName(), d.osVersion(),
                r.fields.getOrDefault("appVersion", d.appVersion()), r.fields.getOrDefault("languageCode", d.languageCode()),
                r.fields.getOrDefault("playerId", d.playerId()), now()));
        return empty();
    }

    // ---- settings and counts ----

    JsonElement settings(Req r) {
        Company c = st.companyOf(r.user);
        JsonObject o = new JsonObject();
        JsonArray menu = new JsonArray(), features = new JsonArray();
        for (JsonElement e : arr(c.raw, "menu")) menu.add(category(c, e.getAsJsonObject(), true));
        for (JsonElement e : arr(c.raw, "features")) features.add(category(c, e.getAsJsonObject(), false));
        o.add("menu", menu);
        o.add("features", features);
        o.add("departments", arr(c.raw, "departments").deepCopy());
        o.add("branches", arr(c.raw, "branches").deepCopy());
        JsonArray locations = new JsonArray();
        for (JsonElement e : arr(c.raw, "locations")) locations.add(location(c, e.getAsJsonObject()));
        o.add("locations", locations);
        JsonObject company = new JsonObject();
        company.addProperty("id", c.id);
        company.addProperty("name", c.name);
        company.add("logo", image(r, c.color, 256, 256));
        company.add("app_icon_image", image(r, c.color, 192, 192));
        company.addProperty("app_default_color", c.color);
        o.add("company", company);
        return data(o);
    }

    private JsonObject category(Company c, JsonObject e, boolean menu) {
        JsonObject o = new JsonObject();
        String type = e.has("type") ? str(e, "type") : "module";
        o.addProperty("id", str(e, "id"));
        o.addProperty("name", str(e, "name"));
        o.addProperty("type", type);
        o.addProperty("color", e.has("color") ? str(e, "color") : c.color);
        o.addProperty("segment", str(e, "segment"));
        o.addProperty("display_name", e.has("display_name") ? str(e, "display_name") : str(e, "name"));
        o.addProperty("article_count", type.equals("category") ? postsOf(c, str(e, "id")).size() : 0);
        o.addProperty("is_menu_displayable", menu);
        o.addProperty("is_app_displayable", true);
        o.add("tags", new JsonArray());
        o.addProperty("module_config", str(e, "module_config"));
        return o;
    }

    private static JsonObject location(Company c, JsonObject l) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.get("id").getAsInt());
        o.addProperty("location", str(l, "location"));
        o.addProperty("company_id", c.id);
        return o;
    }

    JsonElement counts(Req r) {
        User u = r.user;
        Company c = st.companyOf(u);
        JsonArray cats = new JsonArray();
        for (JsonElement e : arr(c.raw, "menu")) {
            JsonObject m = e.getAsJsonObject();
            if ("category".equals(str(m, "type"))) cats.add(countEntry(str(m, "id"), postsOf(c, str(m, "id")).size()));
        }
        cats.add(countEntry("survey", openSurveys(u).size()));
        cats.add(countEntry("quizzes", open(st.quizzes, c).size()));
        cats.add(countEntry("vouchers", open(st.vouchers, c).size()));
        cats.add(countEntry("contests", open(st.contests, c).size()));
        JsonObject o = new JsonObject();
        o.add("categories", cats);
        o.addProperty("upcoming_event_count", events(c, "upcoming").size());
        Set<String> read = st.readNotifications.getOrDefault(u.id, Set.of());
        o.addProperty("unread_notification_count", notificationsOf(c).stream().filter(n -> !read.contains(n.id)).count());
        o.addProperty("favourite_count", favouritesOf(u).size());
        return data(o);
    }

    private static JsonObject countEntry(String id, int n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("article_count", n);
        return o;
    }

    // ---- profile ----

    JsonElement profile(Req r) { return data(profile(r, r.user, true)); }

    private JsonObject profile(Req r, User u, boolean own) {
        Company c = st.companyOf(u);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", displayName(u));
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        if (own) {
            o.addProperty("email", u.email);
            o.addProperty("email_verified_at", u.emailVerifiedAt);
            o.addProperty("privacy_policy_id", u.acceptedPolicyId);
        }
        o.add("department", named(c, "departments", u.department));
        o.add("branch", named(c, "branches", u.branch));
        JsonObject loc = null;
        for (JsonElement e : arr(c.raw, "locations"))
            if (u.location != null && e.getAsJsonObject().get("id").getAsInt() == u.location) loc = location(c, e.getAsJsonObject());
        o.add("location", loc == null ? JsonNull.INSTANCE : loc);
        o.addProperty("phone_number", u.phone);
        o.addProperty("date_of_birth", u.dateOfBirth);
        o.addProperty("date_of_start_work", u.dateOfStartWork);
        o.add("image", image(r, u.image, 256, 256));
        if (own) {
            o.addProperty("has_accepted_latest_privacy_policy", policyId(c) != null && policyId(c).equals(u.acceptedPolicyId));
            o.add("privacy_policy", policy(c));
        }
        return o;
    }

    private static String displayName(User u) {
        if (u.displayName != null && !u.displayName.isBlank()) return u.displayName;
        String n = ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
        return n.isEmpty() ? null : n;
    }

    private static JsonElement named(Company c, String list, String id) {
        for (JsonElement e : arr(c.raw, list))
            if (id != null && id.equals(str(e.getAsJsonObject(), "id"))) return e.deepCopy();
        return JsonNull.INSTANCE;
    }

    private static String policyId(Company c) { return str(obj(c.raw, "privacy_policy"), "id"); }

    private static JsonElement policy(Company c) {
        JsonObject p = obj(c.raw, "privacy_policy");
        return p == null ? JsonNull.INSTANCE : p.deepCopy();
    }

    /** Partial update from multipart parts, form fields or a JSON object; all checked before any change. */
    JsonElement updateProfile(Req r) {
        if (st.failNextProfileUpdate) { st.failNextProfileUpdate = false; throw fail(500, "server_error"); }
        User u = r.user;
        Company c = st.companyOf(u);
        List<Runnable> changes = new ArrayList<>();
        Map<String, String> f = r.fields;
        Function<String, String> clean = k -> f.get(k) == null || f.get(k).isBlank() ? null : f.get(k).trim();
        if (f.containsKey("first_name")) { String v = clean.apply("first_name"); changes.add(() -> u.firstName = v); }
        if (f.containsKey("last_name")) { String v = clean.apply("last_name"); changes.add(() -> u.lastName = v); }
        if (f.containsKey("name")) { String v = clean.apply("name"); changes.add(() -> u.displayName = v); }
        if (f.containsKey("phone_number")) { String v = clean.apply("phone_number"); changes.add(() -> u.phone = v); }
        if (f.containsKey("email") && (u.emailVerifiedAt == null || u.emailVerifiedAt.isBlank())) {
            String v = clean.apply("email");
            if (v != null && !isEmail(v)) throw fail(422, "email");
            changes.add(() -> u.email = v);
        }
        for (String[] k : new String[][]{{"departmentId", "departments"}, {"branchId", "branches"}}) {
            if (!f.containsKey(k[0])) continue;
            String v = clean.apply(k[0]);
            if (v != null && named(c, k[1], v).isJsonNull()) throw invalid(k[0]);
            changes.add(k[0].equals("departmentId") ? () -> u.department = v : () -> u.branch = v);
        }
        if (f.containsKey("company_location_id")) {
            String v = clean.apply("company_location_id");
            Integer loc = null;
            if (v != null) {
                for (JsonElement e : arr(c.raw, "locations"))
                    if (String.valueOf(e.getAsJsonObject().get("id").getAsInt()).equals(v)) loc = Integer.valueOf(v);
                if (loc == null) throw invalid("company_location_id");
            }
            Integer l = loc;
            changes.add(() -> u.location = l);
        }
        for (String k : new String[]{"dateOfBirth", "dateOfStartWork"}) {
            if (!f.containsKey(k)) continue;
            String v = clean.apply(k);
            if (v != null && !v.matches("-?\\d{1,12}")) throw invalid(k);
            changes.add(k.equals("dateOfBirth") ? () -> u.dateOfBirth = v : () -> u.dateOfStartWork = v);
        }
        if (f.containsKey("privacy_policy_id")) {
            String v = clean.apply("privacy_policy_id");
            if (v == null || !v.equals(policyId(c))) throw invalid("privacy_policy_id");
            changes.add(() -> u.acceptedPolicyId = v);
        }
        FilePart img = r.files.get("image");
        if (f.containsKey("imageId")) changes.add(() -> u.image = null);
        else if (img != null) {
            if (img.bytes().length == 0) throw invalid("image");
            changes.add(() -> u.image = store(img));
        }
        if (changes.isEmpty()) throw invalid("profile");
        changes.forEach(Runnable::run);
        JsonObject p = profile(r, u, true);
        p.addProperty("message", "Profil gespeichert.");
        return data(p);
    }

    JsonElement claimEmail(Req r) {
        String email = required(r, "email");
        if (!isEmail(email)) throw fail(422, "email");
        for (User o : st.users.values())
            if (o != r.user && !o.deleted && email.equalsIgnoreCase(o.email)) throw fail(422, "email");
        r.user.email = email;
        r.user.emailVerifiedAt = null;
        JsonObject m = new JsonObject();
        m.addProperty("message", "Bestätigungs-E-Mail an " + email + " gesendet.");
        return data(m);
    }

    JsonElement resetProfile(Req r) {
        User u = r.user;
        u.firstName = u.lastName = u.displayName = u.email = u.emailVerifiedAt = u.department = u.branch = null;
        u.phone = u.dateOfBirth = u.dateOfStartWork = u.image = null;
        u.location = null;
        return empty();
    }

    /** Deletes the user's data (likes, bookmarks, comments, contest entries) and revokes all tokens. */
    JsonElement deleteProfile(Req r) {
        User u = r.user;
        u.deleted = true;
        for (State.Token t : new ArrayList<>(st.tokens.values())) if (t.userId().equals(u.id)) revoke(t.token());
        st.likes.values().forEach(s -> s.remove(u.id));
        st.favourites.remove(u.id);
        st.comments.values().forEach(l -> l.removeIf(cm -> cm.userId().equals(u.id)));
        st.contestParticipants.values().forEach(s -> s.remove(u.id));
        st.quizContestEntries.values().forEach(m -> m.remove(u.id));
        return empty();
    }

    JsonElement terms(Req r) {
        // before the login: the app's own terms of use, after it the company's
        JsonObject o = new JsonObject();
        o.addProperty("terms_and_conditions", r.user == null ? st.terms : str(st.companyOf(r.user).raw, "terms"));
        return data(o);
    }

    JsonElement termsVia(Req r) {
        Company c = st.companyById(r.p(0));
        if (c == null) throw fail(404, "company_not_found");
        JsonObject o = new JsonObject();
        o.addProperty("is_enabled", str(c.raw, "terms") != null);
        o.addProperty("title", "Nutzungsbedingungen " + c.name);
        o.addProperty("text", str(c.raw, "terms"));
        return data(o);
    }

    // ---- articles ----

    private List<Item> postsOf(Company c, String category) {
        List<Item> l = new ArrayList<>();
        for (Item p : st.posts.values())
            if (p.company.equals(c.code) && (category == null || category.equals(str(p.raw, "category")))) l.add(p);
        l.sort(Comparator.comparingLong((Item p) -> p.date).reversed());
        return l;
    }

    private Item post(Req r, String id) {
        Item p = st.posts.get(id);
        if (p == null || !p.company.equals(r.user.company)) throw fail(404, "article_not_found");
        return p;
    }

    private JsonObject menuEntry(Company c, String id) {
        for (JsonElement e : arr(c.raw, "menu"))
            if ("category".equals(str(e.getAsJsonObject(), "type")) && id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }

    private String moduleColor(Company c, String name) {
        for (String list : new String[]{"menu", "features"})
            for (JsonElement e : arr(c.raw, list))
                if (name.equalsIgnoreCase(str(e.getAsJsonObject(), "name")) && e.getAsJsonObject().has("color"))
                    return str(e.getAsJsonObject(), "color");
        return c.color;
    }

    /** {src, thumbnail}: "#rrggbb" → generated placeholder PNG; "/uploads/x" → the uploaded file. */
    static JsonElement image(Req r, String spec, int w, int h) {
        if (spec == null || spec.isBlank()) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        if (spec.startsWith("#")) {
            String u = r.base + "/images/" + spec.substring(1).toLowerCase(Locale.ROOT) + ".png";
            o.addProperty("src", u + "?w=" + w + "&h=" + h);
            o.addProperty("thumbnail", u + "?w=" + Math.max(1, w / 4) + "&h=" + Math.max(1, h / 4));
        } else {
            o.addProperty("src", r.base + spec);
            o.addProperty("thumbnail", r.base + spec);
        }
        return o;
    }

    private JsonObject listItem(Req r, Item p) {
        Company c = st.companies.get(p.company);
        JsonObject cat = menuEntry(c, str(p.raw, "category"));
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("small_title", str(p.raw, "small_title"));
        o.addProperty("title", str(p.raw, "title"));
        o.add("image", image(r, str(p.raw, "image"), 800, 450));
        o.addProperty("article_color", cat == null ? c.color : str(cat, "color"));
        o.addProperty("event_color", moduleColor(c, "Events"));
        o.addProperty("category", cat == null ? null : str(cat, "display_name"));
        o.addProperty("date", String.valueOf(p.eventAt != null ? p.eventAt : p.date));
        o.addProperty("type", "post");
        return o;
    }

    JsonElement homeList(Req r) {
        Company c = st.companyOf(r.user);
        List<Item> items = new ArrayList<>(postsOf(c, null));
        if (Boolean.TRUE.equals(bool(r.q("include_surveys")))) items.addAll(openSurveys(r.user));
        if (Boolean.TRUE.equals(bool(r.q("include_quizzes")))) items.addAll(open(st.quizzes, c));
        items.sort(Comparator.comparingLong((Item i) -> i.date).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (Item i : items) out.add(i.kind.equals("post") ? listItem(r, i) : questionnaire(r, i));
        return page(r, out);
    }

    JsonElement categoryList(Req r) {
        Company c = st.companyOf(r.user);
        if (menuEntry(c, r.p(0)) == null) throw fail(404, "category_not_found");
        return page(r, postsOf(c, r.p(0)).stream().map(p -> listItem(r, p)).toList());
    }

    JsonElement mostRead(Req r) {
        List<Item> l = postsOf(st.companyOf(r.user), null);
        l.sort(Comparator.comparingInt((Item p) -> st.views.getOrDefault(p.id, 0)).reversed());
        return page(r, l.stream().map(p -> listItem(r, p)).toList());
    }

    private List<Item> events(Company c, String what) {
        long today = State.startOfToday();
        List<Item> l = new ArrayList<>();
        for (Item p : postsOf(c, null)) {
            if (p.eventAt == null) continue;
            if (what == null || (what.equals("upcoming") == (p.eventAt >= today))) l.add(p);
        }
        Comparator<Item> byDate = Comparator.comparingLong(p -> p.eventAt);
        l.sort("past".equals(what) ? byDate.reversed() : byDate);
        return l;
    }

    JsonElement events(Req r, String what) {
        if (what != null && !what.equals("upcoming") && !what.equals("past")) throw fail(404, "not_found");
        return page(r, events(st.companyOf(r.user), what).stream().map(p -> listItem(r, p)).toList());
    }

    private List<Item> favouritesOf(User u) {
        List<Item> l = new ArrayList<>();
        for (String id : st.favourites.getOrDefault(u.id, new LinkedHashSet<>())) {
            Item p = st.posts.get(id);
            if (p != null && p.company.equals(u.company)) l.add(0, p);
        }
        return l;
    }

    JsonElement favourites(Req r) {
        return page(r, favouritesOf(r.user).stream().map(p -> listItem(r, p)).toList());
    }

    JsonElement search(Req r) {
        String text = r.q("text") == null ? "" : r.q("text").trim();
        if (text.length() < 2) throw invalid("text");
        String needle = text.toLowerCase(Locale.ROOT);
        Company c = st.companyOf(r.user);
        JsonArray out = new JsonArray();
        for (Item p : postsOf(c, null)) {
            String title = str(p.raw, "title") + " " + (str(p.raw, "small_title") == null ? "" : str(p.raw, "small_title"));
            String body = plainText(p);
            int at = body.toLowerCase(Locale.ROOT).indexOf(needle);
            if (at < 0 && !title.toLowerCase(Locale.ROOT).contains(needle)) continue;
            String snippet = at < 0 ? str(p.raw, "title")
                    : (at > 40 ? "…" : "") + body.substring(Math.max(0, at - 40), Math.min(body.length(), at + needle.length() + 60)).trim()
                    + (at + needle.length() + 60 < body.length() ? "…" : "");
            JsonObject cat = menuEntry(c, str(p.raw, "category"));
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("text", snippet);
            o.add("category", cat == null ? JsonNull.INSTANCE : category(c, cat, true));
            out.add(o);
        }
        return data(out);
    }

    private static String plainText(Item p) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : arr(p.raw, "content")) {
            JsonObject b = e.getAsJsonObject();
            for (String k : new String[]{"name", "text", "title"}) if (str(b, k) != null) sb.append(str(b, k)).append(' ');
        }
        return sb.toString().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    private void markNotificationRead(Req r) {
        String n = r.q("from-notification");
        Item it = n == null ? null : st.notifications.get(n);
        if (it != null && it.company.equals(r.user.company)) st.readNotifications.computeIfAbsent(r.user.id, k -> new HashSet<>()).add(n);
    }

    JsonElement article(Req r) {
        Item p = post(r, r.p(0));
        st.views.merge(p.id, 1, Integer::sum);
        markNotificationRead(r);
        Company c = st.companies.get(p.company);
        JsonObject cat = menuEntry(c, str(p.raw, "category"));
        JsonObject o = listItem(r, p);
        o.remove("article_color");
        o.remove("type");
        o.addProperty("color", cat == null ? c.color : str(cat, "color"));
        o.addProperty("update_date", String.valueOf(p.date));
        JsonObject ev = obj(p.raw, "event");
        o.add("location", ev != null && ev.has("location") ? ev.get("location").deepCopy() : JsonNull.INSTANCE);
        o.addProperty("like_count", st.likes.getOrDefault(p.id, Set.of()).size());
        o.addProperty("comment_count", st.comments.getOrDefault(p.id, List.of()).size());
        o.addProperty("liked_by_current_user", st.likes.getOrDefault(p.id, Set.of()).contains(r.user.id));
        o.addProperty("favourite_by_current_user", st.favourites.getOrDefault(r.user.id, new LinkedHashSet<>()).contains(p.id));
        JsonArray content = new JsonArray();
        for (JsonElement e : arr(p.raw, "content")) {
            JsonObject b = contentBlock(r, e.getAsJsonObject());
            if (b != null) content.add(b);
        }
        o.add("content", content);
        return data(o);
    }

    private JsonObject contentBlock(Req r, JsonObject b) {
        String type = str(b, "type");
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("name", str(b, "name"));
        switch (type == null ? "" : type) {
            case "paragraph" -> {
                o.addProperty("text", str(b, "text"));
                o.addProperty("with_color", str(b, "with_color"));
            }
            case "gallery" -> {
                JsonArray items = new JsonArray();
                int order = 1;
                for (JsonElement e : arr(b, "items")) {
                    JsonObject g = e.getAsJsonObject();
                    JsonElement img = image(r, str(g, "color"), 1200, 800);
                    JsonObject i = img.isJsonObject() ? img.getAsJsonObject() : new JsonObject();
                    i.addProperty("desc", str(g, "desc"));
                    i.addProperty("order", order++);
                    i.addProperty("type", str(g, "type"));
                    i.addProperty("url", str(g, "url"));
                    JsonObject thumb = new JsonObject();
                    thumb.add("src", img.isJsonObject() ? img.getAsJsonObject().get("src") : JsonNull.INSTANCE);
                    i.add("video_thumbnail", "video".equals(str(g, "type")) ? thumb : JsonNull.INSTANCE);
                    items.add(i);
                }
                o.add("items", items);
            }
            case "link" -> {
                String lt = str(b, "linkable_type"), lid = str(b, "linkable_id");
                Map<String, Item> m = switch (lt == null ? "" : lt) {
                    case "post", "event" -> st.posts;
                    case "quiz" -> st.quizzes;
                    case "survey", "questionnaire" -> st.surveys;
                    case "voucher" -> st.vouchers;
                    case "contest" -> st.contests;
                    default -> Map.of();
                };
                Item target = lid == null ? null : m.get(lid);
                if (target == null || !target.company.equals(r.user.company)) return null;
                o.addProperty("title", str(b, "title") != null ? str(b, "title") : str(target.raw, "title"));
                o.addProperty("linkable_id", lid);
                o.addProperty("linkable_type", lt);
                o.addProperty("extra", str(target.raw, "small_title") != null ? str(target.raw, "small_title") : str(target.raw, "subtitle"));
                o.addProperty("url", str(b, "url"));
                o.add("image", image(r, str(target.raw, "image"), 400, 225));
            }
            case "post_file" -> {
                JsonArray files = new JsonArray();
                for (JsonElement e : arr(b, "files")) {
                    JsonObject f = e.getAsJsonObject(), m = new JsonObject();
                    m.addProperty("id", str(f, "id"));
                    m.addProperty("name", str(f, "name"));
                    m.addProperty("mime_type", str(f, "mime_type"));
                    m.addProperty("url", r.base + "/files/" + str(f, "id") + "/" + str(f, "name"));
                    files.add(m);
                }
                o.add("mediaItems", data(files));
            }
            default -> { return null; }
        }
        return o;
    }

    /** File name of a post_file entry by id (for GET /files/ID/NAME), or null. */
    String fileName(String id) {
        for (Item p : st.posts.values())
            for (JsonElement e : arr(p.raw, "content"))
                for (JsonElement f : arr(e.getAsJsonObject(), "files"))
                    if (id.equals(str(f.getAsJsonObject(), "id"))) return str(f.getAsJsonObject(), "name");
        return null;
    }

    JsonElement toggleLike(Req r) {
        Item p = post(r, r.p(0));
        Set<String> s = st.likes.computeIfAbsent(p.id, k -> new LinkedHashSet<>());
        if (!s.remove(r.user.id)) s.add(r.user.id);
        JsonObject o = new JsonObject();
        o.addProperty("like_count", s.size());
        o.addProperty("liked_by_current_user", s.contains(r.user.id));
        return data(o);
    }

    JsonElement toggleFavourite(Req r) {
        Item p = post(r, r.p(0));
        LinkedHashSet<String> s = st.favourites.computeIfAbsent(r.user.id, k -> new LinkedHashSet<>());
        if (!s.remove(p.id)) s.add(p.id);
        JsonObject o = new JsonObject();
        o.addProperty("favourite", s.contains(p.id));
        return data(o);
    }

    // ---- comments ----

    private JsonObject comment(Req r, Comment cm) {
        JsonObject o = new JsonObject();
        o.addProperty("id", cm.id());
        o.addProperty("created_at", String.valueOf((long) cm.createdAt()));
        o.addProperty("updated_at", cm.updatedAt() == null ? null : String.valueOf(cm.updatedAt().longValue()));
        o.addProperty("body", escapeJava(cm.body()));
        o.addProperty("is_current_user_comment", cm.userId().equals(r.user.id));
        User author = st.users.get(cm.userId());
        o.add("user", author == null ? JsonNull.INSTANCE : profile(r, author, false));
        return o;
    }

    /** Java string escaping, as the app unescapes comment bodies with StringEscapeUtils.unescapeJava. */
    static String escapeJava(String s) {
        StringBuilder sb = new StringBuilder();
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '\\' -> sb.append("\\\\");
                case '"' -> sb.append("\\\"");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '\b' -> sb.append("\\b");
                case '\f' -> sb.append("\\f");
                default -> sb.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
            }
        }
        return sb.toString();
    }

    JsonElement comments(Req r) {
        Item p = post(r, r.p(0));
        List<Comment> l = new ArrayList<>(st.comments.getOrDefault(p.id, List.of()));
        l.sort(Comparator.comparingDouble(Comment::createdAt).reversed());
        return page(r, l.stream().map(cm -> comment(r, cm)).toList());
    }

    private static String commentBody(Req r) {
        required(r, "body");
        String body = r.f("body");
        if (body.length() > 2000) throw invalid("body");
        return body;
    }

    JsonElement createComment(Req r) {
        Item p = post(r, r.p(0));
        String body = commentBody(r);
        double now = System.currentTimeMillis() / 1000.0;
        Comment cm = new Comment(String.valueOf(st.nextCommentId++), p.id, r.user.id, body, now, null);
        st.comments.computeIfAbsent(p.id, k -> new ArrayList<>()).add(cm);
        return data(comment(r, cm));
    }

    private int ownComment(Req r, Item p) {
        List<Comment> l = st.comments.getOrDefault(p.id, List.of());
        for (int i = 0; i < l.size(); i++) {
            if (!l.get(i).id().equals(r.p(1))) continue;
            if (!l.get(i).userId().equals(r.user.id)) throw fail(403, "not_comment_author");
            return i;
        }
        throw fail(404, "comment_not_found");
    }

    JsonElement editComment(Req r) {
        Item p = post(r, r.p(0));
        int i = ownComment(r, p);
        String body = commentBody(r);
        Comment old = st.comments.get(p.id).get(i);
        Comment cm = new Comment(old.id(), p.id, old.userId(), body, old.createdAt(), System.currentTimeMillis() / 1000.0);
        st.comments.get(p.id).set(i, cm);
        return data(comment(r, cm));
    }

    JsonElement deleteComment(Req r) {
        Item p = post(r, r.p(0));
        st.comments.get(p.id).remove(ownComment(r, p));
        return data(null);
    }

    private String store(FilePart f) {
        byte[] b = new byte[8];
        random.nextBytes(b);
        StringBuilder name = new StringBuilder();
        for (byte x : b) name.append(String.format("%02x", x));
        String type = f.contentType() == null ? "application/octet-stream" : f.contentType();
        String fn = f.filename() == null ? "" : f.filename().toLowerCase(Locale.ROOT);
        name.append(fn.endsWith(".png") ? ".png" : fn.contains(".") || type.startsWith("image/") ? ".jpg" : "");
        if (type.equals("image/jpg")) type = "image/jpeg";
        st.uploads.put(name.toString(), new State.Upload(f.bytes(), type));
        return "/uploads/" + name;
    }

    JsonElement suggestTopic(Req r) {
        User u = r.user;
        Company c = st.companyOf(u);
        String title = required(r, "title"), body = required(r, "body");
        String dep = r.f("departmentId"), branch = r.f("branchId");
        if (dep != null && !dep.isBlank() && named(c, "departments", dep.trim()).isJsonNull()) throw invalid("departmentId");
        if (branch != null && !branch.isBlank() && named(c, "branches", branch.trim()).isJsonNull()) throw invalid("branchId");
        FilePart img = r.files.get("image");
        String path = img != null && img.bytes().length > 0 ? store(img) : null;
        String first = r.f("userFirstName") != null ? r.f("userFirstName").trim() : u.firstName;
        String last = r.f("userLastName") != null ? r.f("userLastName").trim() : u.lastName;
        State.Suggestion s = new State.Suggestion(u.id, title, body, first, last, blankToNull(dep), blankToNull(branch), path, now());
        st.suggestions.add(s);
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("body", body);
        o.addProperty("created_at", s.createdAt());
        o.add("department", extra(named(c, "departments", s.departmentId()), null));
        o.add("branch", extra(named(c, "branches", s.branchId()), null));
        JsonObject imgData = null;
        if (path != null) {
            imgData = new JsonObject();
            imgData.addProperty("id", path.substring(path.lastIndexOf('/') + 1));
            imgData.addProperty("name", img.filename());
        }
        o.add("image", extra(imgData == null ? JsonNull.INSTANCE : imgData, path == null ? null : r.base + path));
        JsonObject mu = new JsonObject();
        mu.addProperty("id", u.id);
        mu.addProperty("name", ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim());
        o.add("mobileUser", extra(mu, null));
        return data(o);
    }

    private static String blankToNull(String s) { return s == null || s.isBlank() ? null : s.trim(); }

    private static JsonElement extra(JsonElement e, String src) {
        if (e.isJsonNull()) return JsonNull.INSTANCE;
        JsonObject d = e.getAsJsonObject().deepCopy();
        if (src != null) d.addProperty("src", src);
        return data(d);
    }

    // ---- notifications and push categories ----

    private List<Item> notificationsOf(Company c) {
        List<Item> l = new ArrayList<>();
        for (Item n : st.notifications.values()) if (n.company.equals(c.code) && target(n) != null) l.add(n);
        l.sort(Comparator.comparingLong((Item n) -> n.date).reversed());
        return l;
    }

    private Item target(Item n) {
        String t = str(n.raw, "target");
        Item it = switch (String.valueOf(str(n.raw, "type"))) {
            case "post", "event" -> st.posts.get(t);
            case "quiz" -> st.quizzes.get(t);
            case "survey", "questionnaire" -> st.surveys.get(t);
            case "voucher" -> st.vouchers.get(t);
            case "contest" -> st.contests.get(t);
            default -> null;
        };
        return it != null && it.company.equals(n.company) ? it : null;
    }

    JsonElement notifications(Req r) {
        Set<String> read = st.readNotifications.getOrDefault(r.user.id, Set.of());
        List<JsonObject> out = new ArrayList<>();
        for (Item n : notificationsOf(st.companyOf(r.user))) {
            Item t = target(n);
            JsonObject o = new JsonObject();
            o.addProperty("id", n.id);
            o.addProperty("subtitle", str(n.raw, "subtitle"));
            o.addProperty("title", str(t.raw, "title"));
            o.add("image", image(r, str(t.raw, "image"), 800, 450));
            o.addProperty("date", String.valueOf(n.date));
            o.addProperty("notifiable_id", t.id);
            o.addProperty("notifiable_type", str(n.raw, "type"));
            o.addProperty("is_read", read.contains(n.id));
            out.add(o);
        }
        return page(r, out);
    }

    JsonElement pushCategories(Req r) {
        Company c = st.companyOf(r.user);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(c.raw, "push_categories")) {
            JsonObject pc = e.getAsJsonObject(), o = new JsonObject();
            for (String k : new String[]{"id", "name", "opt_out_tag", "colour"}) o.addProperty(k, str(pc, k));
            o.addProperty("company_id", c.id);
            o.addProperty("order", num(pc, "order", 0));
            o.addProperty("article_count", str(pc, "category") == null ? 0 : postsOf(c, str(pc, "category")).size());
            out.add(o);
        }
        out.sort(Comparator.comparingLong(o -> o.get("order").getAsLong()));
        return data(toArray(out));
    }

    // ---- surveys and quizzes ----

    private List<Item> open(Map<String, Item> m, Company c) {
        long now = now();
        List<Item> l = new ArrayList<>();
        for (Item i : m.values()) if (i.company.equals(c.code) && i.date <= now && i.end >= now) l.add(i);
        l.sort(Comparator.comparingLong((Item i) -> i.date).reversed());
        return l;
    }

    private List<Item> openSurveys(User u) {
        List<Item> l = open(st.surveys, st.companyOf(u));
        l.removeIf(s -> st.surveySubmissions.getOrDefault(s.id, Map.of()).containsKey(u.id));
        return l;
    }

    private JsonObject questionnaire(Req r, Item q) {
        Company c = st.companies.get(q.company);
        boolean quiz = q.kind.equals("quiz");
        JsonObject o = new JsonObject();
        o.addProperty("id", q.id);
        o.addProperty("type", q.kind);
        o.addProperty("title", str(q.raw, "title"));
        o.addProperty("subtitle", str(q.raw, "subtitle"));
        o.addProperty("body", str(q.raw, "body"));
        o.add("image", image(r, str(q.raw, "image"), 800, 450));
        o.addProperty("article_color", moduleColor(c, quiz ? "Quizzes" : "Surveys"));
        o.addProperty("category", quiz ? "Quiz" : "Umfrage");
        o.addProperty("date", String.valueOf(q.date));
        o.addProperty("start_date", String.valueOf(q.date));
        o.addProperty("end_date", String.valueOf(q.end));
        JsonArray qs = new JsonArray();
        for (JsonElement e : arr(q.raw, "questions")) {
            JsonObject src = e.getAsJsonObject(), qo = new JsonObject();
            qo.addProperty("id", str(src, "id"));
            qo.addProperty("body", str(src, "body"));
            qo.addProperty("is_multiple_answers_allowed", Boolean.parseBoolean(str(src, "multiple")));
            qo.addProperty("already_checked", st.quizChecks.contains(r.user.id + "/" + q.id + "/" + str(src, "id")));
            qo.add("image", image(r, str(src, "image"), 800, 450));
            JsonArray as = new JsonArray();
            for (JsonElement ae : arr(src, "answers")) {
                JsonObject a = ae.getAsJsonObject(), ao = new JsonObject();
                ao.addProperty("id", str(a, "id"));
                ao.addProperty("body", str(a, "body"));
                ao.addProperty("is_custom_answer", Boolean.parseBoolean(str(a, "custom")));
                as.add(ao);
            }
            qo.add("answers", as);
            qs.add(qo);
        }
        o.add("questions", qs);
        JsonObject contest = obj(q.raw, "contest");
        if (contest != null) {
            JsonObject co = contest.deepCopy();
            co.addProperty("participation_count", st.quizContestEntries.getOrDefault(q.id, Map.of()).size());
            o.add("contest", data(co));
        } else o.add("contest", JsonNull.INSTANCE);
        return o;
    }

    private Item questionnaireOf(Req r, Map<String, Item> m, String id) {
        Item q = m.get(id);
        if (q == null || !q.company.equals(r.user.company)) throw fail(404, "not_found");
        return q;
    }

    JsonElement surveys(Req r) { return page(r, openSurveys(r.user).stream().map(s -> questionnaire(r, s)).toList()); }

    JsonElement survey(Req r) {
        Item s = questionnaireOf(r, st.surveys, r.p(0));
        markNotificationRead(r);
        return data(questionnaire(r, s));
    }

    JsonElement quizzes(Req r) { return page(r, open(st.quizzes, st.companyOf(r.user)).stream().map(q -> questionnaire(r, q)).toList()); }

    JsonElement quiz(Req r) {
        Item q = questionnaireOf(r, st.quizzes, r.p(0));
        markNotificationRead(r);
        return data(questionnaire(r, q));
    }

    private static JsonObject question(Item q, String qid) {
        for (JsonElement e : arr(q.raw, "questions")) if (qid.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }

    /**
     * The answers sent for one question, answer id → free text (null for a plain pick). Reads the
     * app's {"data":{"questions":{QID:{"answers":{AID:{} or "text"}}}}}; for a single-question check
     * also {"answers":{...}} or {"answers":[AID,...]}, with or without the "data" wrapper.
     */
    private static Map<String, String> answersFor(JsonElement body, String qid, boolean single) {
        Map<String, String> out = new LinkedHashMap<>();
        if (body == null || !body.isJsonObject()) return out;
        JsonObject root = body.getAsJsonObject();
        if (obj(root, "data") != null) root = obj(root, "data");
        JsonElement answers = null;
        JsonObject qs = obj(root, "questions");
        if (qs != null) {
            JsonObject qo = obj(qs, qid);
            if (qo != null) answers = qo.get("answers");
        } else if (single) answers = root.get("answers");
        if (answers != null && answers.isJsonObject())
            for (Map.Entry<String, JsonElement> e : answers.getAsJsonObject().entrySet())
                out.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : null);
        else if (answers != null && answers.isJsonArray())
            for (JsonElement e : answers.getAsJsonArray()) out.put(e.getAsString(), null);
        return out;
    }

    /** Checks a question's answers; returns the picked (non-custom) answer ids. */
    private static Set<String> checkAnswers(JsonObject q, Map<String, String> given) {
        Set<String> picked = new HashSet<>();
        for (Map.Entry<String, String> e : given.entrySet()) {
            JsonObject a = null;
            for (JsonElement ae : arr(q, "answers")) if (e.getKey().equals(str(ae.getAsJsonObject(), "id"))) a = ae.getAsJsonObject();
            if (a == null) throw invalid("answers." + e.getKey());
            if (!Boolean.parseBoolean(str(a, "custom"))) picked.add(e.getKey());
        }
        if (picked.size() > 1 && !Boolean.parseBoolean(str(q, "multiple"))) throw invalid("answers");
        return picked;
    }

    private static Set<String> correct(JsonObject q) {
        Set<String> s = new HashSet<>();
        for (JsonElement ae : arr(q, "answers")) if (Boolean.parseBoolean(str(ae.getAsJsonObject(), "correct"))) s.add(str(ae.getAsJsonObject(), "id"));
        return s;
    }

    JsonElement submitSurvey(Req r) {
        Item s = questionnaireOf(r, st.surveys, r.p(0));
        JsonObject root = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : null;
        JsonObject d = root == null ? null : obj(root, "data") != null ? obj(root, "data") : root;
        if (obj(d, "questions") == null) throw invalid("data.questions");
        for (String qid : obj(d, "questions").keySet()) if (question(s, qid) == null) throw invalid("questions." + qid);
        if (st.surveySubmissions.getOrDefault(s.id, Map.of()).containsKey(r.user.id)) throw fail(422, "already_submitted");
        if (s.end < now()) throw fail(422, "survey_closed");
        Map<String, Map<String, String>> answers = new LinkedHashMap<>();
        for (JsonElement e : arr(s.raw, "questions")) {
            JsonObject q = e.getAsJsonObject();
            Map<String, String> given = answersFor(r.json, str(q, "id"), false);
            checkAnswers(q, given);
            if (!given.isEmpty()) answers.put(str(q, "id"), given);
        }
        st.surveySubmissions.computeIfAbsent(s.id, k -> new LinkedHashMap<>())
                .put(r.user.id, new State.SurveySubmission(s.id, r.user.id, answers, now()));
        return data(null);
    }

    /** Bare {"result","correct_answers"}; records the question as checked for this user. */
    JsonElement checkQuizQuestion(Req r) {
        Item quiz = questionnaireOf(r, st.quizzes, r.p(0));
        JsonObject q = question(quiz, r.p(1));
        if (q == null) throw fail(404, "question_not_found");
        Map<String, String> given = answersFor(r.json, r.p(1), true);
        if (given.isEmpty()) throw invalid("answers");
        Set<String> picked = checkAnswers(q, given), right = correct(q);
        st.quizChecks.add(r.user.id + "/" + quiz.id + "/" + r.p(1));
        JsonObject o = new JsonObject();
        o.addProperty("result", picked.equals(right));
        JsonArray bodies = new JsonArray();
        for (JsonElement ae : arr(q, "answers")) if (right.contains(str(ae.getAsJsonObject(), "id"))) bodies.add(str(ae.getAsJsonObject(), "body"));
        o.add("correct_answers", bodies);
        return o;
    }

    /** Bare {"total_questions","correct_questions","result_percentage"}; stores the attempt. */
    JsonElement submitQuiz(Req r) {
        Item quiz = questionnaireOf(r, st.quizzes, r.p(0));
        if (r.json == null || !r.json.isJsonObject()) throw invalid("data.questions");
        int total = 0, right = 0;
        for (JsonElement e : arr(quiz.raw, "questions")) {
            JsonObject q = e.getAsJsonObject();
            total++;
            Set<String> picked = checkAnswers(q, answersFor(r.json, str(q, "id"), false));
            if (!picked.isEmpty() && picked.equals(correct(q))) right++;
        }
        st.quizAttempts.add(new State.QuizAttempt(quiz.id, r.user.id, total, right, now()));
        JsonObject o = new JsonObject();
        o.addProperty("total_questions", total);
        o.addProperty("correct_questions", right);
        o.addProperty("result_percentage", total == 0 ? 0f : Math.round(10000f * right / total) / 100f);
        return o;
    }

    JsonElement updateContestUser(Req r) {
        Item quiz = questionnaireOf(r, st.quizzes, r.p(0));
        JsonObject contest = obj(quiz.raw, "contest");
        if (contest == null) throw fail(404, "contest_not_found");
        if (contest.has("enabled") && !Boolean.TRUE.equals(bool(str(contest, "enabled")))) throw fail(422, "contest_closed");
        String first = required(r, "first_name"), last = required(r, "last_name"), email = required(r, "email");
        if (!isEmail(email)) throw fail(422, "email");
        if (!Boolean.TRUE.equals(bool(r.f("is_terms_accepted")))) throw invalid("is_terms_accepted");
        st.quizContestEntries.computeIfAbsent(quiz.id, k -> new LinkedHashMap<>())
                .put(r.user.id, new State.ContestEntry(quiz.id, r.user.id, first, last, email, now()));
        return empty();
    }

    // ---- contests and vouchers ----

    private JsonObject offer(Req r, Item it) {
        JsonObject o = new JsonObject();
        o.addProperty("id", it.id);
        for (String k : new String[]{"title", "subtitle", "body"}) o.addProperty(k, str(it.raw, k));
        o.add("image", image(r, str(it.raw, "image"), 800, 450));
        if (it.kind.equals("contest")) {
            o.addProperty("terms_and_privacy", str(it.raw, "terms_and_privacy"));
            o.addProperty("participated", st.contestParticipants.getOrDefault(it.id, new LinkedHashSet<>()).contains(r.user.id));
            o.addProperty("end_date", String.valueOf(it.end));
            o.addProperty("active", contestActive(it));
        } else {
            o.addProperty("valid_to_date", String.valueOf(it.end));
            JsonObject bc = new JsonObject();
            String url = r.base + "/barcodes/" + java.net.URLEncoder.encode(str(it.raw, "code"), java.nio.charset.StandardCharsets.UTF_8) + ".png";
            bc.addProperty("src", url + "?w=600&h=200");
            bc.addProperty("thumbnail", url + "?w=300&h=100");
            o.add("barcodeImage", bc);
            o.addProperty("is_redeemed", st.redeemedVouchers.getOrDefault(it.id, Set.of()).contains(r.user.id));
        }
        return o;
    }

    private static boolean contestActive(Item c) { return !Boolean.FALSE.equals(bool(str(c.raw, "active"))) && c.end >= now(); }

    private Item offerOf(Req r, Map<String, Item> m) {
        Item it = m.get(r.p(0));
        if (it == null || !it.company.equals(r.user.company)) throw fail(404, "not_found");
        return it;
    }

    private List<JsonObject> offers(Req r, Map<String, Item> m, boolean onlyValid) {
        List<JsonObject> l = new ArrayList<>();
        for (Item it : m.values())
            if (it.company.equals(r.user.company) && (!onlyValid || it.end >= now())) l.add(offer(r, it));
        return l;
    }

    JsonElement contests(Req r) { return data(toArray(offers(r, st.contests, false))); }

    JsonElement contest(Req r) {
        Item c = offerOf(r, st.contests);
        markNotificationRead(r);
        return data(offer(r, c));
    }

    JsonElement participate(Req r) {
        Item c = offerOf(r, st.contests);
        if (!contestActive(c)) throw fail(422, "contest_closed");
        st.contestParticipants.computeIfAbsent(c.id, k -> new LinkedHashSet<>()).add(r.user.id);
        return empty();
    }

    JsonElement vouchers(Req r) { return data(toArray(offers(r, st.vouchers, true))); }

    JsonElement voucher(Req r) {
        Item v = offerOf(r, st.vouchers);
        markNotificationRead(r);
        return data(offer(r, v));
    }

    JsonElement redeem(Req r) {
        Item v = offerOf(r, st.vouchers);
        if (v.end < now()) throw fail(422, "voucher_expired");
        if (!st.redeemedVouchers.computeIfAbsent(v.id, k -> new HashSet<>()).add(r.user.id)) throw fail(422, "already_redeemed");
        return empty();
    }

    // ---- meal menu and phonebook ----

    JsonElement mealMenu(Req r) {
        Company c = st.companyOf(r.user);
        LocalDate today = LocalDate.now();
        Map<LocalDate, JsonArray> days = new java.util.TreeMap<>();
        for (JsonElement e : arr(c.raw, "meals")) {
            LocalDate d = today.plusDays(num(e.getAsJsonObject(), "day", 0));
            if (!d.isBefore(today)) days.computeIfAbsent(d, k -> new JsonArray()).addAll(arr(e.getAsJsonObject(), "meals").deepCopy());
        }
        JsonArray menus = new JsonArray();
        days.forEach((d, meals) -> {
            JsonObject m = new JsonObject();
            m.addProperty("date", d.toString());
            m.add("meals", meals);
            menus.add(m);
        });
        JsonObject o = new JsonObject();
        o.addProperty("currency", str(c.raw, "currency"));
        o.add("menus", menus);
        return data(o);
    }

    JsonElement contacts(Req r) {
        Company c = st.companyOf(r.user);
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(obj(c.raw, "phonebook"), "contacts")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.add("image", image(r, str(o, "image"), 256, 256));
            l.add(o);
        }
        l.sort(Comparator.comparing((JsonObject o) -> String.valueOf(str(o, "last_name"))).thenComparing(o -> String.valueOf(str(o, "first_name"))));
        JsonObject paged = page(r, l);
        JsonObject d = new JsonObject();
        d.add("contacts", paged.get("data"));
        paged.add("data", d);
        return paged;
    }

    JsonElement lastImportDate(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("import_date", String.valueOf(st.companyOf(r.user).phonebookImport));
        return data(o);
    }
}
