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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** One request of HttpUtils.send: runs on a pool thread, answers its RequestCallBack on the main thread. */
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

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack,
                       int connTimeout, int soTimeout) {
        this.method = method;
        this.url = url;
        this.params = params == null ? new RequestParams() : params;
        this.callBack = callBack;
        this.connTimeout = connTimeout;
        this.soTimeout = soTimeout;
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
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            final long size = body.size();
            final ResponseInfo<T> info = new ResponseInfo<T>(null, (T) new String(body.toByteArray(), StandardCharsets.UTF_8), false);
            state = State.SUCCESS;
            post(() -> {
                callBack.onLoading(size, size, false);
                callBack.onSuccess(info);
            });
        } catch (HttpException e) {
            fail(e);
        } catch (IOException e) {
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
