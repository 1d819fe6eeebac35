/*
 * Callbacks an HttpRequest invokes on completion, failure and progress.
 */
package com.message.http;

public interface HttpRequestListener {
    public void onRequestFinshed(HttpRequest request);
    public void onRequestFailed(HttpRequest request);    
    public void onRequestProgress(HttpRequest request, boolean isDownload, int percent);
}
