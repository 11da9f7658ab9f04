// Stand-in for com.google.analytics.tracking.android.MapBuilder of the Google Analytics v3 SDK for
// Android (not available from Maven). Only the members the app calls; it builds the hit's fields.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.map.put("&t", "event");
        builder.map.put("&ec", category);
        builder.map.put("&ea", action);
        builder.map.put("&el", label);
        builder.map.put("&ev", value == null ? null : Long.toString(value));
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(map);
    }
}
