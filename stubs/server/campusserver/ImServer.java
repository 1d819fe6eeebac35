// Part of the campus server stand-in (the real IM server that libkmsg talks to can't be had): the IM listener, peer of stubs/native/kmsg.c.
package campusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TCP, one line per message in UTF-8, fields split by TAB; backslash, TAB, LF and CR inside a field are escaped as
 * \\ \t \n \r. The first field names the message; "id" is the client's request id (0 = a replay after a reconnect:
 * redo it, answer it, the client ignores the answer). Client to server:
 * <pre>
 * V id appId4 signText crc signVersion                 app verify       -> V id 1
 * L id account password kid loginType                    log-in           -> L id uid json "ruid,type" (uid 0: refused; ruid RETURNS)
 * M id appId4 uiMsgId type toUid groupId src des body url extend action encrypt size
 *                                                        a message        -> A id msgId timeUs groupSubId (msgId -1: refused)
 * S msgId state                                          delivery state   -> S msgId state appId4 uiMsgId, to the sender
 * U id type md5 size                                     attachment       -> U id ver uploadUrl token
 * O id                                                   log-out          -> R id 1 (none for id 0)
 * H seq                                                  heartbeat        -> H seq
 * </pre>
 * Server to client, unasked: D msgId type src des body url extend action encrypt timeUs groupId groupSubId size (a message
 * for the logged-in user, kept until that user is connected; also a campus server notice from a system account, see notice),
 * G creatorUid groupId uid (the user was removed from a group, kept likewise) and K uid (the user logged in elsewhere: forced off-line).
 * The attachment itself goes by HTTP to port+1: multipart POST /im/upload with ver, verify (the token) and attach;
 * the answer is the file's MD5, which the sender then puts in the body of its message; receivers get the file's
 * download URL (Store.saveUpload, ending "-&lt;md5&gt;.&lt;ext&gt;") in the message's url.
 */
public final class ImServer {
    private static ServerSocket listener;
    private static final Map<Long, Conn> online = new HashMap<>();          // uid -> connection; guarded by itself
    private static final Map<Long, List<String>> waiting = new HashMap<>(); // uid -> lines kept until it connects; guarded by online
    private static final Map<Long, long[]> sent = new ConcurrentHashMap<>();       // msgId -> {sender uid, appId4, uiMsgId}
    private static final Map<String, String[]> tokens = new ConcurrentHashMap<>(); // upload token -> {md5, extension}
    private static final Map<String, String> files = new ConcurrentHashMap<>();    // md5 -> download URL
    private static final Map<Long, AtomicLong> groupSub = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(1000);
    private static int uploadPort;
    /** The account that hands on return messages (type 14, a friend request; 15, its answer); the log-in answer's ruid. */
    static final long RETURNS = 20201640;

