package com.rensatia.alicashier.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive, in the order they were created.
 */
public class ActivityStack {
    /**
     * There is one stack for the whole process, and every method synchronizes on it.
     */
    private static final ActivityStack instance = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void add(Activity activity) {
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every activity on the stack, the newest first.
     */
    public synchronized void finishAll() {
        // Activities are finished newest first. The list is cleared afterwards, so later remove
        // calls find nothing.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        activities.clear();
    }
}
