/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib, not served by any registry here): the voice
 * player, over Android's MediaPlayer.
 */
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/** Plays one file; while playing, onPlaying reports the position every 500 ms. */
public class AudioPlayer {
    private static final long PROGRESS_INTERVAL = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPlayListener listener;
    private String path;
    private MediaPlayer player;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                listener.onPlaying(player.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public AudioPlayer(Context context) {
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void start(int streamType) {
        release();
        player = new MediaPlayer();
        player.setAudioStreamType(streamType);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release();
                listener.onCompletion();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                listener.onError("media player error " + what + "/" + extra);
                return true;
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            release();
            listener.onError(e.getMessage());
            return;
        }
        listener.onPrepared();
        player.start();
        handler.post(progress);
    }

    public void stop() {
        if (isPlaying()) {
            release();
            listener.onInterrupt();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void release() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
