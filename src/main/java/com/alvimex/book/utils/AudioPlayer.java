/*
 * Each play call queues one PlayTask on a single background thread, so tasks start in submission
 * order. Each task builds its own MediaPlayer, points it at the path and prepares it
 * asynchronously. The callback then gets either the duration or an exception, and the player is
 * released by whichever listener or catch block reports first.
 */
package com.alvimex.book.utils;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 音频准备工具类
 * <p>在后台线程中用 {@link MediaPlayer} 异步准备音频源，
 * 准备完成后回调音频时长，随后释放资源。</p>
 */
public class AudioPlayer {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * 后台单线程执行器。
     */
    private static final ExecutorService executor =
            Executors.newSingleThreadExecutor();

    /**
     * Returns at once; the result arrives later through the callback. callback may be null, in
     * which case the task only prepares and releases the player.
     */
    public static void play(String path, PlayCallback callback) {
        executor.submit(new PlayTask(path, callback));
    }

    private static class PlayTask implements Runnable {
        private final String path;

        private final PlayCallback callback;

        /**
         * Set in run and reset to null by release, so a second release call does nothing.
         */
        private MediaPlayer player;

        PlayTask(String path, PlayCallback callback) {
            this.path = path;
            this.callback = callback;
        }

        /**
         * Listeners are detached before release so a late prepared or error event cannot reach the
         * callback again or release the player twice.
         */
        private void release() {
            if (player != null) {
                player.setOnPreparedListener(null);
                player.setOnErrorListener(null);
                player.setOnInfoListener(null);
                player.release();
                player = null;
            }

        }

        @Override
        public void run() {
            player = new MediaPlayer();

            try {
                player.setDataSource(path);
                player.setOnPreparedListener(mp -> {
                    // getDuration reports milliseconds, widened to long for the callback.
                    long duration = mp.getDuration();
                    if (callback != null) {
                        callback.onPrepared(duration);
                    }
                    PlayTask.this.release();
                });
                player.setOnErrorListener((mp, what, extra) -> {
                    if (callback != null) {
                        callback.onError(new Exception("MediaPlayer error: " + what + ", extra: " + extra));
                    }
                    PlayTask.this.release();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // an OnCompletionListener.
                    return true;
                });
                player.setOnInfoListener((mp, what, extra) -> false);
                // prepareAsync returns immediately, so run ends here and the outcome comes only
                // through the listeners above.
                player.prepareAsync();

            } catch (IOException | RuntimeException e) {
                // A bad path or a state error from setDataSource or prepareAsync is reported
                // through onError, and the player is released straight away.
                if (callback != null) {
                    callback.onError(e);
                }
                PlayTask.this.release();
            }
        }
    }

    public interface PlayCallback {
        void onPrepared(long duration);

        void onError(Exception e);
    }
}
