// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: only the members this app calls.
package com.lidroid.xutils.http;

import org.apache.http.HttpResponse;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(HttpResponse response, T result, boolean resultFormCache) {
        this.result = result;
    }
}
