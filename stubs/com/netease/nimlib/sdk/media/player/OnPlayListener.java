/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib, not served by any registry here): the voice
 * player, over Android's MediaPlayer.
 */
package com.netease.nimlib.sdk.media.player;

public interface OnPlayListener {
    void onPrepared();

    void onCompletion();

    void onInterrupt();

    void onError(String error);

    void onPlaying(long curPosition);
}
