// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: only the members this app calls.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    String contentType;
    final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String key, File file) {
        files.put(key, file);
    }

    /** The request body: multipart/form-data once a file was added, else a UTF-8 url-encoded form; null if empty. */
    public HttpEntity getEntity() {
        if (!files.isEmpty()) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            for (NameValuePair p : bodyParams) {
                builder.addTextBody(p.getName(), p.getValue(), ContentType.create("text/plain", StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                builder.addBinaryBody(file.getKey(), file.getValue());
            }
            return builder.build();
        }
        return bodyParams.isEmpty() ? null : new UrlEncodedFormEntity(bodyParams, StandardCharsets.UTF_8);
    }
}
