// Stand-in for the forum server the app's client (n/ApiClient, forum/*Api) talks to; the real one
// can't be had. One small in-memory program on the JDK's HTTP server and Gson, with the endpoints of
// forum/*Api and the JSON shapes of serverdto/. Rules it keeps:
// - POST /forum signs an account in (found by e-mail, else created) and gives it a new token; the
//   first account ever signed in becomes the admin (right 4). Answers the sections it holds.
// - Rights: 1 no new topics, 2 no comments, 3 no forum, 4 admin, 5 read the administration's
//   answers (asked for by the app itself). Admins grant them (/forum/right_on_user, _on_comment).
// - Topics and comments are stored with increasing dates; comments are paged by date (type null:
//   the newest page, 0: older than date, 1: newer than date), notifications by date downwards.
// - A like counts once per user (a second one takes it back); a reply makes a notification for the
//   author of the comment replied to; /forum/profile_edit takes a multipart image and serves it
//   back at /images/<name>; statistics are counted from what is stored.
// - A missing or unknown token is answered with HTTP 401 and an error text; a refused right with
//   HTTP 403.
// Start: new ForumServer(port).start(), or main(new String[]{port}); url() is the base URL to give
// the app as the system property forum.base_url.
package ru.NorneNia.BabyLife.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class ForumServer {
    static final int PAGE = 20;

    static class User { long id, created; String name, email, photo, token; Set<Long> rights = new HashSet<>(); }
    static class Section { long id; String name, description; boolean fixed; }
    static class Topic { long id, sectionId, date; String name, description; boolean visible = true, fixed, comments = true; Set<Long> followers = new HashSet<>(); }
    static class Comment { long id, topicId, userId, date; Long parentId; boolean asAdmin; String text; Set<Long> likes = new HashSet<>(); }
    static class Notification { long id, userId, fromUserId, commentId, topicId, date; String text; boolean viewed; }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Section> sections = new LinkedHashMap<>();
    private final Map<Long, Topic> topics = new LinkedHashMap<>();
    private final Map<Long, Comment> comments = new LinkedHashMap<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private long nextId = 1, lastDate;

    public ForumServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        addSection(-1, "Administration", "Questions to the forum's administration");
        addSection(1, "General", "Everything about the app");
        addSection(2, "Sleep", "A child's sleep");
    }

    public ForumServer start() { http.start(); return this; }

    public void stop() { http.stop(0); }

    /** The base URL to give the app (system property forum.base_url). */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public static void main(String[] args) throws IOException {
        ForumServer server = new ForumServer(Integer.parseInt(args[0])).start();
        System.out.println("Forum stand-in listening at " + server.url());
    }

    private void addSection(long id, String name, String description) {
        Section s = new Section();
        s.id = id; s.name = name; s.description = description;
        sections.put(id, s);
    }

    /** Dates strictly increase, so that paging by date never loses a row. */
    private long now() { lastDate = Math.max(lastDate + 1, System.currentTimeMillis()); return lastDate; }

    private static class Refusal extends Exception {
        final int code;
        Refusal(int code, String text) { super(text); this.code = code; }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
                byte[] image = images.get(path.substring(8));
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, image.length);
                try (OutputStream out = ex.getResponseBody()) { out.write(image); }
                return;
            }
            if (path.startsWith("/forum/comment/") && "DELETE".equals(ex.getRequestMethod())) {
                String[] parts = path.split("/");
                answer = deleteComment(Long.parseLong(parts[3]), user(parts[4]));
            } else if (path.equals("/forum/profile_edit")) {
                answer = profileEdit(ex, multipart(ex.getRequestHeaders().getFirst("Content-Type"), body));
            } else {
                JsonObject req = body.length == 0 ? new JsonObject()
                        : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                answer = route(path, req);
            }
        } catch (Refusal r) {
            code = r.code;
            answer = error(r.getMessage());
        } catch (Exception e) {
            code = 500;
            answer = error(e.toString());
        }
        JsonObject envelope = answer instanceof JsonObject && ((JsonObject) answer).has("status")
                ? (JsonObject) answer : result(gson.toJsonTree(answer));
        byte[] out = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(out); }
    }

    private static JsonObject error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("error", text);
        return o;
    }

    private static JsonObject result(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.add("result", result);
        return o;
    }

    private Object route(String path, JsonObject req) throws Refusal {
        if (path.equals("/forum")) return signIn(req);
        User me = user(str(req, "token"));
        Long id = num(req, "id");
        switch (path) {
            case "/forum/topics": return topics(me, id);
            case "/forum/topic": return saveTopic(me, req);
            case "/forum/follow": return follow(me, id);
            case "/forum/comments": return comments(me, id, num(req, "date"), num(req, "type"));
            case "/forum/comment": return saveComment(me, req);
            case "/forum/like": return like(me, id);
            case "/forum/right": // a user may ask only for right 5 himself
                if (id == null || id != 5) throw new Refusal(403, "No right for this");
                me.rights.add(id);
                return "Right " + id + " given";
            case "/forum/right_on_comment": return grant(me, comment(id).userId, num(req, "rightTypeId"));
            case "/forum/right_on_user": return grant(me, id, num(req, "rightTypeId"));
            case "/forum/notifications": return notifications(me, num(req, "date"));
            case "/forum/profile": return profile(me, id);
            case "/forum/statistic": return statistic(me);
            case "/forum/statistic_info": return statisticInfo(me, id, num(req, "date"));
            default: throw new Refusal(404, "No such call: " + path);
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : null;
    }

    private static Boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsBoolean() : null;
    }

    private User user(String token) throws Refusal {
        for (User u : users.values()) if (token != null && token.equals(u.token)) return u;
        throw new Refusal(401, "Not signed in");
    }

    private Comment comment(Long id) throws Refusal {
        Comment c = id == null ? null : comments.get(Math.abs(id));
        if (c == null) throw new Refusal(404, "No such comment");
        return c;
    }

    private static void require(User me, long right) throws Refusal {
        if (!me.rights.contains(right)) throw new Refusal(403, "No right for this");
    }

    private static void refuse(User me, long right) throws Refusal {
        if (me.rights.contains(right) && !me.rights.contains(4L)) throw new Refusal(403, "No right for this");
    }

    // ---- sign-in and sections ---------------------------------------------------------------

    private JsonObject signIn(JsonObject req) throws Refusal {
        String email = str(req, "email");
        if (email == null) throw new Refusal(400, "No account");
        User me = users.values().stream().filter(u -> email.equals(u.email)).findFirst().orElse(null);
        if (me == null) {
            me = new User();
            me.id = nextId++;
            me.created = now();
            me.email = email;
            me.name = str(req, "name");
            me.photo = str(req, "photoUrl");
            if (users.isEmpty()) me.rights.add(4L);
            users.put(me.id, me);
        }
        me.token = UUID.randomUUID().toString();
        final long myId = me.id;
        JsonObject info = new JsonObject();
        info.addProperty("id", me.id);
        info.addProperty("name", me.name);
        info.addProperty("photo", me.photo);
        info.addProperty("token", me.token);
        info.addProperty("notif", notifications.stream().anyMatch(n -> n.userId == myId && !n.viewed));
        info.add("rights", gson.toJsonTree(me.rights));
        JsonObject o = result(gson.toJsonTree(sections.values()));
        o.add("info", info);
        return o;
    }

    // ---- topics -----------------------------------------------------------------------------

    private List<JsonObject> topics(User me, Long sectionId) throws Refusal {
        refuse(me, 3);
        if (!sections.containsKey(sectionId)) throw new Refusal(404, "No such section");
        return topics.values().stream()
                .filter(t -> t.sectionId == sectionId && (t.visible || me.rights.contains(4L)))
                .sorted(Comparator.comparing((Topic t) -> !t.fixed).thenComparing(t -> -lastDate(t)))
                .map(t -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", t.id);
                    o.addProperty("name", t.name);
                    o.addProperty("description", t.description);
                    o.addProperty("fixed", t.fixed);
                    o.addProperty("comments", t.comments);
                    o.addProperty("follow", t.followers.contains(me.id));
                    o.addProperty("count", comments.values().stream().filter(c -> c.topicId == t.id).count());
                    o.addProperty("last", lastDate(t));
                    return o;
                }).collect(Collectors.toList());
    }

    private long lastDate(Topic t) {
        return comments.values().stream().filter(c -> c.topicId == t.id).mapToLong(c -> c.date).max().orElse(t.date);
    }

    private String saveTopic(User me, JsonObject req) throws Refusal {
        refuse(me, 3);
        Long topicId = num(req, "topicId");
        Topic t;
        if (topicId == null) {
            refuse(me, 1);
            Long sectionId = num(req, "id");
            if (!sections.containsKey(sectionId) || sectionId < 0) throw new Refusal(404, "No such section");
            t = new Topic();
            t.id = nextId++;
            t.date = now();
            t.sectionId = sectionId;
            topics.put(t.id, t);
        } else {
            t = topics.get(topicId);
            if (t == null) throw new Refusal(404, "No such topic");
            require(me, 4);
            Long sectionId = num(req, "id");
            if (sections.containsKey(sectionId)) t.sectionId = sectionId;
        }
        if (str(req, "name") != null) t.name = str(req, "name");
        if (str(req, "description") != null) t.description = str(req, "description");
        if (bool(req, "visible") != null) { require(me, 4); t.visible = bool(req, "visible"); }
        if (bool(req, "fixed") != null) { require(me, 4); t.fixed = bool(req, "fixed"); }
        if (bool(req, "comments") != null) { require(me, 4); t.comments = bool(req, "comments"); }
        return "Topic " + t.id + " saved";
    }

    private JsonObject follow(User me, Long topicId) throws Refusal {
        Topic t = topics.get(topicId);
        if (t == null) throw new Refusal(404, "No such topic");
        if (!t.followers.remove(me.id)) t.followers.add(me.id);
        boolean following = t.followers.contains(me.id);
        // the app switches the topic's bell on the new state in info
        JsonObject o = result(gson.toJsonTree(following ? "Following" : "Not following"));
        o.addProperty("info", following);
        return o;
    }

    // ---- comments ---------------------------------------------------------------------------

    private List<JsonObject> comments(User me, Long topicId, Long date, Long type) throws Refusal {
        refuse(me, 3);
        List<Comment> all = comments.values().stream()
                .filter(c -> topicId != null && c.topicId == topicId
                        // the administration's topics (negative ids) show a user only his own thread
                        && (topicId > 0 || me.rights.contains(4L) || c.userId == me.id || mine(me, c)))
                .sorted(Comparator.comparingLong(c -> c.date)).collect(Collectors.toList());
        List<Comment> page;
        if (type == null || date == null) page = all.subList(Math.max(0, all.size() - PAGE), all.size());
        else if (type == 0) {
            List<Comment> older = all.stream().filter(c -> c.date < date).collect(Collectors.toList());
            page = older.subList(Math.max(0, older.size() - PAGE), older.size());
        } else page = all.stream().filter(c -> c.date > date).limit(PAGE).collect(Collectors.toList());
        List<JsonObject> out = new ArrayList<>();
        for (Comment c : page) {
            JsonObject o = commentJson(me, c);
            if (c.parentId != null && comments.containsKey(c.parentId)) o.add("parent", commentJson(me, comments.get(c.parentId)));
            out.add(o);
        }
        return out;
    }

    private boolean mine(User me, Comment c) {
        Comment p = c.parentId == null ? null : comments.get(c.parentId);
        return p != null && p.userId == me.id;
    }

    private JsonObject commentJson(User me, Comment c) {
        User author = users.get(c.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("userId", c.userId);
        o.addProperty("userName", c.asAdmin ? "Administration" : author.name);
        o.addProperty("userPhoto", author.photo);
        o.addProperty("userType", c.userId == me.id ? 2 : c.asAdmin || author.rights.contains(4L) ? 1 : 0);
        o.addProperty("text", c.text);
        o.addProperty("date", c.date);
        o.addProperty("likes", c.likes.size());
        o.addProperty("thisL", c.likes.contains(me.id));
        o.addProperty("author", c.userId == me.id);
        return o;
    }

    private String saveComment(User me, JsonObject req) throws Refusal {
        refuse(me, 3);
        refuse(me, 2);
        String text = str(req, "text");
        if (text == null || text.trim().isEmpty()) throw new Refusal(400, "Empty comment");
        Long commentId = num(req, "commentId");
        if (commentId != null) {
            Comment c = comment(commentId);
            if (c.userId != me.id && !me.rights.contains(4L)) throw new Refusal(403, "Not your comment");
            c.text = text;
            return "Comment " + c.id + " edited";
        }
        Long topicId = num(req, "id");
        Topic t = topics.get(topicId);
        if (topicId == null || (t == null && !sections.containsKey(topicId))) throw new Refusal(404, "No such topic");
        if (t != null && !t.comments && !me.rights.contains(4L)) throw new Refusal(403, "Comments are closed");
        Comment c = new Comment();
        c.id = nextId++;
        c.date = now();
        c.topicId = topicId;
        c.userId = me.id;
        c.text = text;
        c.asAdmin = Boolean.TRUE.equals(bool(req, "asAdmin")) && me.rights.contains(4L);
        Long parentId = num(req, "parentId");
        if (parentId != null) {
            Comment parent = comment(parentId);
            c.parentId = parent.id;
            if (parentId < 0) { require(me, 4); c.asAdmin = true; }
            if (parent.userId != me.id) {
                Notification n = new Notification();
                n.id = nextId++;
                n.date = c.date;
                n.userId = parent.userId;
                n.fromUserId = me.id;
                n.commentId = c.id;
                n.topicId = topicId;
                n.text = text;
                notifications.add(n);
            }
        }
        comments.put(c.id, c);
        return "Comment " + c.id + " added";
    }

    private String deleteComment(long id, User me) throws Refusal {
        Comment c = comment(id);
        if (c.userId != me.id && !me.rights.contains(4L)) throw new Refusal(403, "Not your comment");
        comments.remove(c.id);
        notifications.removeIf(n -> n.commentId == c.id);
        return "Comment " + id + " deleted";
    }

    private JsonObject like(User me, Long id) throws Refusal {
        Comment c = comment(id);
        if (!c.likes.remove(me.id)) c.likes.add(me.id);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("count", c.likes.size());
        o.addProperty("thisL", c.likes.contains(me.id));
        return o;
    }

    private String grant(User me, Long userId, Long right) throws Refusal {
        require(me, 4);
        User u = users.get(userId);
        if (u == null || right == null) throw new Refusal(404, "No such user");
        u.rights.add(right);
        return "Right " + right + " given to " + u.name;
    }

    // ---- notifications and profiles ---------------------------------------------------------

    private List<JsonObject> notifications(User me, Long date) {
        List<JsonObject> out = notifications.stream()
                .filter(n -> n.userId == me.id && (date == null || n.date < date))
                .sorted(Comparator.comparing((Notification n) -> n.viewed).thenComparing(n -> -n.date))
                .limit(PAGE).map(n -> {
                    Topic t = topics.get(n.topicId);
                    Section s = sections.get(n.topicId);
                    User from = users.get(n.fromUserId);
                    JsonObject o = new JsonObject();
                    o.addProperty("notificationId", n.id);
                    o.addProperty("commentId", n.commentId);
                    o.addProperty("topicId", n.topicId);
                    o.addProperty("topicName", t != null ? t.name : s != null ? s.name : null);
                    o.addProperty("topicDescr", t != null ? t.description : s != null ? s.description : null);
                    o.addProperty("comments", t == null || t.comments);
                    o.addProperty("createDate", n.date);
                    o.addProperty("notificationText", n.text);
                    o.addProperty("type", 1);
                    o.addProperty("userName", from.name);
                    o.addProperty("userPhoto", from.photo);
                    o.addProperty("viewed", n.viewed);
                    n.viewed = true;
                    return o;
                }).collect(Collectors.toList());
        return out;
    }

    private JsonObject profile(User me, Long userId) throws Refusal {
        User u = users.get(userId);
        if (u == null) throw new Refusal(404, "No such user");
        JsonObject o = new JsonObject();
        o.addProperty("name", u.name);
        o.addProperty("photoUrl", u.photo);
        o.addProperty("date", new SimpleDateFormat("dd.MM.yyyy").format(new Date(u.created)));
        o.addProperty("countSetLike", comments.values().stream().filter(c -> c.likes.contains(u.id)).count());
        o.addProperty("countGetLike", comments.values().stream().filter(c -> c.userId == u.id).mapToInt(c -> c.likes.size()).sum());
        o.addProperty("countComment", comments.values().stream().filter(c -> c.userId == u.id).count());
        o.addProperty("adm", u.rights.contains(4L));
        o.addProperty("current", u.id == me.id);
        return o;
    }

    private String profileEdit(HttpExchange ex, Map<String, byte[]> parts) throws Refusal {
        User me = user(parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null);
        if (parts.containsKey("name")) me.name = new String(parts.get("name"), StandardCharsets.UTF_8);
        if (parts.containsKey("file")) {
            String name = me.id + "-" + now() + ".png";
            images.put(name, parts.get("file"));
            me.photo = "http://" + ex.getRequestHeaders().getFirst("Host") + "/images/" + name;
        }
        return "Profile saved";
    }

    /** The parts of a multipart/form-data body by their names. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) throws Refusal {
        if (contentType == null || !contentType.contains("boundary=")) throw new Refusal(400, "Not multipart");
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                content.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
                parts.put(name, content.toByteArray());
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- statistics -------------------------------------------------------------------------

    private List<JsonObject> statistic(User me) throws Refusal {
        require(me, 4);
        List<JsonObject> out = new ArrayList<>();
        out.add(stat(1, "Users", users.size() + " signed in"));
        out.add(stat(2, "Comments", comments.size() + " in " + topics.size() + " topics"));
        out.add(stat(3, "Likes", comments.values().stream().mapToInt(c -> c.likes.size()).sum() + " given"));
        return out;
    }

    private static JsonObject stat(long id, String name, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("statTypeId", id);
        o.addProperty("name", name);
        o.addProperty("description", description);
        return o;
    }

    /** Type 1: users by sign-up date; 2: users by their last comment; 3: users by the likes they got. */
    private List<JsonObject> statisticInfo(User me, Long type, Long date) throws Refusal {
        require(me, 4);
        List<JsonObject> out = new ArrayList<>();
        for (User u : users.values()) {
            List<Comment> own = comments.values().stream().filter(c -> c.userId == u.id).collect(Collectors.toList());
            long when = type == null || type == 1 ? u.created : own.stream().mapToLong(c -> c.date).max().orElse(0);
            String info = type == null || type == 1 ? u.email
                    : type == 2 ? own.size() + " comments" : own.stream().mapToInt(c -> c.likes.size()).sum() + " likes";
            if (when == 0 || (date != null && when >= date)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("name", u.name);
            o.addProperty("userInfo", info);
            o.addProperty("photoUrl", u.photo);
            o.addProperty("date", when);
            out.add(o);
        }
        out.sort(Comparator.comparingLong((JsonObject o) -> -o.get("date").getAsLong()));
        return out.subList(0, Math.min(PAGE, out.size()));
    }
}
