// Plain stand-in for the game's channel framework (com.nirvana, not served here): the current game
// activity, which GameActivity sets while it is alive.
package com.nirvana.android;

import android.app.Activity;

public class ActivityManager {
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    static void setActivity(Activity current) {
        activity = current;
    }
}
