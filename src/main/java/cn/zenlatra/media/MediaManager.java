package cn.zenlatra.media;

import android.media.MediaPlayer;

/** 全局的语音/视频播放器;退出登录时停止播放 */
public class MediaManager {
    private static MediaManager instance;
    private MediaPlayer player;

    public static synchronized MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    public synchronized void stop() {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
    }
}
