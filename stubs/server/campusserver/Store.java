// Part of the campus server stand-in (the real campus server can't be had): its in-memory state, seeded from seed.json.
package campusserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;

/** Tables of rows (JSON objects) named as in seed.json; callers lock the Store while they read or change it. */
public final class Store {
    private static Store instance;
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    @SuppressWarnings("unchecked")
    private Store(Map<String, Object> seed) {
        seed.forEach((name, rows) -> tables.put(name, (List<Map<String, Object>>) rows));
        for (Map<String, Object> u : table("users")) if (u.get("session") != null) sessions.put(str(u.get("session")), num(u.get("id")));
    }

    public static synchronized Store get() {
        if (instance == null) {
            Path seed = Path.of(System.getProperty("campusserver.seed", "stubs/server/seed.json"));
            try {
                instance = new Store(Json.obj(Files.readString(seed, StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException("campus server: can't read its seed file " + seed.toAbsolutePath(), e);
            }
        }
        return instance;
    }

    /** Drops every change: the next get() reads the seed file again. */
    public static synchronized Store reset() {
        instance = null;
        return get();
    }

    // ---- rows ----

    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : table(table)) if (test.test(r)) out.add(r);
        return out;
    }

    public List<Map<String, Object>> where(String table, String key, Object value) {
        return where(table, r -> same(r.get(key), value));
    }

    public Map<String, Object> find(String table, String key, Object value) {
        List<Map<String, Object>> l = where(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Adds the row, giving it the next id when it has none. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        if (num(row.get("id")) == 0) {
            long max = 0;
            for (Map<String, Object> r : table(table)) max = Math.max(max, num(r.get("id")));
            row.put("id", max + 1);
        }
        table(table).add(row);
        return row;
    }

    public synchronized int delete(String table, Predicate<Map<String, Object>> test) {
        int n = table(table).size();
        table(table).removeIf(test);
        return n - table(table).size();
    }

    // ---- users, sessions, groups (also used by the IM listener) ----

    /** A user by id, student number (with or without the school's dcode in front) or mobile. */
    public synchronized Map<String, Object> userByLogin(String login) {
        for (Map<String, Object> u : table("users")) {
            Map<String, Object> school = find("schools", "id", u.get("schoolId"));
            String no = str(u.get("studentNo"));
            if (login.equals(str(u.get("id"))) || login.equals(no) || login.equals(str(u.get("mobile")))
                    || (school != null && !no.isEmpty() && login.equals(str(school.get("dcode")) + no))) return u;
        }
        return null;
    }

    public Map<String, Object> userById(long id) {
        return find("users", "id", id);
    }

    public boolean checkPassword(Map<String, Object> user, String password) {
        return user != null && password != null && password.equals(str(user.get("password")));
    }

    public synchronized String newSession(long userId) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, userId);
        return key;
    }

    /** The user a session key was issued to, or null. */
    public synchronized Long sessionUser(String session) {
        return session == null ? null : sessions.get(session);
    }

    /** The data of the IM login answer: ownerid, a new session, dcode, fromtype, schoolName, subjectName. */
    public synchronized Map<String, Object> loginData(Map<String, Object> user) {
        Map<String, Object> school = find("schools", "id", user.get("schoolId"));
        return map("ownerid", user.get("id"), "session", newSession(num(user.get("id"))),
                "dcode", school == null ? "" : school.get("dcode"), "fromtype", 0,
                "schoolName", school == null ? "" : school.get("name"), "subjectName", deptName(user));
    }

    public synchronized List<Long> groupMemberIds(long groupId) {
        List<Long> ids = new ArrayList<>();
        for (Map<String, Object> m : where("groupMembers", "groupid", groupId)) ids.add(num(m.get("userid")));
        return ids;
    }

    public boolean follows(long from, long to) {
        return !where("follows", r -> num(r.get("userid")) == from && num(r.get("target")) == to).isEmpty();
    }

    /** a and b follow each other: friends (a friend request accepted over IM). */
    public synchronized void befriend(long a, long b) {
        if (!follows(a, b)) insert("follows", map("userid", a, "target", b));
        if (!follows(b, a)) insert("follows", map("userid", b, "target", a));
    }

    public String deptName(Map<String, Object> user) {
        Map<String, Object> d = find("depts", "id", user.get("deptId"));
        return d == null ? "" : str(d.get("name"));
    }

    /** A user as another user sees it: the fields of NewUserInfo and Friend together. */
    public synchronized Map<String, Object> userView(long viewer, Map<String, Object> u) {
        long id = num(u.get("id"));
        Map<String, Object> school = find("schools", "id", u.get("schoolId"));
        boolean atten = follows(viewer, id), she = follows(id, viewer);
        return map("ownerid", id, "name", u.get("name"), "nickname", u.get("nickname"), "icon", u.get("icon"),
                "sex", u.get("sex"), "birth", u.get("birth"), "address", u.get("address"), "info", u.get("info"),
                "mobile", u.get("mobile"), "nhvaid", u.get("nhvaid"), "deptname", deptName(u),
                "flagatten", atten ? 1 : 0, "sheflagatten", she ? 1 : 0, "isFriend", atten && she ? 1 : 0,
                "schoolName", school == null ? "" : school.get("name"), "subjectName", deptName(u));
    }

    // ---- uploads ----

    /** Keeps the file and answers the absolute URL it is served at. */
    public synchronized String saveUpload(String fileName, byte[] data) {
        String key = (uploads.size() + 1) + "/" + (fileName == null || fileName.isEmpty() ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
        uploads.put(key, data);
        return CampusServer.BASE + CampusServer.FILES + key;
    }

    /** An uploaded file by the part of its URL after /files/, or null. */
    public synchronized byte[] upload(String key) {
        return uploads.get(key);
    }

    // ---- values ----

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A number from a JSON number or a numeric string; 0 otherwise. */
    public static long num(Object o) {
        if (o instanceof Number n) return n.longValue();
        try {
            return o == null ? 0 : (long) Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    /** Equal as values: numbers and numeric strings compare by number. */
    public static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        String x = str(a).trim(), y = str(b).trim(), n = "-?\\d+(\\.0*)?";
        return x.equals(y) || (x.matches(n) && y.matches(n) && num(a) == num(b));
    }

    public static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
