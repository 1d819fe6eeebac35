// Part of the campus server stand-in (the real campus server can't be had): the API calls, answered from the Store.
package campusserver;

import java.util.*;

import static campusserver.Store.*;

/**
 * One call: its para, its uploaded files and the Store. call() picks the answer by "type/method" for the main
 * server (e.g. "user/getMyInfo", "upload/upload") and "other/method" for the other server: a new call is one case.
 */
final class Api {
    record Part(String field, String fileName, byte[] data) {}

    /** A refused call, answered {status, message}. */
    static final class Fail extends RuntimeException {
        final String status;

        Fail(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    final Store st;
    final Map<String, Object> p;
    final List<Part> files;

    private Api(Store st, Map<String, Object> p, List<Part> files) {
        this.st = st;
        this.p = p;
        this.files = files;
    }

    /** The JSON answer to a call. */
    static String answer(String call, Map<String, Object> para, List<Part> files) {
        Store st = Store.get();
        synchronized (st) {
            Map<String, Object> out;
            try {
                out = new Api(st, para, files).call(call);
            } catch (Fail f) {
                out = map("status", f.status, "message", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = map("status", "0", "message", "服务器错误: " + e);
            }
            return Json.write(out);
        }
    }

    Map<String, Object> call(String call) {
        return switch (call) {
            // start-up and logging in
            case "dept/getSchoolList" -> ok("获取成功", st.where("schools", r -> str(r.get("dcode")).startsWith(s("dcode"))));
            case "other/getInitInfo" -> initInfo();
            case "other/getMessageByPage" -> ok("获取成功", pageNo(newestFirst(st.where("messages", "schoolId", schoolId()))));
            case "user/getMyInfo" -> ok("获取成功", st.userView(me(), user(me())));
            case "user/getApp" -> app();
            case "upload/upload" -> upload();
            default -> throw new Fail("0", "未知的接口: " + call);
        };
    }

    // ---- the calls ----

    Map<String, Object> initInfo() {
        Map<String, Object> u = user(me());
        return ok("获取成功", map("schoolId", num(u.get("schoolId")), "userId", num(u.get("schoolUserId")), "serverTime", now()));
    }

    Map<String, Object> app() {
        me();
        Map<String, Object> a = first(st.where("apps", r -> same(r.get("appid"), p.get("appid")) && same(r.get("type"), i("type", 0))));
        if (a == null) throw new Fail("0", "没有此应用的版本信息");
        long installed = l("version");
        return num(a.get("version")) > installed
                ? ok("发现新版本", map("methods", num(a.get("methods")), "url", a.get("url"), "version", num(a.get("version"))))
                : ok("已是最新版本", map("methods", 0, "url", "", "version", installed));
    }

    Map<String, Object> upload() {
        me();
        List<String> urls = new ArrayList<>();
        for (Part f : files) urls.add(st.saveUpload(f.fileName(), f.data()));
        if (urls.isEmpty()) throw new Fail("0", "没有收到文件");
        return ok("上传成功", urls);
    }

    // ---- para ----

    String s(String k) {
        return str(p.get(k));
    }

    long l(String k) {
        return num(p.get(k));
    }

    int i(String k, int otherwise) {
        return p.get(k) == null || s(k).isBlank() ? otherwise : (int) l(k);
    }

    /** The caller, from ownerid (userId for upload) and session; 403 unless the server issued that session to them. */
    long me() {
        long id = p.containsKey("ownerid") ? l("ownerid") : l("userId");
        Long who = st.sessionUser(s("session"));
        if (who == null || who != id || st.userById(id) == null) throw new Fail("403", "登录已失效，请重新登录");
        return id;
    }

    Map<String, Object> user(long id) {
        Map<String, Object> u = st.userById(id);
        if (u == null) throw new Fail("0", "用户不存在");
        return u;
    }

    /** para schoolId, else the caller's school. */
    long schoolId() {
        return l("schoolId") != 0 ? l("schoolId") : num(user(me()).get("schoolId"));
    }

    // ---- answers ----

    static Map<String, Object> ok(String message, Object data) {
        return map("status", "1", "message", message, "data", data);
    }

    static Map<String, Object> first(List<Map<String, Object>> l) {
        return l.isEmpty() ? null : l.get(0);
    }

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l) {
        l.sort((a, b) -> Long.compare(num(b.get("id")), num(a.get("id"))));
        return l;
    }

    /** Main-server paging: para page (from 1) and number; answer {data, page, pagecount}. */
    Map<String, Object> page(List<?> all) {
        int page = Math.max(1, i("page", 1)), n = Math.max(1, i("number", 10));
        return map("data", slice(all, page, n), "page", page, "pagecount", (all.size() + n - 1) / n);
    }

    /** Other-server paging: para pageNo (from 1) and pageSize; answer {list, total}. */
    Map<String, Object> pageNo(List<?> all) {
        return map("list", slice(all, Math.max(1, i("pageNo", 1)), Math.max(1, i("pageSize", 10))), "total", all.size());
    }

    static List<?> slice(List<?> all, int page, int n) {
        int from = Math.min(all.size(), (page - 1) * n);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + n)));
    }
}
