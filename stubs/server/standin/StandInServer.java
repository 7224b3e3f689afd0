/*
 * Stand-in for the platform's main API and evaluation API servers (and the SMS gateway and app
 * download host and picture host), for tests and local runs; not the real server.
 *
 * One HTTP server on 127.0.0.1 answers both APIs (their paths do not overlap). Its state is the
 * JSON of seed.json, loaded fresh on every start and changed by the handlers; tests may read and
 * change it through the public db field. App endpoints answer HTTP 200 with the envelope
 * {"success": bool, "message": string, "result": value}; those that need a login answer 401 without
 * a known "Authorization: bearer <token>". SMS codes are printed to stdout instead of being sent.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String[] TOPIC_FIELDS = {"id", "name", "creatorName", "type", "levelStr", "schoolId",
            "subjectType", "descriptionPicturePath"};
    private static final String[] USER_FIELDS = {"userName", "userType", "evaUserId", "schoolName", "gradeName",
            "classroomName", "validPhone"};
    /** Paths that need a known bearer token (besides /topic-teams/{code}). */
    private static final Set<String> LOGIN_PATHS = Set.of("/user-info", "/topics-app", "/topics-studied-app",
            "/home-topics-app", "/home/all-course-topic", "/forum/topics", "/user-photo",
            "/user/password/encrypt/update");

    /** The live state: the parsed seed, changed by the handlers. */
    public final JsonObject db;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, String> tokens = new HashMap<>();   // token -> userName
    private final Map<String, String> smsCodes = new HashMap<>(); // phone + "/" + codeType -> code
    private final SecureRandom random = new SecureRandom();

    /** An answer other than 200 with an empty body: 401 for a missing login, 404 for an unknown path. */
    private static final class HttpStatus extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpStatus(int code) {
            super("HTTP " + code, null, false, false);
            this.code = code;
        }
    }

    private StandInServer(JsonObject db, int port) throws IOException {
        this.db = db;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1:port (0 picks a free port) with a fresh copy of the seed, and starts. */
    public static StandInServer start(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/seed.json")) {
            if (in == null) {
                throw new IOException("/standin/seed.json is not on the class path");
            }
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        StandInServer server = new StandInServer(seed, port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last code sent to that phone for that codeType and not used up yet, or null. */
    public synchronized String smsCode(String phone, int codeType) {
        return smsCodes.get(phone + "/" + codeType);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI());
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            JsonObject body = parseBody(ex.getRequestBody().readAllBytes());
            if (method.equals("GET") && path.startsWith("/download/")) {
                byte[] bytes = download(path.substring("/download/".length()));
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                send(ex, 200, bytes);
                return;
            }
            if (method.equals("GET") && path.contains("/files/")) {
                byte[] bytes = picture(path.substring(path.lastIndexOf("/files/") + 1));
                ex.getResponseHeaders().set("Content-Type", "image/png");
                send(ex, 200, bytes);
                return;
            }
            JsonObject envelope = route(method, path, parseQuery(ex.getRequestURI().getRawQuery()), body,
                    ex.getRequestHeaders().getFirst("Authorization"));
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            send(ex, 200, GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (HttpStatus status) {
            send(ex, status.code, new byte[0]);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, new byte[0]);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** A body that is not a JSON object counts as an empty one, so its fields read as missing. */
    private static JsonObject parseBody(byte[] bytes) {
        try {
            JsonElement parsed = new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private synchronized JsonObject route(String method, String path, Map<String, String> q, JsonObject body,
                                          String authorization) {
        boolean join = method.equals("POST") && path.startsWith("/topic-teams/");
        JsonObject me = join || LOGIN_PATHS.contains(path) ? loggedIn(authorization) : null;
        if (join) {
            return joinTeam(me, path.substring("/topic-teams/".length()));
        }
        switch (method + " " + path) {
            case "POST /get-token-phone": return getToken(str(body, "username"), str(body, "password"));
            case "GET /user-info": return ok(obj("userBean", pick(me, USER_FIELDS)));
            case "GET /topics-app": return ok(obj("data", openTopics(q.get("name"))));
            case "GET /topics-studied-app": return topicsStudied(me, q.get("searchStr"));
            case "GET /home-topics-app": return homeTopics();
            case "GET /home/all-course-topic": return ok(obj("data", openTopics(null)));
            case "POST /forum/topics": return publishPost(me, q);
            case "POST /user-photo": return uploadPhoto(me, str(body, "photo"));
            case "POST /register/sms/send": return sendSms(str(body, "phoneNumber"), str(body, "codeType"));
            case "POST /register/phone/user": return loginByPhone(str(body, "phoneNumber"), str(body, "smsCode"));
            case "POST /user/password/find/update":
                return setPasswordByCode(str(body, "phone"), str(body, "code"), str(body, "password"),
                        obj("code", 200));
            case "POST /user/password/reset":
                return setPasswordByCode(str(body, "phoneEmail"), str(body, "key"), str(body, "password"),
                        "密码重置成功");
            case "POST /user/password/encrypt/update": return updatePassword(me, body);
            case "POST /user/bindPhoneByCode": return bindPhone(body);
            case "POST /feedback": return feedback(body);
            case "GET /version/getLast": return lastVersion(q.get("type"));
            default: throw new HttpStatus(404);
        }
    }

    // ---- main API ----

    private JsonObject getToken(String username, String password) {
        JsonObject user = find("users", "userName", username);
        if (user == null) {
            user = find("users", "phone", username);
        }
        if (user == null || password == null || !password.equals(str(user, "password"))) {
            return fail("用户名或密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(user, "userName"));
        return ok(obj("access_token", token));
    }

    /** State-1 topics whose name contains the keyword (all of them for a missing or empty keyword). */
    private JsonArray openTopics(String keyword) {
        JsonArray data = new JsonArray();
        for (JsonObject topic : list("topics")) {
            if ("1".equals(str(topic, "state")) && nameHas(topic, keyword)) {
                data.add(pick(topic, TOPIC_FIELDS));
            }
        }
        return data;
    }

    private JsonObject topicsStudied(JsonObject me, String searchStr) {
        JsonArray data = new JsonArray();
        for (JsonObject team : list("teams")) {
            JsonObject topic = find("topics", "id", str(team, "topicId"));
            if (topic != null && members(team).contains(str(me, "userName")) && nameHas(topic, searchStr)) {
                JsonObject item = pick(topic, TOPIC_FIELDS);
                item.add("topicTeamId", team.get("id"));
                item.add("topicTeamState", team.get("state"));
                data.add(item);
            }
        }
        return ok(obj("data", data));
    }

    private JsonObject homeTopics() {
        JsonArray banner = new JsonArray();
        for (JsonElement path : db.getAsJsonArray("banners")) {
            banner.add(obj("imgUrl", absolute(path.getAsString())));
        }
        Map<Integer, JsonArray> bySubject = new TreeMap<>();
        for (JsonElement element : openTopics(null)) {
            JsonObject topic = element.getAsJsonObject();
            Set<String> users = new HashSet<>();
            for (JsonObject team : list("teams")) {
                if (Objects.equals(str(team, "topicId"), str(topic, "id"))) {
                    users.addAll(members(team));
                }
            }
            JsonObject item = pick(topic, "id", "name", "creatorName", "descriptionPicturePath");
            item.addProperty("countUser", users.size());
            bySubject.computeIfAbsent(topic.get("subjectType").getAsInt(), k -> new JsonArray()).add(item);
        }
        JsonArray topics = new JsonArray();
        JsonObject names = db.getAsJsonObject("subjectTypes");
        bySubject.forEach((type, dataList) -> topics.add(obj("subjectType", type,
                "subjectTypeName", names.get(String.valueOf(type)), "dataList", dataList)));
        return ok(obj("banner", banner, "topics", topics));
    }

    private JsonObject joinTeam(JsonObject me, String inviteCode) {
        JsonObject team = find("teams", "inviteCode", inviteCode);
        if (team == null) {
            return fail("邀请码无效");
        }
        Set<String> members = members(team);
        if (members.add(str(me, "userName"))) {
            team.add("members", GSON.toJsonTree(members));
        }
        return ok(obj("topicTeam", pick(team, "id", "topicId", "inviteCode", "state")));
    }

    private JsonObject publishPost(JsonObject me, Map<String, String> q) {
        if (isEmpty(q.get("title")) || isEmpty(q.get("content"))) {
            return fail("标题和内容不能为空");
        }
        long id = nextId("forumPosts");
        db.getAsJsonArray("forumPosts").add(obj("id", id, "type", number(q.get("type")),
                "relationId", number(q.get("relationId")), "board", number(q.get("board")),
                "title", q.get("title"), "content", q.get("content"), "author", str(me, "userName")));
        return ok(String.valueOf(id));
    }

    private JsonObject uploadPhoto(JsonObject me, String photo) {
        try {
            if (isEmpty(photo) || Base64.getMimeDecoder().decode(photo).length == 0) {
                return fail("参数错误");
            }
        } catch (IllegalArgumentException e) {
            return fail("参数错误");
        }
        me.addProperty("photo", photo);
        return ok("头像已更新");
    }

    // ---- evaluation API ----

    private JsonObject sendSms(String phone, String codeTypeText) {
        Long codeType = isEmpty(phone) ? null : number(codeTypeText);
        if (codeType == null) {
            return fail("参数错误");
        }
        boolean bound = find("users", "phone", phone) != null;
        if ((codeType == 1 || codeType == 3) && !bound) {
            return fail("该手机号未注册");
        }
        if (codeType == 6 && bound) {
            return fail("该手机号已被绑定");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone + "/" + codeType, code);
        System.out.println("[stand-in] sms code " + code + " to " + phone + " (codeType " + codeType + ")");
        return ok(true);
    }

    private JsonObject loginByPhone(String phone, String smsCode) {
        JsonObject user = find("users", "phone", phone);
        if (user == null || !useCode(phone, 1, smsCode)) {
            return fail("验证码错误");
        }
        return ok(obj("username", user.get("userName"), "password", user.get("password")));
    }

    /** Finding or resetting a password: the phone's codeType-3 code (then used up) sets a new one. */
    private JsonObject setPasswordByCode(String phone, String code, String password, Object result) {
        if (isEmpty(password)) {
            return fail("参数错误");
        }
        JsonObject user = find("users", "phone", phone);
        if (user == null || !useCode(phone, 3, code)) {
            return fail("验证码错误");
        }
        user.addProperty("password", password);
        return ok(result);
    }

    private JsonObject updatePassword(JsonObject me, JsonObject body) {
        String newPassword = str(body, "newPassword");
        if (isEmpty(newPassword)) {
            return fail("参数错误");
        }
        if (!Objects.equals(str(me, "password"), str(body, "oldPassword"))) {
            return ok(obj("code", 400, "message", "原密码错误"));
        }
        me.addProperty("password", newPassword);
        return ok(obj("code", 200, "message", "密码修改成功"));
    }

    private JsonObject bindPhone(JsonObject body) {
        JsonObject user = find("users", "evaUserId", str(body, "userId"));
        String phone = str(body, "phoneNumber");
        if (user == null || isEmpty(phone)) {
            return fail("参数错误");
        }
        JsonObject owner = find("users", "phone", phone);
        if (owner != null && owner != user) {
            return fail("该手机号已被绑定");
        }
        if (!useCode(phone, 6, str(body, "authCode"))) {
            return fail("验证码错误");
        }
        user.addProperty("phone", phone);
        user.addProperty("validPhone", 0);
        return ok("绑定成功");
    }

    private JsonObject feedback(JsonObject body) {
        if (isEmpty(str(body, "content")) || isEmpty(str(body, "contact"))) {
            return fail("参数错误");
        }
        long id = nextId("feedback");
        db.getAsJsonArray("feedback").add(obj("id", id, "userId", str(body, "userId"),
                "content", str(body, "content"), "contact", str(body, "contact")));
        return ok(obj("id", id));
    }

    private JsonObject lastVersion(String type) {
        JsonObject version = find("versions", "type", type);
        if (version == null) {
            return fail("暂无版本信息");
        }
        JsonObject result = pick(version, "number", "url", "content", "force");
        result.addProperty("url", absolute(str(version, "url")));
        return ok(result);
    }

    /** The download text, for a file that some version's url names; 404 for any other file. */
    private synchronized byte[] download(String file) {
        for (JsonObject version : list("versions")) {
            String url = str(version, "url");
            if (!file.isEmpty() && url != null && url.endsWith("/" + file)) {
                return str(db, "download").getBytes(StandardCharsets.UTF_8);
            }
        }
        throw new HttpStatus(404);
    }

    /**
     * The placeholder picture, for a name ("files/...") that a banner or topic names, under any
     * prefix (the search list asks under the main URL); 404 for any other name.
     */
    private synchronized byte[] picture(String name) throws IOException {
        Set<String> names = new HashSet<>();
        db.getAsJsonArray("banners").forEach(path -> names.add(path.getAsString()));
        list("topics").forEach(topic -> names.add("/" + str(topic, "descriptionPicturePath")));
        if (!names.contains("/" + name)) {
            throw new HttpStatus(404);
        }
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/picture.png")) {
            return in.readAllBytes();
        }
    }

    // ---- state helpers ----

    private JsonObject loggedIn(String authorization) {
        String prefix = "bearer ";
        boolean bearer = authorization != null && authorization.regionMatches(true, 0, prefix, 0, prefix.length());
        String userName = bearer ? tokens.get(authorization.substring(prefix.length()).trim()) : null;
        JsonObject user = find("users", "userName", userName);
        if (user == null) {
            throw new HttpStatus(401);
        }
        return user;
    }

    /** Whether the code is the one sent to the phone for codeType; a right code is used up. */
    private boolean useCode(String phone, int codeType, String code) {
        return code != null && smsCodes.remove(phone + "/" + codeType, code);
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement e : db.has(name) ? db.getAsJsonArray(name) : new JsonArray()) {
            objects.add(e.getAsJsonObject());
        }
        return objects;
    }

    /** The first object in db[name] whose key reads as value (numbers compare by their text). */
    private JsonObject find(String name, String key, String value) {
        return list(name).stream().filter(o -> value != null && value.equals(str(o, key))).findFirst().orElse(null);
    }

    private static Set<String> members(JsonObject team) {
        Set<String> names = new LinkedHashSet<>();
        if (team.has("members") && team.get("members").isJsonArray()) {
            team.getAsJsonArray("members").forEach(e -> names.add(e.getAsString()));
        }
        return names;
    }

    private long nextId(String name) {
        return list(name).stream().mapToLong(o -> o.has("id") ? o.get("id").getAsLong() : 0).max().orElse(0) + 1;
    }

    private String absolute(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return url() + (path.startsWith("/") ? "" : "/") + path;
    }

    private static boolean nameHas(JsonObject topic, String keyword) {
        return isEmpty(keyword) || String.valueOf(str(topic, "name")).contains(keyword);
    }

    private static JsonObject pick(JsonObject source, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            copy.add(key, source.has(key) ? source.get(key).deepCopy() : null);
        }
        return copy;
    }

    /** A JSON object from key/value pairs; values that are not JSON elements yet go through Gson. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            o.add((String) keysAndValues[i],
                    value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** The text as a whole number, or null when it is missing or not one. */
    private static Long number(String text) {
        try {
            return text == null ? null : Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject ok(Object result) {
        return obj("success", true, "message", "", "result", result);
    }

    private static JsonObject fail(String message) {
        return obj("success", false, "message", message, "result", null);
    }
}
