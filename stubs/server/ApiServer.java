/*
 * Stand-in for the app's HTTP API server (the /v1/ API of campuses, categories, places, votes,
 * accounts, UZoo comments, subjects and feedback), which can't be had here. A small working
 * replacement on the JDK's com.sun.net.httpserver and Gson: it keeps accounts, tokens, comments,
 * votes, avatars, follows and feedback in memory, and seeds campuses, categories, places and
 * subjects from stubs/server/seed.json (read relative to the working directory, the project root).
 * The verification mail's link is GET {base}verify?email=... on this server.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {

    /** Dates on the wire: UTC, the app's DATE_FORMAT. Fixed width, so they compare as text. */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    static final int PER_PAGE = 10;
    static final String PLACE = "App\\Place", COMMENT = "App\\Comment", CAMPUS = "App\\Campus", SUBJECT = "App\\Subject";
    /** Profile keys kept from account create and update bodies (ProfileField's wire names). */
    static final String[] TEXT_KEYS = {"first_name", "family_name", "email", "gender", "student_type", "study_type",
            "course", "will_do_postgrad"};
    static final String[] INT_KEYS = {"start_year", "graduation_year", "institution_id", "campus_id",
            "area_of_study_id", "second_area_of_study_id", "uzoo_campus_id"};
    static final String[] PREFIXES = {"Happy", "Brave", "Sleepy", "Clever", "Swift", "Quiet"};
    static final String[] COLOURS = {"Red", "Blue", "Green", "Orange", "Purple", "Yellow"};
    static final String[] ANIMALS = {"Panda", "Koala", "Owl", "Fox", "Wombat", "Penguin"};

    private final HttpServer http;
    private final ExecutorService executor;
    private final String base;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final List<Route> routes = new ArrayList<>();
    private final byte[] png = placeholderPng(64, 64, 0x8FA9C4);

    // Seed data
    private final Map<Integer, JsonObject> institutions = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> campuses = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> places = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> subjects = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> areas = new LinkedHashMap<>();

    // What the app sends
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Set<String> awaitingVerification = new LinkedHashSet<>();
    private final Map<Integer, Set<Integer>> placeVotes = new HashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> follows = new LinkedHashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> pushTokens = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    // User id 1 is the app's own account (the code hides Delete and names it specially), so new
    // accounts start at 2.
    private int nextUser = 2, nextComment = 1, nextFollow = 1, nextFeedback = 1, nextPushToken = 1, avatarsGiven;

    static final class User {
        int id;
        String password, verifiedAt;
        JsonObject profile = new JsonObject();
        JsonObject avatar;
    }

    static final class Comment {
        int id, userId, parentId, ownerId;
        String ownerType, content, createdAt, deletedAt;
        Set<Integer> voters = new LinkedHashSet<>();
    }

    /** An HTTP error answer. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    interface Handler {
        JsonElement run(Req r) throws Exception;
    }

    static final class Route {
        final Pattern methods, path;
        final Handler handler;

        Route(String methods, String path, Handler handler) {
            this.methods = Pattern.compile(methods);
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    /** One request: path groups, query, JSON or form body, the account its token names. */
    static final class Req {
        String method;
        Matcher m;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        User user;
        int status = 200;

        int id(int group) {
            return Integer.parseInt(m.group(group));
        }

        String q(String key) {
            return query.get(key);
        }

        String s(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String required(String key) {
            String v = s(key);
            if (v == null || v.trim().isEmpty()) {
                throw new Fail(422, "The " + key + " field is required.");
            }
            return v;
        }

        User auth() {
            if (user == null) {
                throw new Fail(401, "Unauthenticated.");
            }
            return user;
        }
    }

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/v1/";
        loadSeed();
        routes();
        executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on 127.0.0.1 at port (0 = a free port). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    /** "http://127.0.0.1:PORT/v1/", the value for the lostoncampus.api property. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Feedback received (general, place and comment reports), oldest first. */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Mails sent (verification links and password reminders), one line each, oldest first. */
    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in serving " + server.baseUrl()
                + " (start the app with -Dlostoncampus.api=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }

    // ---- Seed -------------------------------------------------------------------------------

    private void loadSeed() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs", "server", "seed.json")), StandardCharsets.UTF_8);
        JsonObject seed = local(JsonParser.parseString(text)).getAsJsonObject();
        index(seed, "institutions", institutions);
        index(seed, "campuses", campuses);
        index(seed, "categories", categories);
        index(seed, "places", places);
        index(seed, "subjects", subjects);
        index(seed, "areas_of_study", areas);
        for (JsonObject campus : campuses.values()) {
            campus.add("institution", institutions.get(campus.get("institution_id").getAsInt()));
        }
    }

    private static void index(JsonObject seed, String key, Map<Integer, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            into.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    /** Seed image paths ("images/...") become URLs on this server. */
    private JsonElement local(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), local(en.getValue())));
            return o;
        } else if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(local(x)));
            return a;
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("images/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/v1/")) {
                throw new Fail(404, "Not found.");
            }
            path = path.substring(4).replaceAll("/+$", "");
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.startsWith("images/")) {
                type = "image/png";
                out = png;
            } else {
                Req r = request(ex, in);
                JsonElement answer = dispatch(r, path);
                status = r.status;
                out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            out = error(f.getMessage(), status);
        } catch (Exception e) {
            status = 500;
            out = error(String.valueOf(e), status);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private byte[] error(String message, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("status_code", status);
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private Req request(HttpExchange ex, byte[] in) {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.query = form(ex.getRequestURI().getRawQuery());
        String text = new String(in, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            r.body = JsonParser.parseString(text).getAsJsonObject();
        } else if (!text.isEmpty()) {
            form(text).forEach(r.body::addProperty);
        }
        // Some clients send the token in the JSON body as well as in the header.
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            auth = r.s("Authorization");
        }
        if (auth != null && auth.startsWith("Token ")) {
            synchronized (this) {
                r.user = tokens.get(auth.substring(6).trim());
            }
        }
        return r;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private JsonElement dispatch(Req r, String path) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (m.matches()) {
                pathKnown = true;
                if (route.methods.matcher(r.method).matches()) {
                    r.m = m;
                    synchronized (this) {
                        return route.handler.run(r);
                    }
                }
            }
        }
        throw pathKnown ? new Fail(405, "Method not allowed.") : new Fail(404, "Not found.");
    }

    private void on(String methods, String path, Handler handler) {
        routes.add(new Route(methods, path, handler));
    }

    private static JsonObject data(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("data", value == null ? JsonNull.INSTANCE : value);
        return o;
    }

    private static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static String now() {
        return DATE.format(Instant.now());
    }

    // ---- Routes -----------------------------------------------------------------------------

    private void routes() {
        // Map data
        on("GET", "campuses", r -> data(array(since(campuses.values(), r.q("updated_since_utc")))));
        on("GET", "categories", r -> data(array(since(categories.values(), r.q("updated_since_utc")))));
        on("GET", "campuses/(\\d+)/places", r -> {
            int campus = campus(r.id(1)).get("id").getAsInt();
            return data(array(since(places.values(), r.q("updated_since_utc")).stream()
                    .filter(p -> p.get("campus_id").getAsInt() == campus).collect(Collectors.toList())));
        });
        on("GET", "campuses/(\\d+)/votes", r -> {
            int campus = campus(r.id(1)).get("id").getAsInt();
            List<JsonObject> counts = new ArrayList<>();
            for (JsonObject p : places.values()) {
                if (p.get("campus_id").getAsInt() == campus) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", p.get("id").getAsInt());
                    o.addProperty("votes", votes(p.get("id").getAsInt()).size());
                    counts.add(o);
                }
            }
            return data(array(counts));
        });
        on("GET|POST|DELETE", "campuses/(\\d+)/places/(\\d+)/votes", this::placeVote);
        on("GET", "users/me/votes", r -> {
            User u = r.auth();
            List<JsonObject> list = new ArrayList<>();
            placeVotes.forEach((place, voters) -> {
                if (voters.contains(u.id)) {
                    list.add(vote(place, PLACE, u));
                }
            });
            comments.values().stream().filter(c -> c.deletedAt == null && c.voters.contains(u.id))
                    .forEach(c -> list.add(vote(c.id, COMMENT, u)));
            return data(array(list));
        });

        // Accounts
        on("POST", "users", r -> {
            String email = r.required("email");
            String password = r.required("password");
            // An account not yet verified may sign up again with its password (the app's unverified
            // log-in flow does): it gets its token and a new verification mail.
            User u = byEmail(email);
            if (u != null && (u.verifiedAt != null || !password.equals(u.password))) {
                throw new Fail(422, "The email has already been taken.");
            }
            if (u == null) {
                u = newUser(r);
                u.password = password;
            }
            sendVerification(u);
            r.status = 201;
            return data(withToken(u));
        });
        on("POST", "access_token", r -> {
            User u = byEmail(r.required("email"));
            String password = r.required("password");
            if (u == null || u.password == null || !u.password.equals(password)) {
                throw new Fail(401, "These credentials do not match our records.");
            }
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token(u));
            o.addProperty("token_type", "Token");
            o.addProperty("user_id", u.id);
            return data(o);
        });
        // Sign-in through another provider: its token is taken as given; the account is found by
        // email or created, and gets a token of this server.
        on("POST", "oauth", r -> {
            r.required("access_token");
            String email = r.s("email");
            User u = email == null ? null : byEmail(email);
            if (u == null) {
                u = newUser(r);
                if (email != null) {
                    sendVerification(u);
                }
                r.status = 201;
            }
            return data(withToken(u));
        });
        on("GET", "users/me", r -> data(user(r.auth())));
        on("PUT|PATCH", "users/me", r -> {
            User u = r.auth();
            keepProfile(u, r);
            return data(user(u));
        });
        on("POST", "verifications", r -> {
            User u = byEmail(r.required("email"));
            if (u == null) {
                throw new Fail(422, "The selected email is invalid.");
            }
            if (u.verifiedAt == null) {
                sendVerification(u);
            }
            return data(user(u));
        });
        // The link of the verification mail.
        on("GET", "verify", r -> {
            String email = r.q("email") == null ? "" : r.q("email").toLowerCase(Locale.ROOT);
            User u = byEmail(email);
            if (u == null || !awaitingVerification.remove(email)) {
                throw new Fail(404, "No verification is waiting for that email.");
            }
            u.verifiedAt = now();
            return data(user(u));
        });
        on("POST", "reminders", r -> {
            User u = byEmail(r.required("email"));
            if (u == null) {
                throw new Fail(422, "The selected email is invalid.");
            }
            // As with verification, the reminder is only recorded in mails, and nothing is
            // delivered.
            mails.add("To " + email(u) + ": password reminder");
            JsonObject o = new JsonObject();
            o.addProperty("email", email(u));
            return data(o);
        });
        on("POST", "push_tokens", r -> {
            User u = r.auth();
            String token = r.required("push_token");
            pushTokens.removeIf(t -> t.get("push_token").getAsString().equals(token));
            JsonObject o = new JsonObject();
            o.addProperty("id", nextPushToken++);
            o.addProperty("user_id", u.id);
            o.addProperty("application_id", r.s("application_id"));
            o.addProperty("push_token", token);
            pushTokens.add(o);
            r.status = 201;
            return data(o);
        });

        // UZoo campus wall and subject chats
        on("GET", "campuses/(\\d+)/comments", r -> page(CAMPUS, campus(r.id(1)).get("id").getAsInt(), r, "campuses/"));
        on("POST", "campuses/(\\d+)/comments", r -> post(r, CAMPUS, campus(r.id(1)).get("id").getAsInt(), 0));
        on("GET", "campuses/(\\d+)/comments/count", r -> count(CAMPUS, campus(r.id(1)).get("id").getAsInt(), r));
        on("GET", "subjects/(\\d+)/comments", r -> page(SUBJECT, subject(r.id(1)).get("id").getAsInt(), r, "subjects/"));
        on("POST", "subjects/(\\d+)/comments", r -> post(r, SUBJECT, subject(r.id(1)).get("id").getAsInt(), 0));
        on("GET", "subjects/(\\d+)/comments/count", r -> count(SUBJECT, subject(r.id(1)).get("id").getAsInt(), r));
        on("GET", "comments/(\\d+)", r -> data(comment(comment(r.id(1)))));
        on("DELETE", "comments/(\\d+)", r -> {
            User u = r.auth();
            Comment c = comment(r.id(1));
            if (c.userId != u.id) {
                throw new Fail(403, "Only the author can delete a comment.");
            }
            deleteWithReplies(c, now());
            return data(comment(c));
        });
        on("POST", "comments/(\\d+)/children", r -> {
            Comment parent = comment(r.id(1));
            return post(r, parent.ownerType, parent.ownerId, parent.id);
        });
        on("POST|DELETE", "comments/(\\d+)/votes", r -> {
            User u = r.auth();
            Comment c = comment(r.id(1));
            if (r.method.equals("POST")) {
                c.voters.add(u.id);
            } else {
                c.voters.remove(u.id);
            }
            JsonObject o = new JsonObject();
            o.addProperty("comment_id", c.id);
            o.addProperty("votes", c.voters.size());
            return data(o);
        });
        on("POST", "comments/(\\d+)/feedback", r -> feedback(r, "comment_id", comment(r.id(1)).id));
        on("GET", "subjects", r -> {
            String query = r.q("query") == null ? "" : r.q("query").trim().toLowerCase(Locale.ROOT);
            String institution = r.q("institution_id");
            return data(array(subjects.values().stream()
                    .filter(s -> institution == null || s.get("institution_id").getAsString().equals(institution))
                    .filter(s -> s.get("code").getAsString().toLowerCase(Locale.ROOT).contains(query)
                            || s.get("name").getAsString().toLowerCase(Locale.ROOT).contains(query))
                    .collect(Collectors.toList())));
        });
        on("GET", "user-subjects", r -> {
            User u = r.auth();
            return data(array(follows.values().stream().filter(f -> f.get("user_id").getAsInt() == u.id)
                    .collect(Collectors.toList())));
        });
        on("POST", "user-subjects", r -> {
            User u = r.auth();
            JsonObject subject = subject(Integer.parseInt(r.required("subject_id")));
            for (JsonObject f : follows.values()) {
                if (f.get("user_id").getAsInt() == u.id && f.get("subject_id").equals(subject.get("id"))) {
                    return data(f);
                }
            }
            JsonObject f = new JsonObject();
            f.addProperty("id", nextFollow++);
            f.addProperty("user_id", u.id);
            f.add("subject_id", subject.get("id"));
            f.add("subject", subject);
            follows.put(f.get("id").getAsInt(), f);
            r.status = 201;
            return data(f);
        });
        on("DELETE", "user-subjects/(\\d+)", r -> {
            User u = r.auth();
            JsonObject f = follows.get(r.id(1));
            if (f == null || f.get("user_id").getAsInt() != u.id) {
                throw new Fail(404, "Not following that subject.");
            }
            return data(follows.remove(r.id(1)));
        });

        // Feedback
        on("POST", "feedback", r -> feedback(r, null, 0));
        on("POST", "campuses/(\\d+)/places/(\\d+)/feedback", r -> {
            place(r.id(1), r.id(2));
            r.body.addProperty("campus_id", r.id(1));
            return feedback(r, "place_id", r.id(2));
        });
    }

    // ---- Places and votes -------------------------------------------------------------------

    private static List<JsonObject> since(Iterable<JsonObject> items, String since) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : items) {
            if (since == null || since.isEmpty() || o.get("updated_at").getAsString().compareTo(since) > 0) {
                list.add(o);
            }
        }
        return list;
    }

    private JsonObject campus(int id) {
        JsonObject c = campuses.get(id);
        if (c == null) {
            throw new Fail(404, "No campus " + id + ".");
        }
        return c;
    }

    private JsonObject place(int campus, int id) {
        JsonObject p = places.get(id);
        if (p == null || p.get("campus_id").getAsInt() != campus(campus).get("id").getAsInt()) {
            throw new Fail(404, "No place " + id + " on campus " + campus + ".");
        }
        return p;
    }

    private Set<Integer> votes(int place) {
        return placeVotes.computeIfAbsent(place, k -> new LinkedHashSet<>());
    }

    /** GET gives the count; POST loves the place, DELETE takes the love back. */
    private JsonElement placeVote(Req r) {
        int place = place(r.id(1), r.id(2)).get("id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("place_id", place);
        if (!r.method.equals("GET")) {
            User u = r.auth();
            if (r.method.equals("POST")) {
                votes(place).add(u.id);
            } else {
                votes(place).remove(u.id);
            }
            o = vote(place, PLACE, u);
        }
        o.addProperty("votes", votes(place).size());
        return data(o);
    }

    private static JsonObject vote(int id, String type, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("votable_id", id);
        o.addProperty("votable_type", type);
        if (type.equals(PLACE)) {
            o.addProperty("place_id", id);
        }
        o.addProperty("user_id", u.id);
        return o;
    }

    // ---- Accounts ---------------------------------------------------------------------------

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (email != null && email.equalsIgnoreCase(email(u))) {
                return u;
            }
        }
        return null;
    }

    private static String email(User u) {
        JsonElement e = u.profile.get("email");
        return e == null ? null : e.getAsString();
    }

    private User newUser(Req r) {
        User u = new User();
        u.id = nextUser++;
        keepProfile(u, r);
        users.put(u.id, u);
        return u;
    }

    private static void keepProfile(User u, Req r) {
        for (String k : TEXT_KEYS) {
            if (r.s(k) != null) {
                u.profile.addProperty(k, r.s(k));
            }
        }
        for (String k : INT_KEYS) {
            try {
                if (r.s(k) != null) {
                    u.profile.addProperty(k, Integer.parseInt(r.s(k).trim()));
                }
            } catch (NumberFormatException e) {
                throw new Fail(422, "The " + k + " must be an integer.");
            }
        }
        if (r.s("push_notifications_enabled") != null) {
            u.profile.addProperty("push_notifications_enabled", Boolean.parseBoolean(r.s("push_notifications_enabled")));
        }
    }

    private String token(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    /**
     * Nothing is sent: the line is only appended to mails for a caller of mails() to read, and
     * verifying means calling verify on this server. The app's server delivers the mail to the
     * address.
     */
    private void sendVerification(User u) {
        String email = email(u).toLowerCase(Locale.ROOT);
        awaitingVerification.add(email);
        mails.add("To " + email(u) + ": verify your account at " + base + "verify?email=" + URLEncoder.encode(email, StandardCharsets.UTF_8));
    }

    /** The account with a new token, as account creation answers: data.access_token.access_token. */
    private JsonObject withToken(User u) {
        JsonObject o = user(u);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", token(u));
        token.addProperty("token_type", "Token");
        o.add("access_token", token);
        return o;
    }

    private JsonObject user(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        for (String k : TEXT_KEYS) {
            o.add(k, u.profile.has(k) ? u.profile.get(k) : JsonNull.INSTANCE);
        }
        for (String k : new String[]{"start_year", "graduation_year", "uzoo_campus_id", "push_notifications_enabled"}) {
            if (u.profile.has(k)) {
                o.add(k, u.profile.get(k));
            }
        }
        o.addProperty("verified_at", u.verifiedAt);
        JsonObject institution = seeded(institutions, u, "institution_id");
        if (institution != null) {
            // The account store reads institution.institution_id, the account model institution.id.
            institution = institution.deepCopy();
            institution.add("institution_id", institution.get("id"));
        }
        o.add("institution", institution);
        o.add("campus", seeded(campuses, u, "campus_id"));
        o.add("area_of_study", seeded(areas, u, "area_of_study_id"));
        o.add("second_area_of_study", seeded(areas, u, "second_area_of_study_id"));
        o.add("avatar", u.avatar);
        return o;
    }

    private static JsonObject seeded(Map<Integer, JsonObject> from, User u, String key) {
        return u.profile.has(key) ? from.get(u.profile.get(key).getAsInt()) : null;
    }

    /** A user gets an avatar with their first post, and keeps it. */
    private JsonObject avatar(User u, int campusId) {
        if (u.avatar == null) {
            int n = avatarsGiven++;
            String animal = ANIMALS[n % ANIMALS.length];
            String colour = COLOURS[(n / ANIMALS.length) % COLOURS.length];
            String file = base + "images/avatar-" + colour.toLowerCase(Locale.ROOT) + "-" + animal.toLowerCase(Locale.ROOT);
            u.avatar = new JsonObject();
            u.avatar.addProperty("id", n + 1);
            u.avatar.addProperty("name", colour + " " + animal);
            u.avatar.addProperty("prefix", PREFIXES[(n / (ANIMALS.length * COLOURS.length)) % PREFIXES.length]);
            u.avatar.addProperty("colour", colour);
            u.avatar.addProperty("animal", animal);
            u.avatar.addProperty("small", file + "-small.png");
            u.avatar.addProperty("medium", file + "-medium.png");
            u.avatar.addProperty("large", file + "-large.png");
            u.avatar.addProperty("campus_id", campusId);
        }
        return u.avatar;
    }

    // ---- Comments ---------------------------------------------------------------------------

    private JsonObject subject(int id) {
        JsonObject s = subjects.get(id);
        if (s == null) {
            throw new Fail(404, "No subject " + id + ".");
        }
        return s;
    }

    private Comment comment(int id) {
        Comment c = comments.get(id);
        if (c == null || c.deletedAt != null) {
            throw new Fail(404, "No comment " + id + ".");
        }
        return c;
    }

    private static int campusOf(User u) {
        return u.profile.has("campus_id") ? u.profile.get("campus_id").getAsInt() : 0;
    }

    private JsonElement post(Req r, String ownerType, int ownerId, int parentId) {
        User u = r.auth();
        Comment c = new Comment();
        c.content = r.required("content");
        c.id = nextComment++;
        c.userId = u.id;
        c.ownerType = ownerType;
        c.ownerId = ownerId;
        c.parentId = parentId;
        c.createdAt = now();
        avatar(u, ownerType.equals(CAMPUS) ? ownerId : campusOf(u));
        comments.put(c.id, c);
        r.status = 201;
        return data(comment(c));
    }

    /** A comment with its live replies, newest first. */
    private JsonObject comment(Comment c) {
        User u = users.get(c.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("content", c.content);
        o.addProperty("votes_count", c.voters.size());
        o.addProperty("created_at", c.createdAt);
        o.addProperty("updated_at", c.createdAt);
        o.addProperty("deleted_at", c.deletedAt);
        o.addProperty("commentable_id", c.parentId != 0 ? c.parentId : c.ownerId);
        o.addProperty("commentable_type", c.parentId != 0 ? COMMENT : c.ownerType);
        JsonObject user = new JsonObject();
        user.addProperty("id", u.id);
        user.add("first_name", u.profile.has("first_name") ? u.profile.get("first_name") : JsonNull.INSTANCE);
        user.addProperty("campus_id", campusOf(u));
        o.add("user", user);
        o.add("avatar", u.avatar);
        o.add("children", array(live(x -> x.parentId == c.id).stream().map(this::comment).collect(Collectors.toList())));
        return o;
    }

    private void deleteWithReplies(Comment c, String when) {
        live(x -> x.parentId == c.id).forEach(reply -> deleteWithReplies(reply, when));
        c.deletedAt = when;
    }

    private List<Comment> live(java.util.function.Predicate<Comment> which) {
        return comments.values().stream().filter(c -> c.deletedAt == null && which.test(c))
                .sorted(Comparator.comparingInt((Comment c) -> c.id).reversed()).collect(Collectors.toList());
    }

    /** A page of top-level comments, newest first, with meta.pagination and links.next. */
    private JsonElement page(String ownerType, int ownerId, Req r, String path) {
        List<Comment> roots = live(c -> c.parentId == 0 && c.ownerType.equals(ownerType) && c.ownerId == ownerId);
        int page;
        try {
            page = Math.max(1, r.q("page") == null ? 1 : Integer.parseInt(r.q("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int pages = (roots.size() + PER_PAGE - 1) / PER_PAGE;
        List<Comment> shown = roots.subList(Math.min(roots.size(), (page - 1) * PER_PAGE), Math.min(roots.size(), page * PER_PAGE));
        JsonObject links = new JsonObject();
        String self = base + path + ownerId + "/comments?page=";
        if (page < pages) {
            links.addProperty("next", self + (page + 1));
        }
        if (page > 1) {
            links.addProperty("previous", self + (page - 1));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", roots.size());
        pagination.addProperty("count", shown.size());
        pagination.addProperty("per_page", PER_PAGE);
        pagination.addProperty("current_page", page);
        pagination.addProperty("total_pages", pages);
        pagination.add("links", links);
        JsonObject counts = new JsonObject();
        counts.addProperty("total_comments", live(c -> c.ownerType.equals(ownerType) && c.ownerId == ownerId).size());
        JsonObject meta = new JsonObject();
        meta.add("pagination", pagination);
        meta.add("counts", counts);
        JsonObject o = data(array(shown.stream().map(this::comment).collect(Collectors.toList())));
        o.add("meta", meta);
        return o;
    }

    /** Comments and replies created after created_since_utc. */
    private JsonElement count(String ownerType, int ownerId, Req r) {
        String since = r.q("created_since_utc") == null ? "" : r.q("created_since_utc");
        JsonObject o = new JsonObject();
        o.addProperty("count", live(c -> c.ownerType.equals(ownerType) && c.ownerId == ownerId
                && c.createdAt.compareTo(since) > 0).size());
        return data(o);
    }

    // ---- Feedback ---------------------------------------------------------------------------

    private JsonElement feedback(Req r, String about, int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", nextFeedback++);
        o.addProperty("message", r.required("message"));
        o.addProperty("source", r.s("source"));
        o.add("user_id", r.user == null ? JsonNull.INSTANCE : new JsonPrimitive(r.user.id));
        if (r.body.has("campus_id")) {
            o.add("campus_id", r.body.get("campus_id"));
        }
        if (about != null) {
            o.addProperty(about, id);
        }
        o.addProperty("created_at", now());
        feedback.add(o);
        r.status = 201;
        return data(o);
    }

    // ---- Placeholder image ------------------------------------------------------------------

    /** A solid-colour RGB PNG, served for every photo, icon and avatar URL. */
    static byte[] placeholderPng(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                z.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(name);
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
