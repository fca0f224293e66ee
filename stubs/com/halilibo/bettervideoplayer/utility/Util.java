package com.halilibo.bettervideoplayer.utility;

import android.app.Activity;

/**
 * Stand-in for BetterVideoPlayer's helper: sets the activity's requested orientation
 * (an ActivityInfo.SCREEN_ORIENTATION_* value; 1 is portrait).
 */
public final class Util {

    private Util() {
    }

    public static void setOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }
}
