/*
 * Keeps the player that last called start() so that page-level pause and resume can reach it.
 */
package com.ss.union.sdk.video;

/**
 * 持有当前播放的 VideoPlayer，随页面前后台暂停、恢复播放
 */
public class VideoManager {
    private static VideoManager instance;
    private VideoPlayer current;

    public static synchronized VideoManager getInstance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    void setCurrent(VideoPlayer player) {
        current = player;
    }

    /**
     * Clears only when the given player is still the current one, so an older player being
     * detached does not drop a newer one.
     */
    void clear(VideoPlayer player) {
        if (current == player) {
            current = null;
        }
    }

    public void pause() {
        if (current != null) {
            current.pause();
        }
    }

    public void resume() {
        if (current != null) {
            current.resume();
        }
    }
}
