/*
 * Keeps one lazily created shared instance; getInstance is synchronized so concurrent first calls
 * cannot create two, and stop locks that same instance.
 */
package cn.zenlatra.media;

/** 全局的语音/视频播放器;退出登录时停止播放(聊天里的播放由 MessageAdapter 自己停止) */
public class MediaManager {
    private static MediaManager instance;

    public static synchronized MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    public synchronized void stop() {
    }
}
