// Stand-in for com.shuyu.gsyvideoplayer.listener.VideoAllCallBack of GSYVideoPlayer: the playback events a player
// reports (objects are the title and the player).
package com.shuyu.gsyvideoplayer.listener;

/**
 * Only three of the library interface's playback events are declared here.
 */
public interface VideoAllCallBack {
    void onPrepared(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onPlayError(String url, Object... objects);
}
