// Part of the campus server stand-in (the real campus server can't be had): the API calls, answered from the Store.
package campusserver;

import java.util.*;
import java.util.function.Predicate;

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
            case "user/updateMyInfo" -> updateMyInfo(); // my profile
            case "user/getListUserByName" -> ok("获取成功", st.where("users", u -> !s("name").isBlank() && (str(u.get("name")).contains(s("name")) || str(u.get("nickname")).contains(s("name")) || s("name").equals(str(u.get("nhvaid"))))).stream().map(u -> st.userView(me(), u)).toList());
            case "upload/upload" -> upload();
            // passwords and mobiles: no SMS; the codes sent are kept in table verifyCodes
            case "user/getPassCode" -> sendCode(3);
            case "user/getCode" -> { me(); yield sendCode(1); }
            case "user/vercode" -> { code(3); yield ok("验证成功", null); }
            case "user/forgetPassSetup" -> setPassword(st.find("users", "mobile", s("mobile")), code(3));
            case "user/repass" -> { if (!st.checkPassword(user(me()), s("oldpassword"))) throw new Fail("3", "原密码错误"); yield setPassword(user(me()), null); }
            case "user/bindMobile" -> bindMobile();
            case "user/unbindMobile" -> { user(me()).put("mobile", ""); yield ok("解绑成功", null); }
            // lost and found, questions and answers: rows of the caller's school user
            case "other/addLostFind" -> add("lostFinds");
            case "other/getSchoolLostFindByPage" -> withUsers(pageNo(found("lostFinds", r -> same(r.get("schoolId"), schoolId()))), "list");
            case "other/getMineLostFindByPage" -> withUsers(pageNo(found("lostFinds", this::mine)), "list");
            case "other/getLostFindAndCommet" -> detail("lostFinds", "lostFind", "coments", "lostFindComents", "lfId");
            case "other/getLostFindComentByPage" -> withUsers(pageNo(st.where("lostFindComents", "lfId", p.get("lfId"))), "list");
            case "other/addLostFindComent" -> add("lostFindComents");
            case "other/updateLostFindStatu" -> set(own("lostFinds"), "itemStatu");
            case "other/updateLostFind" -> edit(own("lostFinds"), "title", "content");
            case "other/deleteLostFind" -> remove("lostFinds", "lostFindComents", "lfId");
            case "other/addQuestion" -> add("questions", "statu", 0);
            case "other/getSchoolQuestionByPage" -> questions(r -> same(r.get("schoolId"), schoolId()) && (!p.containsKey("statu") || same(r.get("statu"), p.get("statu"))));
            case "other/getMineQuestionByPage" -> questions(this::mine);
            case "other/getQuestionAndAnswer" -> detail("questions", "question", "answers", "answers", "questionId");
            case "other/getAnswerByPage" -> withUsers(pageNo(st.where("answers", "questionId", p.get("questionId"))), "list");
            case "other/addAnswer" -> add("answers");
            case "other/updateQuestionStatu" -> set(own("questions"), "statu");
            case "other/updateQuestion" -> edit(own("questions"), "content");
            case "other/deleteQuestion" -> remove("questions", "answers", "questionId");
            // clubs and the outside-campus boards
            case "circle/getCircleByCreateTime" -> ok("获取成功", page(circleViews(st.where("circles", "dcode", clubDcode()))));
            case "circle/getCircleByName" -> ok("获取成功", page(circleViews(st.where("circles", r -> same(r.get("dcode"), clubDcode()) && str(r.get("name")).contains(s("name"))))));
            case "circle/getMyJoinCircle" -> ok("获取成功", circleViews(st.where("circles", r -> membership(r, me(), 1) != null)));
            case "circle/getCircleDetail" -> ok("获取成功", circleView(circle()));
            case "circle/getCircleUser" -> ok("获取成功", page(circleUsers(1, "")));
            case "circle/getPreCircleUser" -> ok("获取成功", page(circleUsers(0, "")));
            case "circle/getCircleUserByName" -> ok("获取成功", page(circleUsers(1, s("name"))));
            case "circle/getCircleActivityList" -> clubActivities();
            case "circle/getCircleNoticeList" -> ok("获取成功", page(noticeViews(r -> same(r.get("scope"), "circle") && same(r.get("scopeId"), p.get("circleid")))));
            case "circle/userAddCircle" -> joinCircle();
            case "circle/checkCircleUserList" -> reviewMembers();
            case "circle/deleteCircleUser" -> removeMembers();
            case "circle/setCircleManage" -> setManagers();
            case "circle/updateCircle" -> updateCircle();
            case "circle/createCircle" -> createCircle();
            case "dept/getOutsideNoticeList" -> ok("获取成功", map("data", st.where("modules", "dcode", clubDcode())));
            // campus home, news, notices, ads, tool shortcuts
            case "activity/getActListByName" -> ok("获取成功", page(actsByName()));
            case "other/getNewsByPage" -> ok("获取成功", pageNo(newestFirst(st.where("news", "schoolId", schoolId()))));
            case "other/getMessageById" -> message();
            case "user/getAds" -> ok("获取成功", ads());
            case "other/updateAppToolsByUserId" -> saveTools();
            // campus activities
            case "activity/listHotTimeActivity" -> ok("获取成功", page(hotActs()));
            case "activity/getActInfo" -> ok("获取成功", actView(act()));
            case "activity/listActNotice" -> actNotices();
            case "activity/listActUser" -> ok("获取成功", page(actMembers()));
            case "activity/enterAct" -> enterAct();
            case "activity/exitActivity" -> exitAct();
            case "activity/actPraise" -> mark("activityPraises", "点赞成功", "已取消点赞");
            case "activity/actAtten" -> mark("activityFollows", "关注成功", "已取消关注");
            case "activity/createActScore" -> scoreAct();
            case "activity/createActivity" -> createAct();
            case "activity/throughPerson" -> reviewActMembers();
            case "activity/kickActUser" -> kickActMembers();
            case "activity/setActManage" -> setActManagers();
            case "activity/listMycreateActivity" -> myActs(st.where("activities", "ownerid", me()), true);
            case "activity/listMyJoinActivity" -> myActs(st.where("activities", a -> { Map<String, Object> m = actMember(a, l("sheid")); return m != null && num(m.get("role")) != 2; }), l("type") == 1);
            // campus wall posts, their comments and praise, votes, reports; posts are the notices of scope module, circle or act
            case "dept/getSocialNoticeList" -> ok("获取成功", page(noticeViews(r -> same(r.get("scope"), "module") && same(r.get("dcode"), p.get("dcode")) && same(r.get("scopeId"), p.get("moduleid")))));
            case "dept/createSocialNotice" -> addNotice("module", p.get("moduleid"));
            case "circle/createCircleNotice" -> addNotice(i("status", 0) == 1 ? "act" : "circle", p.get("circleid"));
            case "circle/getCircleNotice" -> ok("获取成功", noticeView(notice(), true));
            case "circle/createCircleNoticeComments" -> ok("评论成功", st.insert("noticeComments", map("noticeid", notice().get("id"), "userid", me(), "content", s("content"), "createtime", now())));
            case "circle/createCircleNoticePraise" -> praiseNotice(notice(), i("check", 1) == 1);
            case "circle/delCircleNotice" -> deleteNotice(notice());
            case "circle/createCircleNoticeReport" -> report("notice", notice().get("id"));
            case "user/sendReport" -> report("user", user(l("userid")).get("id"));
            case "activity/createActReport" -> report("act", act().get("id"));
            case "vote/createVoteReport" -> report("vote", vote().get("id"));
            case "vote/createVoteComm" -> ok("评论成功", st.insert("voteComments", map("voteid", vote().get("id"), "userid", me(), "content", s("content"), "createtime", now())));
            case "vote/createVote" -> createVote();
            case "vote/getVoteInfo" -> ok("获取成功", voteView(vote()));
            case "vote/getVoteCommList" -> { Map<String, Object> v = vote(); yield delta("voteComments_" + v.get("id"), st.where("voteComments", "voteid", v.get("id")).stream().map(this::voteComment).toList(), "id"); }
            case "vote/consoleVotePraise" -> { Map<String, Object> v = vote(); st.delete("votePraises", r -> same(r.get("voteid"), v.get("id")) && num(r.get("userid")) == me()); if (l("flag") == 1) st.insert("votePraises", map("voteid", v.get("id"), "userid", me())); yield ok(l("flag") == 1 ? "点赞成功" : "已取消点赞", null); }
            case "vote/castVote" -> castVote(vote());
            case "vote/delVote" -> deleteVote(vote());
            case "user/attention" -> follow(user(l("userid")), l("isattention") == 1);
            // contacts and friends: friends are users who follow each other; the lists sync by timestamp
            case "user/getSimpleInfo" -> ok("获取成功", st.userView(me(), user(l("userid"))));
            case "user/getListFriendUser" -> delta("friends", st.where("users", u -> st.follows(me(), num(u.get("id"))) && st.follows(num(u.get("id")), me())).stream().map(u -> st.userView(me(), u)).toList(), "ownerid");
            case "group/getListGroup" -> delta("groups_" + l("type"), st.where("groups", g -> same(g.get("type"), l("type")) && st.groupMemberIds(num(g.get("id"))).contains(me())).stream().map(g -> { Map<String, Object> v = new LinkedHashMap<>(g); v.put("size", st.groupMemberIds(num(g.get("id"))).size()); return v; }).toList(), "id");
            case "other/getDailyActionByPage" -> dailyActions(); // daily behaviour
            case "group/delGroupUser" -> removeFromGroup(); // the removed member is told over IM
            // chat groups: a member sees a group; its owner renames or deletes it; the member lists sync by timestamp
            case "group/createGroup" -> createGroup();
            case "group/addGroupUser" -> { // a member adds others; one joins oneself by the group's code
                Map<String, Object> g = st.find("groups", "id", p.get("groupid"));
                yield addToGroup(g != null && s("userid").equals(String.valueOf(me())) ? g : myGroup(false));
            }
            case "group/getGroupInfo" -> ok("获取成功", groupView(myGroup(false)));
            case "group/getListGroupUser" -> { Map<String, Object> g = myGroup(false); yield delta("groupUsers_" + g.get("id"), st.groupMemberIds(num(g.get("id"))).stream().map(u -> { Map<String, Object> v = st.userView(me(), user(u)); v.put("groupid", g.get("id")); return v; }).toList(), "ownerid"); }
            case "group/updateGroupName" -> { Map<String, Object> g = myGroup(true); g.putAll(map("name", s("name"), "synopsis", s("synopsis"), "updatetime", now())); yield ok("修改成功", null); }
            case "group/delGroup" -> { Map<String, Object> g = myGroup(true); st.delete("groups", r -> r == g); st.delete("groupMembers", m -> same(m.get("groupid"), g.get("id"))); yield ok("群组已删除", null); }
            case "group/closeGroup" -> { Map<String, Object> g = myGroup(false); st.delete("groupMembers", m -> same(m.get("groupid"), g.get("id")) && num(m.get("userid")) == me()); yield ok("已退出群组", null); }
            default -> throw new Fail("0", "未知的接口: " + call);
        };
    }

    // ---- the calls ----

    /** The group's creator removes a member from it (para groupid, userid). */
    Map<String, Object> removeFromGroup() {
        Map<String, Object> g = myGroup(true);
        long uid = l("userid");
        st.delete("groupMembers", m -> same(m.get("groupid"), g.get("id")) && num(m.get("userid")) == uid);
        ImServer.removedFromGroup(num(g.get("id")), me(), uid);
        return ok("移除成功", null);
    }

    /** The chat group para groupid, if the caller is in it (and, when owned, created it). */
    Map<String, Object> myGroup(boolean owned) {
        Map<String, Object> g = st.find("groups", "id", p.get("groupid"));
        if (g == null || !st.groupMemberIds(num(g.get("id"))).contains(me())) throw new Fail("0", "该群组已解散或您已不在群中");
        if (owned && num(g.get("ownerid")) != me()) throw new Fail("0", "只有群主可以操作");
        return g;
    }

    Map<String, Object> groupView(Map<String, Object> g) {
        Map<String, Object> v = new LinkedHashMap<>(g);
        v.put("size", st.groupMemberIds(num(g.get("id"))).size());
        return v;
    }

    /** A chat group of the caller and the users in para userid, named para name; data is its id. */
    Map<String, Object> createGroup() {
        long me = me();
        Map<String, Object> g = st.insert("groups", map("name", s("name"), "ownerid", me, "username", user(me).get("name"), "type", 0, "synopsis", "",
                "icon", "", "barcode", "", "status", 0, "createtime", now(), "updatetime", now()));
        st.insert("groupMembers", map("groupid", g.get("id"), "userid", me));
        addToGroup(g);
        return ok("创建成功", g.get("id"));
    }

    /** The users in para userid (a comma list) not in the group yet join it. */
    Map<String, Object> addToGroup(Map<String, Object> g) {
        for (String id : s("userid").split(","))
            if (!id.isBlank() && !st.groupMemberIds(num(g.get("id"))).contains(num(id))) st.insert("groupMembers", map("groupid", g.get("id"), "userid", user(num(id)).get("id")));
        return ok("添加成功", null);
    }

    Map<String, Object> initInfo() {
        Map<String, Object> u = user(me());
        return ok("获取成功", map("schoolId", num(u.get("schoolId")), "userId", num(u.get("schoolUserId")), "serverTime", now()));
    }

    /** The fields of para among icon, nickname, info (signature), name and sex become the caller's. */
    Map<String, Object> updateMyInfo() {
        Map<String, Object> u = user(me());
        for (String k : List.of("icon", "nickname", "info", "name")) if (p.containsKey(k)) u.put(k, s(k));
        if (p.containsKey("sex")) u.put("sex", l("sex"));
        return ok("修改成功", null);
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

    /** A new code of that type (3 reset, 1 bind) for para mobile; a reset code only for a bound mobile. */
    Map<String, Object> sendCode(int type) {
        if (type == 3 && st.find("users", "mobile", s("mobile")) == null) throw new Fail("0", "该手机号未绑定账号");
        st.delete("verifyCodes", r -> same(r.get("mobile"), s("mobile")));
        st.insert("verifyCodes", map("mobile", s("mobile"), "type", type, "code", String.format("%06d", new Random().nextInt(1000000))));
        return ok("验证码已发送", null);
    }

    /** The code row para sendcode of that type sent to para mobile; status 3 if there is none. */
    Map<String, Object> code(int type) {
        Map<String, Object> c = first(st.where("verifyCodes", r -> same(r.get("mobile"), s("mobile")) && num(r.get("type")) == type && str(r.get("code")).equals(s("sendcode"))));
        if (c == null) throw new Fail("3", "验证码错误");
        return c;
    }

    /** para password becomes the user's; the code used is spent. */
    Map<String, Object> setPassword(Map<String, Object> u, Map<String, Object> code) {
        if (u == null) throw new Fail("0", "该手机号未绑定账号");
        u.put("password", s("password"));
        st.delete("verifyCodes", r -> r == code);
        return ok("密码修改成功", null);
    }

    Map<String, Object> bindMobile() {
        Map<String, Object> u = user(me()), other = st.find("users", "mobile", s("mobile"));
        if (other != null && other != u) throw new Fail("2", "该手机号已被其他账号绑定");
        Map<String, Object> c = code(1);
        u.put("mobile", s("mobile"));
        st.delete("verifyCodes", r -> r == c);
        return ok("绑定成功", null);
    }

    Map<String, Object> upload() {
        me();
        List<String> urls = new ArrayList<>();
        for (Part f : files) urls.add(st.saveUpload(f.fileName(), f.data()));
        if (urls.isEmpty()) throw new Fail("0", "没有收到文件");
        return ok("上传成功", urls);
    }

    // ---- lost and found, questions and answers (other server): rows keyed by the writer's schoolUserId ----

    long mySchoolUser() {
        return num(user(me()).get("schoolUserId"));
    }

    boolean mine(Map<String, Object> r) {
        return num(r.get("schoolUserId")) == mySchoolUser();
    }

    /** A new row from para (less the session fields) and more, by the caller, now. */
    Map<String, Object> add(String table, Object... more) {
        Map<String, Object> row = new LinkedHashMap<>(p);
        row.keySet().removeAll(List.of("ownerid", "session", "userType"));
        row.putAll(map(more));
        row.put("schoolUserId", mySchoolUser());
        row.put("createTime", now());
        st.insert(table, row);
        return ok("发布成功", null);
    }

    /** Newest first, the rows whose title or content holds para search. */
    List<Map<String, Object>> found(String table, Predicate<Map<String, Object>> which) {
        String q = s("search");
        return newestFirst(st.where(table, r -> which.test(r) && (str(r.get("title")).contains(q) || str(r.get("content")).contains(q))));
    }

    /** A page of questions with their answer counts (nos). */
    Map<String, Object> questions(Predicate<Map<String, Object>> which) {
        Map<String, Object> page = pageNo(found("questions", which));
        List<Map<String, Object>> nos = new ArrayList<>();
        for (Object q : (List<?>) page.get("list")) nos.add(map("id", ((Map<?, ?>) q).get("id"), "counts", st.where("answers", "questionId", ((Map<?, ?>) q).get("id")).size()));
        page.put("nos", nos);
        return withUsers(page, "list");
    }

    /** The row para id with the first pageSize of its replies (oldest first), their total and the users. */
    Map<String, Object> detail(String table, String key, String repliesKey, String replies, String ref) {
        Map<String, Object> row = st.find(table, "id", p.get("id"));
        if (row == null) throw new Fail("0", "该信息已被删除");
        List<Map<String, Object>> all = st.where(replies, ref, row.get("id"));
        return withUsers(map(key, row, repliesKey, slice(all, 1, Math.max(1, i("pageSize", 10))), "total", all.size()), key, repliesKey);
    }

    /** data plus users: the CommentUser of each writer of the rows under keys. */
    Map<String, Object> withUsers(Map<String, Object> data, String... keys) {
        me();
        Set<Long> ids = new LinkedHashSet<>();
        for (String k : keys) for (Object r : data.get(k) instanceof List<?> l ? l : List.of(data.get(k))) ids.add(num(((Map<?, ?>) r).get("schoolUserId")));
        List<Map<String, Object>> users = new ArrayList<>();
        for (long id : ids) {
            Map<String, Object> u = st.find("users", "schoolUserId", id);
            if (u != null) users.add(map("schoolUserId", id, "userId", u.get("id"), "name", u.get("name"), "nickName", u.get("nickname"), "icon", u.get("icon"), "sex", u.get("sex")));
        }
        data.put("users", users);
        return ok("获取成功", data);
    }

    /** The row para id, if the caller wrote it. */
    Map<String, Object> own(String table) {
        Map<String, Object> row = st.find(table, "id", p.get("id"));
        if (row == null) throw new Fail("0", "该信息已被删除");
        if (!mine(row)) throw new Fail("0", "只能操作自己发布的信息");
        return row;
    }

    Map<String, Object> set(Map<String, Object> row, String key) {
        row.put(key, l(key));
        return ok("修改成功", null);
    }

    /** The row's keys and its pictures imgPath1..6 as para gives them. */
    Map<String, Object> edit(Map<String, Object> row, String... keys) {
        for (String k : keys) row.put(k, s(k));
        for (int n = 1; n <= 6; n++) row.put("imgPath" + n, s("imgPath" + n));
        return ok("修改成功", null);
    }

    Map<String, Object> remove(String table, String replies, String ref) {
        Map<String, Object> row = own(table);
        st.delete(table, r -> r == row);
        st.delete(replies, r -> same(r.get(ref), row.get("id")));
        return ok("删除成功", null);
    }

    // ---- clubs: circles, circleMembers (type 0 member, 1 manager, 2 owner; status 0 applied, 1 joined) ----

    /** para dcode, else the caller's school's. */
    String clubDcode() {
        Map<String, Object> school = st.find("schools", "id", user(me()).get("schoolId"));
        return !s("dcode").isBlank() ? s("dcode") : school == null ? "" : str(school.get("dcode"));
    }

    /** The club para circleid; status 2 when there is none. */
    Map<String, Object> circle() {
        me();
        Map<String, Object> c = st.find("circles", "id", l("circleid"));
        if (c == null) throw new Fail("2", "该社团已解散");
        return c;
    }

    /** The user's member row of the club with that status (-1: any), or null. */
    Map<String, Object> membership(Map<String, Object> c, long userId, int status) {
        return first(st.where("circleMembers", r -> same(r.get("circleid"), c.get("id")) && num(r.get("userid")) == userId && (status < 0 || num(r.get("status")) == status)));
    }

    /** A club as the caller sees it: belong -1 applied, 0..2 its type, 3 not joined; checkpass its member count. */
    Map<String, Object> circleView(Map<String, Object> c) {
        Map<String, Object> v = new LinkedHashMap<>(c), m = membership(c, me(), -1), owner = st.userById(num(c.get("ownerid")));
        v.put("belong", m == null ? 3 : num(m.get("status")) == 0 ? -1 : num(m.get("type")));
        v.put("checkpass", st.where("circleMembers", r -> same(r.get("circleid"), c.get("id")) && num(r.get("status")) == 1).size());
        v.put("noticecount", st.where("notices", r -> "circle".equals(r.get("scope")) && same(r.get("scopeId"), c.get("id"))).size());
        v.put("username", owner == null ? "" : owner.get("name"));
        return v;
    }

    List<Map<String, Object>> circleViews(List<Map<String, Object>> circles) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : newestFirst(circles)) out.add(circleView(c));
        return out;
    }

    /** The club's members of that status whose name or nickname holds the text, as CircleUser. */
    List<Map<String, Object>> circleUsers(int status, String text) {
        Map<String, Object> c = circle();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : st.where("circleMembers", r -> same(r.get("circleid"), c.get("id")) && num(r.get("status")) == status)) {
            Map<String, Object> u = user(num(m.get("userid")));
            if (!str(u.get("name")).contains(text) && !str(u.get("nickname")).contains(text)) continue;
            Map<String, Object> v = st.userView(me(), u);
            v.putAll(map("ownerid", str(u.get("id")), "circleid", c.get("id"), "type", m.get("type"), "brith", u.get("birth")));
            out.add(v);
        }
        return out;
    }

    Map<String, Object> clubActivities() {
        List<Map<String, Object>> all = newestFirst(st.where("activities", "circleid", circle().get("id")));
        Map<String, Object> page = page(all);
        page.put("actcount", all.size());
        return ok("获取成功", page);
    }

    Map<String, Object> joinCircle() {
        Map<String, Object> c = circle();
        if (membership(c, me(), -1) != null) throw new Fail("0", "您已申请或已加入该社团");
        if (num(c.get("joinstatus")) == 0) throw new Fail("0", "该社团已结束招新");
        st.insert("circleMembers", map("circleid", c.get("id"), "userid", me(), "type", 0, "status", 0));
        return ok("申请已提交", null);
    }

    /** The club para circleid, if the caller manages or owns it. */
    Map<String, Object> managed() {
        Map<String, Object> c = circle(), m = membership(c, me(), 1);
        if (m == null || num(m.get("type")) == 0) throw new Fail("0", "只有社团负责人和管理员可以操作");
        return c;
    }

    /** The member rows of the club for the users in para userid (a comma list), never the owner's. */
    List<Map<String, Object>> listed(Map<String, Object> c) {
        Set<Long> ids = new HashSet<>();
        for (String id : s("userid").split(",")) ids.add(num(id));
        return st.where("circleMembers", r -> same(r.get("circleid"), c.get("id")) && ids.contains(num(r.get("userid"))) && num(r.get("type")) != 2);
    }

    /** setup 1 admits the applicants listed (into the club's chat group too), 0 turns them away. */
    Map<String, Object> reviewMembers() {
        Map<String, Object> c = managed();
        for (Map<String, Object> m : listed(c)) {
            if (num(m.get("status")) != 0) continue;
            if (l("setup") == 1) {
                m.put("status", 1);
                st.insert("groupMembers", map("groupid", c.get("groupid"), "userid", m.get("userid")));
            } else st.delete("circleMembers", r -> r == m);
        }
        return ok("审核成功", null);
    }

    Map<String, Object> removeMembers() {
        Map<String, Object> c = managed();
        for (Map<String, Object> m : listed(c)) {
            st.delete("circleMembers", r -> r == m);
            st.delete("groupMembers", r -> same(r.get("groupid"), c.get("groupid")) && same(r.get("userid"), m.get("userid")));
        }
        return ok("删除成功", null);
    }

    /** The members listed become the managers, the others plain members. */
    Map<String, Object> setManagers() {
        Map<String, Object> c = managed();
        List<Map<String, Object>> chosen = listed(c);
        for (Map<String, Object> m : st.where("circleMembers", r -> same(r.get("circleid"), c.get("id")) && num(r.get("status")) == 1 && num(r.get("type")) != 2))
            m.put("type", chosen.stream().anyMatch(x -> x == m) ? 1 : 0);
        return ok("设置成功", null);
    }

    /** An empty icon keeps the club's picture. */
    Map<String, Object> updateCircle() {
        Map<String, Object> c = managed();
        for (String k : List.of("name", "type", "notice", "joinstatus", "lng", "lat")) if (p.containsKey(k)) c.put(k, p.get(k));
        if (!s("icon").isBlank()) c.put("icon", s("icon"));
        return ok("修改成功", null);
    }

    /** A new club owned by the caller, recruiting, with its chat group. */
    Map<String, Object> createCircle() {
        long me = me();
        if (s("name").isBlank()) throw new Fail("0", "社团名称不能为空");
        Map<String, Object> g = st.insert("groups", map("name", s("name"), "ownerid", me, "username", user(me).get("name"), "type", 0, "synopsis", s("notice"),
                "icon", s("icon"), "barcode", "", "status", 0, "createtime", now(), "updatetime", now()));
        Map<String, Object> c = st.insert("circles", map("name", s("name"), "type", l("type"), "icon", s("icon"), "notice", s("notice"), "local", s("local"),
                "lng", p.get("lng"), "lat", p.get("lat"), "joinstatus", 1, "ownerid", me, "dcode", clubDcode(), "groupid", g.get("id"), "createtime", now()));
        st.insert("circleMembers", map("circleid", c.get("id"), "userid", me, "type", 2, "status", 1));
        st.insert("groupMembers", map("groupid", g.get("id"), "userid", me));
        return ok("创建成功", null);
    }

    // ---- campus home, news, notices, ads, tool shortcuts ----

    /** Activities of para dcode whose name holds para name, newest first, each with its club's name. */
    List<Map<String, Object>> actsByName() {
        me();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : newestFirst(st.where("activities", r -> same(r.get("dcode"), p.get("dcode")) && str(r.get("actname")).contains(s("name"))))) {
            Map<String, Object> v = new LinkedHashMap<>(a), c = st.find("circles", "id", a.get("circleid"));
            v.put("circleName", c == null ? "" : c.get("name"));
            out.add(v);
        }
        return out;
    }

    Map<String, Object> message() {
        me();
        Map<String, Object> m = st.find("messages", "id", p.get("id"));
        if (m == null) throw new Fail("0", "该通知不存在");
        return ok("获取成功", m);
    }

    /** The ads of the school at para padding (1 = home), by sorts. */
    List<Map<String, Object>> ads() {
        List<Map<String, Object>> l = st.where("ads", r -> same(r.get("schoolid"), schoolId()) && same(r.get("padding"), p.get("padding")));
        l.sort(Comparator.comparingLong(r -> num(r.get("sorts"))));
        return l;
    }

    /** The caller's home tools become para tools [{name, code}]. */
    Map<String, Object> saveTools() {
        long me = me();
        st.delete("userTools", r -> num(r.get("userId")) == me);
        for (Object t : (List<?>) p.getOrDefault("tools", List.of())) st.insert("userTools", map("userId", me, "name", ((Map<?, ?>) t).get("name"), "code", ((Map<?, ?>) t).get("code")));
        return ok("保存成功", null);
    }

    /** The page of the news para id, served at GET otherUrl + toNewsPage?para={"id":N}. */
    static String newsPage(Map<String, Object> para) {
        Store st = Store.get();
        synchronized (st) {
            Map<String, Object> n = st.find("news", "id", para.get("id"));
            return n == null ? "<html><body>该新闻不存在</body></html>" : "<html><head><meta charset=\"utf-8\"><title>" + n.get("title")
                    + "</title></head><body><h3>" + n.get("title") + "</h3><p>" + n.get("createTime") + "</p>" + n.get("body") + "</body></html>";
        }
    }

    // ---- campus activities: activities, activityMembers (role 0 member, 1 manager, 2 owner; reg_check_status 0 pending,
    //      1 passed, -1 refused), activityPraises, activityFollows, activityScores; topics are notices of scope "act" ----

    /** The activity para actid. */
    Map<String, Object> act() {
        me();
        Map<String, Object> a = st.find("activities", "id", l("actid"));
        if (a == null) throw new Fail("0", "该活动已被删除");
        return a;
    }

    Map<String, Object> actMember(Map<String, Object> a, long userId) {
        return first(st.where("activityMembers", r -> same(r.get("actid"), a.get("id")) && num(r.get("userid")) == userId));
    }

    /** The rows of the table for the activity that pass the test. */
    List<Map<String, Object>> ofAct(String table, Map<String, Object> a, Predicate<Map<String, Object>> test) {
        return st.where(table, r -> same(r.get("actid"), a.get("id")) && test.test(r));
    }

    /** An activity as the caller sees it (ActDetailInfo, ActSimpleInfo): their sign-up, praise, follow, score; the organiser. */
    Map<String, Object> actView(Map<String, Object> a) {
        long me = me(), owner = num(a.get("ownerid"));
        Map<String, Object> v = new LinkedHashMap<>(a), m = actMember(a, me), u = user(owner), c = st.find("circles", "id", a.get("circleid"));
        Predicate<Map<String, Object>> mine = r -> num(r.get("userid")) == me;
        List<Map<String, Object>> scores = ofAct("activityScores", a, r -> true);
        v.putAll(map("type", 1, "enter", m == null ? 0 : 1, "reg_pass_status", m == null ? 0 : m.get("reg_check_status"), "role", m == null ? 0 : m.get("role"),
                "checkpass", ofAct("activityMembers", a, r -> num(r.get("reg_check_status")) == 1).size(),
                "pending", ofAct("activityMembers", a, r -> num(r.get("reg_check_status")) == 0).size(),
                "praisesum", ofAct("activityPraises", a, r -> true).size(), "flagpraise", ofAct("activityPraises", a, mine).size(),
                "attensum", ofAct("activityFollows", a, r -> true).size(), "flagactatten", ofAct("activityFollows", a, mine).size(),
                "scoreusernum", scores.size(), "totalscore", scores.stream().mapToLong(r -> num(r.get("score"))).sum(), "flagscore", ofAct("activityScores", a, mine).size(),
                "userownerid", owner, "username", u.get("name"), "usericon", u.get("icon"), "usersex", u.get("sex"),
                "flagatten", st.follows(me, owner) ? 1 : 0, "userattensum", st.where("follows", "target", owner).size(), "circleName", c == null ? "" : c.get("name")));
        return v;
    }

    /** Newest first, the activities of para dcode of para type (400: any) that start on the day of para time (1 today, 2 tomorrow, 3 this weekend, 4 any). */
    List<Map<String, Object>> hotActs() {
        java.time.LocalDate t = java.time.LocalDate.now(), sunday = t.with(java.time.temporal.TemporalAdjusters.nextOrSame(java.time.DayOfWeek.SUNDAY));
        int type = i("type", 400), time = i("time", 4);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : newestFirst(st.where("activities", r -> same(r.get("dcode"), p.get("dcode")) && (type == 400 || num(r.get("acttype")) == type)))) {
            java.time.LocalDate d = java.time.LocalDate.parse(str(a.get("actstarttime")).substring(0, 10));
            if (time == 4 || d.equals(time == 1 ? t : t.plusDays(1)) && time < 3 || time == 3 && !d.isBefore(t) && !d.isAfter(sunday) && d.getDayOfWeek().getValue() >= 6) out.add(actView(a));
        }
        return out;
    }

    /** A page of the activity's topics (posts of scope act), and their count. */
    Map<String, Object> actNotices() {
        Map<String, Object> a = act();
        List<Map<String, Object>> all = noticeViews(r -> "act".equals(r.get("scope")) && same(r.get("scopeId"), a.get("id")));
        Map<String, Object> page = page(all);
        page.put("noticecount", all.size());
        return ok("获取成功", page);
    }

    /** The activity's members (para type 1) or its applicants (type 0), as ActMember. */
    List<Map<String, Object>> actMembers() {
        Map<String, Object> a = act();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : ofAct("activityMembers", a, r -> (num(r.get("reg_check_status")) == 1) == (l("type") == 1))) {
            Map<String, Object> v = st.userView(me(), user(num(m.get("userid"))));
            v.putAll(map("username", v.get("name"), "role", m.get("role"), "reg_check_status", m.get("reg_check_status"), "regtime", m.get("regtime"), "actId", a.get("id")));
            out.add(v);
        }
        return out;
    }

    /** Signs the caller up: passed at once (and in the activity's chat group) unless the activity reviews sign-ups. */
    Map<String, Object> enterAct() {
        Map<String, Object> a = act();
        if (actMember(a, me()) != null) throw new Fail("0", "您已报名该活动");
        if (num(a.get("actstatus")) == 2) throw new Fail("0", "活动已结束");
        boolean review = num(a.get("regcheckstatus")) == 1;
        st.insert("activityMembers", map("actid", a.get("id"), "userid", me(), "role", 0, "reg_check_status", review ? 0 : 1, "regtime", now()));
        if (!review) st.insert("groupMembers", map("groupid", a.get("groupid"), "userid", me()));
        return ok(review ? "报名成功，请等待审核" : "报名成功", null);
    }

    Map<String, Object> exitAct() {
        Map<String, Object> a = act(), m = actMember(a, me());
        if (m == null || num(m.get("role")) == 2) throw new Fail("0", "您还没有报名该活动");
        leave(a, m);
        return ok("已取消报名", null);
    }

    void leave(Map<String, Object> a, Map<String, Object> m) {
        st.delete("activityMembers", r -> r == m);
        st.delete("groupMembers", r -> same(r.get("groupid"), a.get("groupid")) && same(r.get("userid"), m.get("userid")));
    }

    /** para flag 1 marks the activity for the caller in the table (praise, follow), 0 unmarks it. */
    Map<String, Object> mark(String table, String on, String off) {
        Map<String, Object> a = act();
        st.delete(table, r -> same(r.get("actid"), a.get("id")) && num(r.get("userid")) == me());
        if (l("flag") == 1) st.insert(table, map("actid", a.get("id"), "userid", me()));
        return ok(l("flag") == 1 ? on : off, null);
    }

    Map<String, Object> scoreAct() {
        Map<String, Object> a = act();
        if (!ofAct("activityScores", a, r -> num(r.get("userid")) == me()).isEmpty()) throw new Fail("0", "您已经评过分了");
        st.insert("activityScores", map("actid", a.get("id"), "userid", me(), "score", l("score"), "content", s("content"), "createtime", now()));
        return ok("评分成功", null);
    }

    /** A new activity from the ActDetailInfo fields in para, organised by the caller, with its chat group; actpic without empty parts. */
    Map<String, Object> createAct() {
        long me = me();
        if (s("actname").isBlank()) throw new Fail("0", "活动名称不能为空");
        Map<String, Object> g = st.insert("groups", map("name", s("actname"), "ownerid", me, "username", user(me).get("name"), "type", 2, "synopsis", "", "icon", "",
                "barcode", "", "status", 0, "createtime", now(), "updatetime", now()));
        Map<String, Object> a = new LinkedHashMap<>(p);
        a.remove("session");
        a.putAll(map("ownerid", me, "type", 1, "actstatus", 0, "vstatus", 1, "groupid", g.get("id"), "createtime", now(),
                "actpic", String.join(",", Arrays.stream(s("actpic").split(",")).filter(x -> !x.isBlank()).toList())));
        st.insert("activities", a);
        st.insert("activityMembers", map("actid", a.get("id"), "userid", me, "role", 2, "reg_check_status", 1, "regtime", now()));
        st.insert("groupMembers", map("groupid", g.get("id"), "userid", me));
        return ok("活动发布成功", null);
    }

    /** The member rows of the activity for the users in para userid (a comma list), never the owner's, if the caller manages it. */
    List<Map<String, Object>> listedActMembers(Map<String, Object> a) {
        Map<String, Object> m = actMember(a, me());
        if (m == null || num(m.get("role")) == 0) throw new Fail("0", "只有活动负责人和管理员可以操作");
        Set<Long> ids = new HashSet<>();
        for (String id : s("userid").split(",")) ids.add(num(id));
        return ofAct("activityMembers", a, r -> ids.contains(num(r.get("userid"))) && num(r.get("role")) != 2);
    }

    /** para check 1 passes the listed (into the chat group), -1 refuses them. */
    Map<String, Object> reviewActMembers() {
        Map<String, Object> a = act();
        for (Map<String, Object> m : listedActMembers(a)) {
            m.put("reg_check_status", l("check"));
            if (l("check") == 1) st.insert("groupMembers", map("groupid", a.get("groupid"), "userid", m.get("userid")));
        }
        return ok("审核成功", null);
    }

    Map<String, Object> kickActMembers() {
        Map<String, Object> a = act();
        for (Map<String, Object> m : listedActMembers(a)) leave(a, m);
        return ok("删除成功", null);
    }

    /** The listed members become the managers, the other passed members plain members. */
    Map<String, Object> setActManagers() {
        Map<String, Object> a = act();
        List<Map<String, Object>> chosen = listedActMembers(a);
        for (Map<String, Object> m : ofAct("activityMembers", a, r -> num(r.get("reg_check_status")) == 1 && num(r.get("role")) != 2))
            m.put("role", chosen.contains(m) ? 1 : 0);
        return ok("设置成功", null);
    }

    /** A page of the activities, newest first, as the caller sees them: flat with actcount, or split into newacts (running), notacts, oldacts. */
    Map<String, Object> myActs(List<Map<String, Object>> acts, boolean split) {
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> a : newestFirst(acts)) views.add(actView(a));
        Map<String, Object> page = page(views);
        List<?> d = (List<?>) page.get("data");
        page.put(split ? "data" : "actcount", split ? map("newacts", withStatus(d, 1), "notacts", withStatus(d, 0), "oldacts", withStatus(d, 2), "type", i("type", 0)) : views.size());
        return ok("获取成功", page);
    }

    static List<Object> withStatus(List<?> acts, long status) {
        return acts.stream().filter(a -> num(((Map<?, ?>) a).get("actstatus")) == status).map(a -> (Object) a).toList();
    }

    // ---- posts (notices), noticeComments, noticePraises; votes, voteComments; reports ----

    /** The post para noticeid. */
    Map<String, Object> notice() {
        me();
        Map<String, Object> n = st.find("notices", "id", l("noticeid"));
        if (n == null) throw new Fail("0", "该帖子已被删除");
        return n;
    }

    /** Newest first, the posts that pass the test, as the caller sees them. */
    List<Map<String, Object>> noticeViews(Predicate<Map<String, Object>> which) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : newestFirst(st.where("notices", which))) out.add(noticeView(n, false));
        return out;
    }

    /** A post (CricleNotice) as the caller sees it: its writer, praise and comment counts, flags; with its comments (oldest first) if asked. */
    Map<String, Object> noticeView(Map<String, Object> n, boolean withComments) {
        long me = me(), owner = num(n.get("ownerid"));
        Map<String, Object> v = new LinkedHashMap<>(n), u = user(owner);
        List<Map<String, Object>> praises = st.where("noticePraises", "noticeid", n.get("id")), comments = st.where("noticeComments", "noticeid", n.get("id"));
        v.putAll(map("circleid", str(n.get("scopeId")), "name", u.get("name"), "nickname", u.get("nickname"), "icon", u.get("icon"), "sex", u.get("sex"),
                "praisesum", praises.size(), "flagpraise", praises.stream().anyMatch(r -> num(r.get("userid")) == me) ? 1 : 0,
                "commsum", comments.size(), "flagcomm", comments.stream().anyMatch(r -> num(r.get("userid")) == me) ? 1 : 0,
                "flagatten", st.follows(me, owner) ? 1 : 0, "sheflagatten", st.follows(owner, me) ? 1 : 0, "verattensum", st.where("follows", "target", owner).size()));
        if (withComments) {
            List<Map<String, Object>> cs = new ArrayList<>();
            for (Map<String, Object> c : comments) {
                Map<String, Object> w = user(num(c.get("userid")));
                cs.add(map("userid", w.get("id"), "username", w.get("name"), "nickname", w.get("nickname"), "icon", w.get("icon"), "sex", w.get("sex"), "content", c.get("content"), "createtime", c.get("createtime")));
            }
            v.put("comments", cs);
        }
        return v;
    }

    /** A new post by the caller in the board, club or activity. */
    Map<String, Object> addNotice(String scope, Object scopeId) {
        st.insert("notices", map("scope", scope, "scopeId", num(scopeId), "dcode", s("dcode"), "ownerid", me(), "type", i("type", 1), "status", i("status", 0),
                "content", s("content"), "explain", s("explain"), "createtime", now()));
        return ok("发布成功", null);
    }

    Map<String, Object> praiseNotice(Map<String, Object> n, boolean on) {
        long me = me();
        st.delete("noticePraises", r -> same(r.get("noticeid"), n.get("id")) && num(r.get("userid")) == me);
        if (on) st.insert("noticePraises", map("noticeid", n.get("id"), "userid", me));
        return ok(on ? "点赞成功" : "已取消点赞", null);
    }

    /** Deletes the post, if the caller wrote it or manages its club, with its comments and praise. */
    Map<String, Object> deleteNotice(Map<String, Object> n) {
        Map<String, Object> c = "circle".equals(n.get("scope")) ? st.find("circles", "id", n.get("scopeId")) : null, m = c == null ? null : membership(c, me(), 1);
        if (num(n.get("ownerid")) != me() && (m == null || num(m.get("type")) < 1)) throw new Fail("0", "只能删除自己发布的帖子");
        st.delete("notices", r -> r == n);
        st.delete("noticeComments", r -> same(r.get("noticeid"), n.get("id")));
        st.delete("noticePraises", r -> same(r.get("noticeid"), n.get("id")));
        return ok("删除成功", null);
    }

    /** The vote para voteid. */
    Map<String, Object> vote() {
        me();
        Map<String, Object> v = st.find("votes", "id", l("voteid"));
        if (v == null) throw new Fail("0", "该投票已被删除");
        return v;
    }

    /** A new vote of the caller, published at once: para name and theme [{name, type, other, options [{content, sort}]}]; data is its id. */
    @SuppressWarnings("unchecked")
    Map<String, Object> createVote() {
        int n = 0;
        for (Object t : (List<?>) p.get("theme")) for (Object o : (List<?>) ((Map<?, ?>) t).get("options")) ((Map<String, Object>) o).putAll(map("id", ++n, "sum", 0));
        Map<String, Object> v = st.insert("votes", map("userid", me(), "name", s("name"), "depict", s("depict"), "endtime", s("endtime"), "vstatus", 1, "privatesettings", 0,
                "createtime", now(), "updatetime", now(), "theme", p.get("theme")));
        return ok("发布成功", v.get("id"));
    }

    /** A vote as the caller sees it: its writer, its themes with each option's count, its praise and ballots. */
    Map<String, Object> voteView(Map<String, Object> v) {
        long me = me();
        Map<String, Object> out = new LinkedHashMap<>(v), u = user(num(v.get("userid")));
        List<Map<String, Object>> praises = st.where("votePraises", "voteid", v.get("id")), ballots = st.where("voteBallots", "voteid", v.get("id"));
        out.putAll(map("username", u.get("name"), "icon", u.get("icon"), "praisesum", praises.size(), "flagpraise", praises.stream().anyMatch(r -> num(r.get("userid")) == me) ? 1 : 0,
                "personsum", ballots.size(), "flag", ballots.stream().anyMatch(r -> num(r.get("userid")) == me) ? 1 : 0));
        return out;
    }

    Map<String, Object> voteComment(Map<String, Object> c) {
        Map<String, Object> w = new LinkedHashMap<>(c), u = user(num(c.get("userid")));
        w.putAll(map("username", u.get("name"), "nickname", u.get("nickname"), "icon", u.get("icon"), "sex", u.get("sex")));
        return w;
    }

    /** The caller's ballot, once per vote: para optionid, the ids of the chosen options (a comma list), each counted. */
    @SuppressWarnings("unchecked")
    Map<String, Object> castVote(Map<String, Object> v) {
        if (!st.where("voteBallots", r -> same(r.get("voteid"), v.get("id")) && num(r.get("userid")) == me()).isEmpty()) throw new Fail("0", "您已经投过票了");
        List<String> chosen = List.of(s("optionid").split(","));
        List<Map<String, Object>> options = new ArrayList<>();
        for (Object t : (List<?>) v.get("theme")) for (Object o : (List<?>) ((Map<?, ?>) t).get("options")) if (chosen.contains(str(((Map<?, ?>) o).get("id")))) options.add((Map<String, Object>) o);
        if (options.isEmpty()) throw new Fail("0", "请选择投票选项");
        for (Map<String, Object> o : options) o.put("sum", num(o.get("sum")) + 1);
        st.insert("voteBallots", map("voteid", v.get("id"), "userid", me(), "optionid", s("optionid"), "createtime", now()));
        return ok("投票成功", null);
    }

    /** Deletes the caller's own vote with its comments, praise and ballots. */
    Map<String, Object> deleteVote(Map<String, Object> v) {
        if (num(v.get("userid")) != me()) throw new Fail("0", "只能删除自己发布的投票");
        st.delete("votes", r -> r == v);
        for (String table : List.of("voteComments", "votePraises", "voteBallots")) st.delete(table, r -> same(r.get("voteid"), v.get("id")));
        return ok("删除成功", null);
    }

    /** A report by the caller of a post, user, activity or vote: para type (the reason) and content. */
    Map<String, Object> report(String kind, Object targetId) {
        st.insert("reports", map("reporterId", me(), "targetKind", kind, "targetId", targetId, "type", l("type"), "content", s("content"), "createtime", now()));
        return ok("举报成功", null);
    }

    /** The caller follows (or stops following) the user. */
    Map<String, Object> follow(Map<String, Object> u, boolean on) {
        long me = me();
        st.delete("follows", r -> num(r.get("userid")) == me && same(r.get("target"), u.get("id")));
        if (on) st.insert("follows", map("userid", me, "target", u.get("id")));
        return ok(on ? "关注成功" : "已取消关注", null);
    }

    /**
     * Delta sync (api.md 1.6) of the rows the caller now sees under key: those new or changed since the answer that
     * gave para timestamp (all of them for 0), and the ids gone since; the Store keeps what each answer held.
     */
    @SuppressWarnings("unchecked")
    Map<String, Object> delta(String key, List<Map<String, Object>> rows, String idKey) {
        long me = me(), since = l("timestamp");
        Map<String, Object> last = since == 0 ? null : first(st.where("syncs", r -> num(r.get("userid")) == me && key.equals(r.get("key")) && num(r.get("timestamp")) == since));
        Map<String, String> was = last == null ? Map.of() : (Map<String, String>) last.get("rows"), now = new LinkedHashMap<>();
        List<Object> update = new ArrayList<>(), del = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            now.put(str(r.get(idKey)), Json.write(r));
            if (!now.get(str(r.get(idKey))).equals(was.get(str(r.get(idKey))))) update.add(r);
        }
        for (String id : was.keySet()) if (!now.containsKey(id)) del.add(map(idKey, num(id)));
        long stamp = Math.max(System.currentTimeMillis(), since + 1);
        st.insert("syncs", map("userid", me, "key", key, "timestamp", stamp, "rows", now));
        return ok("获取成功", map("timestamp", stamp, "data", map("update", update, "del", del)));
    }

    /** The caller's daily actions of school year para year: a page, newest first, and the year's total score. */
    Map<String, Object> dailyActions() {
        List<Map<String, Object>> all = newestFirst(st.where("dailyActions", r -> mine(r) && same(r.get("year"), p.get("year"))));
        Map<String, Object> page = pageNo(all);
        page.put("totalScore", all.stream().mapToLong(r -> num(r.get("score"))).sum());
        return ok("获取成功", page);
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
