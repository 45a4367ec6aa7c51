// A small working replacement of the app's backend server, written from the app's calls, for
// running and testing on this machine. This file: the start data (read from data.json) and the
// server's state in memory (tokens, devices, sessions, likes, comments, submissions, ...), with a
// few plain getters that tests use to check server-side effects.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class State {

    // ---- records handed out to tests (snapshots; the server replaces them on change) ----
    public record Token(String token, String userId, long issuedAt, long expiresAt, boolean revoked, String fingerprint) {}
    record Device(String identifier, String userId, String name, String osName, String osVersion,
                  String appVersion, String languageCode, String playerId, long updatedAt) {}
    public record Session(String id, String userId, long durationSeconds, long firstSeen, long lastSeen, int uploads) {}
    public record Comment(String id, String articleId, String userId, String body, double createdAt, Double updatedAt) {}
    public record Suggestion(String userId, String title, String body, String firstName, String lastName,
                             String departmentId, String branchId, String imageUrlPath, long createdAt) {}
    public record SurveySubmission(String surveyId, String userId, Map<String, Map<String, String>> answers, long submittedAt) {}
    public record QuizAttempt(String quizId, String userId, int totalQuestions, int correctQuestions, long at) {}
    public record ContestEntry(String quizId, String userId, String firstName, String lastName, String email, long at) {}
    record Upload(byte[] bytes, String contentType) {}

    /** A user; mutable profile fields. image is "#rrggbb" (generated placeholder) or "/uploads/NAME". */
    static final class User {
        String id, company, loginCode, ssoCode, firstName, lastName, displayName, email, emailVerifiedAt,
                department, branch, phone, dateOfBirth, dateOfStartWork, image, acceptedPolicyId;
        Integer location;
        boolean deleted;
    }

    /** A company from the data file. */
    static final class Company {
        JsonObject raw;
        String code, id, name, color;
        long phonebookImport;
    }

    /** Any content item of the data file (post, survey, quiz, voucher, contest, notification). */
    static final class Item {
        JsonObject raw;
        String id, company, kind;
        long date;      // published / start date, unix seconds
        Long eventAt;   // posts that are events: event date, unix seconds
        long end;       // surveys, quizzes, vouchers, contests: end / valid-to date
    }

    final Map<String, Company> companies = new LinkedHashMap<>(); // by code (upper case)
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Item> posts = new LinkedHashMap<>(), surveys = new LinkedHashMap<>(), quizzes = new LinkedHashMap<>(),
            vouchers = new LinkedHashMap<>(), contests = new LinkedHashMap<>(), notifications = new LinkedHashMap<>();

    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, Set<String>> likes = new HashMap<>();            // post id -> user ids
    final Map<String, LinkedHashSet<String>> favourites = new HashMap<>(); // user id -> post ids (in bookmark order)
    final Map<String, Integer> views = new HashMap<>();                // post id -> view count
    final Map<String, Set<String>> readNotifications = new HashMap<>(); // user id -> notification ids
    final Map<String, List<Comment>> comments = new HashMap<>();       // post id -> comments, oldest first
    final List<Suggestion> suggestions = new ArrayList<>();
    final Map<String, Map<String, SurveySubmission>> surveySubmissions = new HashMap<>(); // survey -> user -> submission
    final Set<String> quizChecks = new HashSet<>();                    // "user/quiz/question"
    final List<QuizAttempt> quizAttempts = new ArrayList<>();
    final Map<String, Map<String, ContestEntry>> quizContestEntries = new HashMap<>(); // quiz -> user -> entry
    final Map<String, LinkedHashSet<String>> contestParticipants = new HashMap<>();     // contest -> users
    final Map<String, Set<String>> redeemedVouchers = new HashMap<>();                 // voucher -> users
    final Map<String, Upload> uploads = new HashMap<>();
    String supportContact, terms;
    long tokenTtlSeconds = 30L * 24 * 3600;
    int nextCommentId = 1;
    /** Set by a test: the next profile update answers 500 (the app's error path). */
    public volatile boolean failNextProfileUpdate;
    /** Set by a test to a path (/device/api/v1/profile): its next request answers 502 with an HTML page, not the envelope. */
    public volatile String failNextPlainly;

    // ---- loading ----

    static State load(String json) {
        State s = new State();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        s.supportContact = str(root, "support_contact");
        s.terms = str(root, "terms");
        for (JsonElement ce : root.getAsJsonArray("companies")) {
            JsonObject c = ce.getAsJsonObject();
            Company co = new Company();
            co.raw = c;
            co.code = str(c, "code").toUpperCase();
            co.id = str(c, "id");
            co.name = str(c, "name");
            co.color = str(c, "color");
            JsonObject pb = obj(c, "phonebook");
            co.phonebookImport = pb == null ? 0 : at(-num(pb, "import_days_ago", 0), "06:00");
            if (co.code.length() > 4 || s.companies.put(co.code, co) != null) throw new IllegalStateException("bad company code " + co.code);
            add(s.posts, c, "articles", co.code, "post");
            add(s.surveys, c, "surveys", co.code, "survey");
            add(s.quizzes, c, "quizzes", co.code, "quiz");
            add(s.vouchers, c, "vouchers", co.code, "voucher");
            add(s.contests, c, "contests", co.code, "contest");
            add(s.notifications, c, "notifications", co.code, "notification");
        }
        Set<String> codes = new HashSet<>();
        for (JsonElement ue : root.getAsJsonArray("users")) {
            JsonObject o = ue.getAsJsonObject();
            User u = new User();
            u.id = str(o, "id");
            u.company = str(o, "company").toUpperCase();
            u.loginCode = str(o, "login_code");
            u.ssoCode = str(o, "sso_code");
            if (!s.companies.containsKey(u.company) || !codes.add(u.loginCode) || s.users.containsKey(u.id))
                throw new IllegalStateException("bad user " + u.id);
            u.firstName = str(o, "first_name");
            u.lastName = str(o, "last_name");
            u.displayName = str(o, "name");
            u.email = str(o, "email");
            u.emailVerifiedAt = str(o, "email_verified_at");
            u.department = str(o, "department");
            u.branch = str(o, "branch");
            u.location = o.has("location") ? o.get("location").getAsInt() : null;
            u.phone = str(o, "phone_number");
            u.dateOfBirth = str(o, "date_of_birth");
            u.dateOfStartWork = str(o, "date_of_start_work");
            u.image = str(o, "image");
            u.acceptedPolicyId = str(o, "privacy_policy_id");
            s.users.put(u.id, u);
        }
        // seeded likes and comments of the posts
        for (Item p : s.posts.values()) {
            for (JsonElement l : arr(p.raw, "liked_by")) s.likes.computeIfAbsent(p.id, k -> new LinkedHashSet<>()).add(l.getAsString());
            for (JsonElement ce : arr(p.raw, "comments")) {
                JsonObject c = ce.getAsJsonObject();
                double created = now() - num(c, "minutes_ago", 0) * 60;
                s.comments.computeIfAbsent(p.id, k -> new ArrayList<>())
                        .add(new Comment(String.valueOf(s.nextCommentId++), p.id, str(c, "user"), str(c, "body"), created, null));
            }
        }
        return s;
    }

    private static void add(Map<String, Item> into, JsonObject company, String key, String code, String kind) {
        for (JsonElement e : arr(company, key)) {
            JsonObject o = e.getAsJsonObject();
            Item it = new Item();
            it.raw = o;
            it.id = str(o, "id");
            it.company = code;
            it.kind = kind;
            it.date = o.has("days") ? at(num(o, "days", 0), str(o, "time")) : at(-num(o, "days_ago", 0), str(o, "time"));
            JsonObject ev = obj(o, "event");
            if (ev != null) it.eventAt = at(num(ev, "day", 0), str(ev, "time"));
            long endDays = o.has("end_days") ? num(o, "end_days", 0) : num(o, "valid_days", 3650);
            it.end = at(endDays, "23:59");
            if (it.id == null || into.put(it.id, it) != null) throw new IllegalStateException("bad " + kind + " id " + it.id);
            if (kind.equals("post") && List.of("articles", "events", "favourites").contains(it.id))
                throw new IllegalStateException("post id collides with a route: " + it.id);
        }
    }

    // ---- small helpers ----

    static long now() { return System.currentTimeMillis() / 1000; }

    /** Unix seconds of today + days at the given local time (HH:mm, default 00:00). */
    static long at(long days, String time) {
        LocalTime t = time == null ? LocalTime.MIDNIGHT : LocalTime.parse(time);
        return LocalDate.now().plusDays(days).atTime(t).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    static long startOfToday() { return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond(); }

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return null;
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String k, long dflt) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? dflt : o.get(k).getAsLong();
    }

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    Company companyOf(User u) { return companies.get(u.company); }

    Company companyById(String id) {
        for (Company c : companies.values()) if (c.id.equalsIgnoreCase(id) || c.code.equalsIgnoreCase(id)) return c;
        return null;
    }

    // ---- getters for tests ----

    public synchronized List<Session> sessions() { return new ArrayList<>(sessions.values()); }
    public synchronized List<Token> tokens() { return new ArrayList<>(tokens.values()); }
    public synchronized List<Comment> comments(String postId) { return new ArrayList<>(comments.getOrDefault(postId, List.of())); }
    public synchronized List<Suggestion> suggestions() { return new ArrayList<>(suggestions); }
    public synchronized List<SurveySubmission> surveySubmissions(String surveyId) {
        return new ArrayList<>(surveySubmissions.getOrDefault(surveyId, Map.of()).values());
    }
    public synchronized List<QuizAttempt> quizAttempts() { return new ArrayList<>(quizAttempts); }
    public synchronized List<ContestEntry> quizContestEntries(String quizId) {
        return new ArrayList<>(quizContestEntries.getOrDefault(quizId, Map.of()).values());
    }
    public synchronized Set<String> contestParticipants(String contestId) {
        return new LinkedHashSet<>(contestParticipants.getOrDefault(contestId, new LinkedHashSet<>()));
    }
    public synchronized int views(String postId) { return views.getOrDefault(postId, 0); }

    /** Makes a token expire now (for trying session expiry); false if unknown. */
    public synchronized boolean expireToken(String token) {
        Token t = tokens.get(token);
        if (t == null) return false;
        tokens.put(token, new Token(t.token(), t.userId(), t.issuedAt(), now() - 1, t.revoked(), t.fingerprint()));
        return true;
    }

    /** A new import of the company's phonebook: its import date becomes now (for trying the app's phonebook cache). */
    public synchronized void importPhonebook(String companyCode) { companies.get(companyCode).phonebookImport = now(); }
}
