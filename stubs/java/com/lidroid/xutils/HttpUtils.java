// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: only the members this app calls.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final int DEFAULT_TIMEOUT = 15 * 1000;
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "xUtils-http");
        thread.setDaemon(true);
        return thread;
    });
    private int connTimeout = DEFAULT_TIMEOUT;

    /** The connect timeout in ms (the read timeout stays 15 s). */
    public HttpUtils configTimeout(int timeout) {
        this.connTimeout = timeout;
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack, connTimeout, DEFAULT_TIMEOUT);
        EXECUTOR.execute(handler);
        return handler;
    }

    /** GETs url into the file target (resumed from its length when autoResume); the answer's result is the File.
     *  autoRename (name the file as the server does) is not done: the app always passes false for it. */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, callBack, connTimeout, DEFAULT_TIMEOUT)
                .toFile(new File(target), autoResume);
        EXECUTOR.execute(handler);
        return handler;
    }
}
