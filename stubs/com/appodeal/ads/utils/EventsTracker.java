// Stand-in for the Appodeal SDK's event tracker: this session's events in memory, totals read from the SDK preferences.
package com.appodeal.ads.utils;

import android.content.Context;

import app.ads.manager.PreferencesManager;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONArray;

public class EventsTracker {

    public enum EventType {
        Impression, Click, Finish
    }

    private static final EventsTracker instance = new EventsTracker();

    private final Map<EventType, JSONArray> events = new EnumMap<>(EventType.class);

    public static EventsTracker get() {
        return instance;
    }

    public synchronized int getEventCount(EventType type) {
        return getEvents(type).length();
    }

    public synchronized JSONArray getEvents(EventType type) {
        JSONArray list = events.get(type);
        if (list == null) {
            list = new JSONArray();
            events.put(type, list);
        }
        return list;
    }

    public int getTotalEventCount(Context context, EventType type) {
        return PreferencesManager.get(context).getPreferences().getInt("total_" + type.name(), 0);
    }
}
