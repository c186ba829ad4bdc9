/* Stand-in for Umeng analytics: records the session calls (page resumed / paused). */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    public static final List<String> sessionEvents = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Calls only log to sessionEvents, unlike Umeng, which reports sessions.
     */
    public static void onResume(Context context) {
        sessionEvents.add("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        sessionEvents.add("pause " + context.getClass().getSimpleName());
    }
}
