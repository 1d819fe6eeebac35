// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: only the members this app calls.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** One request of HttpUtils.send or .download: runs on a pool thread, answers its RequestCallBack on the main thread. */
public class HttpHandler<T> implements Runnable {
    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final int connTimeout, soTimeout;
    private volatile State state = State.WAITING;
    private volatile HttpURLConnection connection;
    private File file; // a download (HttpUtils.download): the body goes to this file
    private boolean resume;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack,
                       int connTimeout, int soTimeout) {
        this.method = method;
        this.url = url;
        this.params = params == null ? new RequestParams() : params;
        this.callBack = callBack;
        this.connTimeout = connTimeout;
        this.soTimeout = soTimeout;
    }

    /** Used by HttpUtils.download. */
    public HttpHandler<T> toFile(File file, boolean resume) {
        this.file = file;
        this.resume = resume;
        return this;
    }

    public State getState() {
        return state;
    }

    public boolean isCancelled() {
        return state == State.CANCELLED;
    }

    /** Stops the request; onCancelled is called now and no other answer follows. */
    public void cancel() {
        if (isCancelled()) return;
        state = State.CANCELLED;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
        callBack.onCancelled();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (isCancelled()) return;
        state = State.STARTED;
        post(callBack::onStart);
        try {
            String query = URLEncodedUtils.format(params.queryParams, StandardCharsets.UTF_8);
            URL target = new URL(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query);
            HttpURLConnection c = (HttpURLConnection) target.openConnection();
            connection = c;
            c.setConnectTimeout(connTimeout);
            c.setReadTimeout(soTimeout);
            c.setRequestMethod(method.name());
            HttpEntity entity = params.getEntity();
            if (params.contentType != null) {
                c.setRequestProperty("Content-Type", params.contentType);
            } else if (entity != null) {
                c.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            if (entity != null) {
                c.setDoOutput(true);
                if (entity.getContentLength() >= 0) c.setFixedLengthStreamingMode(entity.getContentLength());
            }
            if (file != null && resume && file.length() > 0) c.setRequestProperty("Range", "bytes=" + file.length() + "-");
            try { // the errors xUtils' HttpClient gives for a refused or timed-out connection
                c.connect();
            } catch (ConnectException e) {
                throw new HttpHostConnectException(e, new HttpHost(target.getHost(), target.getPort(), target.getProtocol()));
            } catch (SocketTimeoutException e) {
                throw new ConnectTimeoutException(e.getMessage());
            }
            if (entity != null) {
                final long length = entity.getContentLength();
                try (OutputStream out = c.getOutputStream()) {
                    entity.writeTo(out);
                }
                post(() -> callBack.onLoading(length, length, true));
            }
            state = State.LOADING;
            int code = c.getResponseCode();
            if (code >= 300) throw new HttpException(code, c.getResponseMessage());
            boolean append = file != null && code == 206; // 206: the server resumes at the file's length
            long done = append ? file.length() : 0, last = 0;
            final long total = done + c.getContentLengthLong();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream(); OutputStream body = file == null ? bytes : new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                    final long now = done += n;
                    if (file != null && System.currentTimeMillis() - last > 200) {
                        last = System.currentTimeMillis();
                        post(() -> callBack.onLoading(total, now, false));
                    }
                }
            }
            final long size = file == null ? bytes.size() : done;
            final ResponseInfo<T> info = new ResponseInfo<T>(null, (T) (file == null ? new String(bytes.toByteArray(), StandardCharsets.UTF_8) : file), false);
            state = State.SUCCESS;
            post(() -> {
                callBack.onLoading(size, size, false);
                callBack.onSuccess(info);
            });
        } catch (HttpException e) {
            fail(e);
        } catch (IOException e) {
            // Any IOException ends the request at once with onFailure. xUtils 2 first retries a
            // failed request through its retry handler, three times by default, before it reports
            // the failure.
            fail(new HttpException(e));
        }
    }

    private void fail(final HttpException error) {
        if (isCancelled()) return;
        state = State.FAILURE;
        post(() -> callBack.onFailure(error, error.getMessage()));
    }

    private void post(final Runnable answer) {
        mainHandler.post(() -> {
            if (!isCancelled()) answer.run();
        });
    }
}
