// Part of the campus server stand-in (the real campus server can't be had): the HTTP listener.
package campusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST {@link #API}&lt;type&gt; with method and para (query string or form body; multipart for upload),
 * POST {@link #OTHER}&lt;method&gt; with para, and GET {@link #FILES}... for uploaded files.
 */
public final class CampusServer {
    public static final int HTTP_PORT = 8280;
    public static final String BASE = "http://127.0.0.1:" + HTTP_PORT;
    public static final String API = "/mcrp/campus-server/api/", OTHER = "/mcrp/other/", FILES = "/files/";
    private static HttpServer http;

    public static void main(String[] args) {
        start();
        System.out.println("campus server: " + BASE + API + " and " + BASE + OTHER);
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (http != null) return;
        Store.get();
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("campus server: can't listen on port " + HTTP_PORT, e);
        }
        http.createContext("/", CampusServer::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        ImServer.start(8281);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith(FILES)) {
                byte[] file = Store.get().upload(path.substring(FILES.length()));
                if (file == null) send(ex, 404, "text/plain", "no such file".getBytes());
                else send(ex, 200, Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream"), file);
                return;
            }
            boolean other = path.startsWith(OTHER);
            if (!other && !path.startsWith(API)) {
                send(ex, 404, "text/plain", "not found".getBytes());
                return;
            }
            Map<String, String> form = new HashMap<>();
            List<Api.Part> files = new ArrayList<>();
            form(ex.getRequestURI().getRawQuery(), form);
            String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && b.find()) multipart(body, b.group(1), form, files);
            else form(new String(body, StandardCharsets.UTF_8), form);
            String call = other ? "other/" + path.substring(OTHER.length()) : path.substring(API.length()) + "/" + form.getOrDefault("method", "");
            Map<String, Object> para;
            try {
                para = Json.obj(form.get("para"));
            } catch (RuntimeException e) {
                para = null;
            }
            if (para != null && call.equals("other/toNewsPage")) {
                send(ex, 200, "text/html; charset=utf-8", Api.newsPage(para).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String answer = para == null ? Json.write(Store.map("status", "0", "message", "para 不是 JSON 对象"))
                    : Api.answer(call, para, files);
            send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }

    /** name=value&amp;... (URL-encoded) into form. */
    private static void form(String s, Map<String, String> form) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts into form, file parts into files. */
    static void multipart(byte[] body, String boundary, Map<String, String> form, List<Api.Part> files) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        if (pos < 0) return;
        pos += delim.length - 2;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int head = indexOf(body, "\r\n\r\n".getBytes(), pos);
            int end = head < 0 ? -1 : indexOf(body, delim, head + 4);
            if (end < 0) return;
            String headers = new String(body, pos, head - pos, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, head + 4, end);
            String name = attr(headers, "(?<!file)name"), fileName = attr(headers, "filename");
            if (fileName != null) files.add(new Api.Part(name, fileName, data));
            else if (name != null) form.put(name, new String(data, StandardCharsets.UTF_8));
            pos = end + delim.length;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
