// Stand-in for com.shuyu.gsyvideoplayer.utils.OrientationUtils of GSYVideoPlayer: while enabled, turns the activity
// with the device (portrait, landscape, reverse landscape) for a full-screen player.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns the activity by the sensor angle alone from the moment it is made, with no video player
 * passed in, unlike GSYVideoPlayer's OrientationUtils, whose constructor is given the player as
 * well.
 */
public class OrientationUtils {
    private OrientationEventListener listener;
    private boolean enabled = true;

    public OrientationUtils(final Activity activity) {
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (!enabled || orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                if (orientation >= 315 || orientation < 45) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation < 135) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if (orientation >= 225) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        };
        listener.enable();
    }

    public void setEnable(boolean enable) {
        enabled = enable;
        if (listener != null) {
            if (enable) {
                listener.enable();
            } else {
                listener.disable();
            }
        }
    }

    /** Stops following the device for good. */
    public void releaseListener() {
        if (listener != null) {
            listener.disable();
            listener = null;
        }
    }
}
