// Stand-in for com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack of GSYVideoPlayer: a VideoAllCallBack that ignores
// every event, to override the ones wanted.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack implements VideoAllCallBack {
    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }

    @Override
    public void onPlayError(String url, Object... objects) {
    }
}
