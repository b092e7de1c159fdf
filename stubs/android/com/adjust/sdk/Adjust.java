// Stand-in for the Adjust SDK (not served here): records each event it is sent, so a run can read them,
// and gives the install an adid once started (kept in the stand-in's own preferences).
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static final List<AdjustEvent> trackedEvents = new CopyOnWriteArrayList<>();
    private static volatile String adid;

    /**
     * App token and environment are unused here, unlike in the Adjust SDK.
     */
    public static synchronized void initSdk(AdjustConfig config) {
        if (adid != null) return;
        SharedPreferences sp = config.context.getSharedPreferences("adjust_stand_in", Context.MODE_PRIVATE);
        adid = sp.getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("adid", adid).apply();
        }
    }

    /** The adid comes on the main thread; before initSdk there is none. */
    public static void getAdid(OnAdidReadListener listener) {
        String id = adid;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdidRead(id));
    }

    public static void trackEvent(AdjustEvent event) {
        if (adid == null) {
            Log.e("Adjust", "SDK not initialised, event dropped: " + event.eventToken);
        } else {
            trackedEvents.add(event);
        }
    }
}
