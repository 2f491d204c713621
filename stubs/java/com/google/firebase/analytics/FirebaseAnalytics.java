package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics (not served). a(name, params), the one member the bindings call,
 * keeps and prints each event.
 */
public class FirebaseAnalytics
{
    private static FirebaseAnalytics instance;
    /** Each event logged, as name and parameters, oldest first. */
    public final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void a(String name, Bundle params) {
        events.add(new AbstractMap.SimpleEntry<>(name, params));
        System.out.println("analytics <- " + name + " " + params);
    }
}
