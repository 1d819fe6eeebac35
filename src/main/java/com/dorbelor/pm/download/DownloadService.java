/*
 * Holds the single shared DownloadQueue in a static field. The first call creates the queue and
 * starts this service so downloads can keep running in the background.
 */
package com.dorbelor.pm.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** 下载服务:持有应用唯一的下载队列;首次取用时启动本服务,让下载在后台继续 */
public class DownloadService extends Service {
    private static DownloadQueue queue;

    /**
     * Synchronized so that two threads asking at once cannot create two queues or start the
     * service twice.
     */
    public static synchronized DownloadQueue getDownloadManager(Context context) {
        if (queue == null) {
            queue = new DownloadQueue();
            // The service is started only on the first call; later calls just return the same
            // queue.
            context.startService(new Intent(context, DownloadService.class));
        }
        return queue;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means nothing can bind to this service; it is only started.
        return null;
    }
}