    /** Listens for IM clients on port and for attachment uploads on port+1, once per JVM, on daemon threads. */
    public static synchronized void start(int port) {
        if (listener != null) return;
        try {
            listener = new ServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress());
            uploadPort = port + 1;
            IOException[] err = {null};
            Thread t = daemon(() -> { // a daemon thread, so that the HTTP server's own threads are daemons too
                try {
                    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", uploadPort), 0);
                    http.createContext("/im/upload", ImServer::upload);
                    http.setExecutor(Executors.newCachedThreadPool(r -> { Thread d = new Thread(r); d.setDaemon(true); return d; }));
                    http.start();
                } catch (IOException e) {
                    err[0] = e;
                }
            });
            t.join();
            if (err[0] != null) throw err[0];
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("IM server: can't listen on port " + port + " or " + (port + 1), e);
        }
        daemon(() -> {
            while (true) {
                try {
                    Socket s = listener.accept();
                    Conn c = new Conn(s);
                    daemon(c::run);
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "im-server");
        t.setDaemon(true);
        t.start();
        return t;
    }

    static String line(Object... f) {
        StringBuilder b = new StringBuilder();
        for (Object o : f) {
            if (b.length() > 0) b.append('\t');
            for (char c : String.valueOf(o == null ? "" : o).toCharArray())
                b.append(c == '\\' ? "\\\\" : c == '\t' ? "\\t" : c == '\n' ? "\\n" : c == '\r' ? "\\r" : String.valueOf(c));
        }
        return b.toString();
    }

    static String[] fields(String l) {
        List<String> out = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.length(); i++) {
            char c = l.charAt(i);
            if (c == '\t') { out.add(b.toString()); b.setLength(0); }
            else if (c == '\\' && i + 1 < l.length()) { c = l.charAt(++i); b.append(c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c); }
            else b.append(c);
        }
        out.add(b.toString());
        return out.toArray(new String[0]);
    }

    /** Hands the line to the user's connection, or keeps it until the user logs in. */
    private static void route(long uid, String l) {
        Conn c;
        synchronized (online) {
            c = online.get(uid);
            if (c == null) waiting.computeIfAbsent(uid, k -> new ArrayList<>()).add(l);
        }
        if (c != null && !c.send(l)) synchronized (online) { waiting.computeIfAbsent(uid, k -> new ArrayList<>()).add(l); }
    }

    /** A text notice from a system account (20201641 activities, 20201642 friends, ...) to a user, as the campus server sends one. */
    public static void notice(long from, long to, String body) {
        route(to, line("D", ids.incrementAndGet(), 1, "1_" + from + "_0", "1_" + to + "_0", body, "", "", 0, 0, System.currentTimeMillis() * 1000, 0, 0, 0));
    }

    public static boolean isOnline(long uid) {
        synchronized (online) { return online.containsKey(uid); }
    }

    /** Tells a user that the group's creator removed it from the group. */
    static void removedFromGroup(long groupId, long creator, long uid) {
        route(uid, line("G", creator, groupId, uid));
    }

    private static final class Conn {
        final Socket s;
        final Writer out;
        volatile long uid;
        int appId4;

        Conn(Socket s) throws IOException {
            this.s = s;
            out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
        }

        synchronized boolean send(String l) {
            try {
                out.write(l + "\n");
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void run() {
            try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) {
                    String[] f = fields(l);
                    if (f.length > 1) try {
                        handle(f);
                    } catch (RuntimeException e) {
                        System.err.println("IM server: bad line " + l + ": " + e);
                    }
                }
            } catch (IOException ignored) {
            } finally {
                logout();
            }
        }

        void logout() {
            synchronized (online) {
                if (uid > 0) online.remove(uid, this);
                uid = 0;
            }
        }

        void handle(String[] f) {
            String id = f[1];
            switch (f[0]) {
                case "V" -> {
                    appId4 = Integer.parseInt(f[2]);
                    send(line("V", id, 1));
                }
                case "L" -> login(id, f[2], f[3], f.length > 5 ? f[5] : "1");
                case "M" -> message(f);
                case "S" -> {
                    long[] r = sent.get(Long.parseLong(id));
                    if (r != null) route(r[0], line("S", id, f[2], r[1], r[2]));
                }
                case "U" -> {
                    if (uid == 0) { send(line("U", id, 0, "", "")); return; }
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, new String[] {f[3], switch (f[2]) { case "3" -> ".amr"; case "4" -> ".mp4"; default -> ".jpg"; }});
                    send(line("U", id, 1, "127.0.0.1:" + uploadPort + "/im/upload", token));
                }
                case "O" -> {
                    logout();
                    if (!id.equals("0")) send(line("R", id, 1));
                }
                case "H" -> send(line("H", id));
                default -> { }
            }
        }

        void login(String id, String account, String password, String type) {
            Store st = Store.get();
            Map<String, Object> u = st.userByLogin(account);
            if (!st.checkPassword(u, password)) {
                send(line("L", id, 0, Json.write(Store.map("status", 0, "message", u == null ? "用户不存在" : "密码错误")), "0," + type));
                return;
            }
            long me = Store.num(u.get("id"));
            String json = Json.write(Store.map("status", 1, "message", "登录成功", "data", st.loginData(u)));
            Conn old;
            List<String> kept;
            synchronized (this) { // the answer goes out before anything routed to the new log-in
                synchronized (online) {
                    logout();
                    old = online.put(me, this);
                    uid = me;
                    kept = waiting.remove(me);
                    if (old == this) old = null;
                    else if (old != null) old.uid = 0;
                }
                send(line("L", id, me, json, RETURNS + "," + type));
            }
            if (old != null) old.send(line("K", me));
            if (kept != null) for (String l : kept) route(me, l);
        }

        void message(String[] f) {
            // M id appId4 uiMsgId type toUid groupId src des body url extend action encrypt size
            long to = Long.parseLong(f[5]), gid = Long.parseLong(f[6]);
            if (uid == 0 || (to <= 0 && gid <= 0)) { send(line("A", f[1], -1, 0, 0)); return; }
            long msgId = ids.incrementAndGet(), time = System.currentTimeMillis() * 1000;
            long sub = gid > 0 ? groupSub.computeIfAbsent(gid, k -> new AtomicLong()).incrementAndGet() : 0;
            sent.put(msgId, new long[] {uid, Long.parseLong(f[2]), Long.parseLong(f[3])});
            String type = f[4], url = f[10];
            if (!type.equals("1") && files.containsKey(f[9])) url = files.get(f[9]);
            String d = line("D", msgId, type, f[7], f[8], f[9], url, f[11], f[12], f[13], time, gid, sub, f[14]);
            send(line("A", f[1], msgId, time, sub));
            if (gid > 0) { for (long m : Store.get().groupMemberIds(gid)) if (m != uid) route(m, d); }
            else if (to == RETURNS) returned(f, msgId, time, url);
            else route(to, d);
        }

        /** Hands a return message on, from RETURNS: a request to the user it asks, an answer to both; an accepted friend request makes them friends. */
        void returned(String[] f, long msgId, long time, String url) {
            Map<String, Object> b = Json.obj(f[9]);
            long asker = Store.num(b.get("sendId")), asked = Store.num(b.get("receiveId"));
            if (f[4].equals("15") && asked == uid && Store.num(b.get("type")) == 1 && "1".equals(Store.str(b.get("msgReturnResult")))) Store.get().befriend(asker, asked);
            for (long u : f[4].equals("14") ? List.of(asked) : List.of(asker, asked))
                route(u, line("D", msgId, f[4], f[2] + "_" + RETURNS + "_0", f[2] + "_" + u + "_0", f[9], url, f[11], f[12], f[13], time, 0, 0, f[14]));
        }
    }

    /** POST /im/upload, multipart: ver, verify (a token from U), attach (the file). Answers the file's MD5. */
    private static void upload(HttpExchange x) throws IOException {
        try (x) {
            Map<String, String> form = new HashMap<>();
            List<Api.Part> attach = new ArrayList<>();
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Content-Type")));
            if (b.find()) CampusServer.multipart(x.getRequestBody().readAllBytes(), b.group(1), form, attach);
            String[] t = form.containsKey("verify") ? tokens.remove(form.get("verify")) : null;
            byte[] answer = t == null || attach.isEmpty() ? new byte[0] : t[0].getBytes(StandardCharsets.UTF_8);
            if (answer.length > 0) files.put(t[0], Store.get().saveUpload("im-" + t[0] + t[1], attach.get(0).data()));
            x.sendResponseHeaders(answer.length > 0 ? 200 : 403, answer.length > 0 ? answer.length : -1);
            x.getResponseBody().write(answer);
        }
    }
}
