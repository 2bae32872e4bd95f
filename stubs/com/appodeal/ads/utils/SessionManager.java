// Stand-in for the Appodeal SDK's session manager: one session from its creation on.
package com.appodeal.ads.utils;

import android.content.Context;
import android.os.SystemClock;

import java.util.UUID;

public class SessionManager {

    private static final long appStart = SystemClock.elapsedRealtime();

    private final String sessionId = UUID.randomUUID().toString();
    private final long sessionStart = SystemClock.elapsedRealtime();

    public String getSessionId() {
        return sessionId;
    }

    public long getSessionUptime() {
        return getSessionUptimeMillis() / 1000;
    }

    public long getSessionUptimeMillis() {
        return SystemClock.elapsedRealtime() - sessionStart;
    }

    public long getAppUptime(Context context) {
        return getAppUptimeMillis(context) / 1000;
    }

    public long getAppUptimeMillis(Context context) {
        return SystemClock.elapsedRealtime() - appStart;
    }
}
