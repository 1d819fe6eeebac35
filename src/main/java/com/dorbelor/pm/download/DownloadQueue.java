/*
 * Keeps the app's list of file downloads and starts each one through a single xUtils HttpUtils
 * instance. addDownload makes sure the target folder exists, then starts the download and keeps
 * its handler. Handlers stay in the order they were added, and callers read them back by index.
 */
package com.dorbelor.pm.download;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 文件下载队列(安装包、视频),由 DownloadService 持有 */
public class DownloadQueue {
    private final HttpUtils http = new HttpUtils();
    /**
     * No method here removes a handler, so the count only grows and an index, once valid, keeps
     * pointing at the same download.
     */
    private final List<HttpHandler<File>> downloads = new ArrayList<HttpHandler<File>>();

    public int getDownloadCount() {
        return downloads.size();
    }

    /** 第 index 个下载,getState() 为其状态 */
    public HttpHandler<File> getDownloadInfo(int index) {
        // The index must be from 0 to getDownloadCount() - 1; any other value makes the list
        // throw.
        return downloads.get(index);
    }

    /** 把 url 下载到 target(fileName 为显示用的文件名) */
    public void addDownload(String url, String fileName, String target, boolean autoResume, boolean autoRename,
                            RequestCallBack<File> callback) throws DbException {
        // The parent folder is created first so the download has somewhere to write. A bare file
        // name has no parent and skips this step.
        File parent = new File(target).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // The handler returned by the download call is what getDownloadInfo later hands out for
        // reading its state.
        downloads.add(http.download(url, target, autoResume, autoRename, callback));
    }
}
