/*
 * Plain stand-in for Google Analytics' EasyTracker, which no registry here serves. It keeps the
 * fields set on it and records each hit sent, with those fields, in hits instead of sending it.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {

    private static EasyTracker instance;

    private final Map<String, String> fields = new HashMap<String, String>();

    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    /**
     * Ignores the context, which the real EasyTracker uses to read its settings from the app's
     * resources.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        hit.putAll(params);
        hits.add(hit);
        Log.d("EasyTracker", "hit " + hit);
    }
}
