/*
 * Measures how long each activity stays started, from onActivityStarted to onActivityStopped, once
 * register has added this tracker to the Application's lifecycle callbacks. Start times, last
 * durations, aliases and extras are held in four maps keyed by the activity's class name, so all
 * instances of one class share an entry. On each stop with a recorded start, the elapsed time
 * replaces the stored duration and, if a listener is set, is reported with the alias and extras.
 */
package com.alvimex.book.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计Activity onStart和Stopped之间的耗时
 */
public class ActivityTimeTracker implements Application.ActivityLifecycleCallbacks {

    private ActivityTimeListener listener;

    /**
     * Holds the latest start time per class name; each start overwrites it and a stop does not
     * remove it.
     */
    private Map<String, Long> startTimes;
    private Map<String, Long> durations; //key: activityName  value(duration)
    private Map<String, String> aliases; //key: activityName   value(alias)
    private Map<String, Bundle> extras;

    private static ActivityTimeTracker instance;

    private ActivityTimeTracker() {
        this.startTimes = new HashMap<>();
        this.durations = new HashMap<>();
        this.aliases = new HashMap<>();
        this.extras = new HashMap<>();
    }

    /**
     * Falls back to the class name when the alias is missing, null or empty.
     */
    private String resolveAlias(String activityName) {
        String alias = aliases.get(activityName);
        if (TextUtils.isEmpty(alias)) {
            return activityName;
        }

        return alias;
    }

    /**
     * Creates the shared tracker lazily, checking again under the class lock so only one is built.
     */
    public static ActivityTimeTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTimeTracker.class) {
                if (instance == null) {
                    instance = new ActivityTimeTracker();
                }
            }
        }

        return instance;
    }

    /**
     * Returns a copy, so callers cannot change the tracker's map through it.
     */
    public Map<String, Long> getDurations() {
        return new HashMap<>(durations);
    }

    /**
     * Returns 0 for a class that has not yet been stopped after a start.
     */
    public long getDuration(String activityName) {
        Long duration = durations.get(activityName);
        if (duration == null) {
            return 0;
        } else {
            return duration.longValue();
        }
    }

    /**
     * 注册生命周期
     */
    public void register(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    public void setListener(ActivityTimeListener listener) {
        this.listener = listener;
    }

    /**
     * 设置别名
     *
     * @param activityName activity原始名字 {@link Class #getName()}
     * @param alias        别名
     */
    public void setAlias(String activityName, String alias) {
        // The key must match the activity's Class#getName, as the lifecycle callbacks use, or the
        // alias is never found.
        aliases.put(activityName, alias);
    }

    /**
     * 设置Activity的extra
     *
     * @param activityName activity原始名字 {@link Class #getName()}
     * @param map          extra
     */
    public void setExtras(String activityName, Bundle map) {
        extras.put(activityName, map);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        long startTime = System.currentTimeMillis();
        //resolve class name
        String activityName = activity.getClass().getName();
        startTimes.put(activityName, startTime);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        String key = activity.getClass().getName();
        Long startTime = startTimes.get(key);
        if (startTime != null) {
            // Example: started at 1000 ms and stopped at 4500 ms gives a duration of 3500 ms.
            Long duration = System.currentTimeMillis() - startTime;
            durations.put(key, duration);
            if (listener != null) {
                // With no extras set for the class, the listener gets a new empty Bundle; both
                // branches do this lookup, getOrDefault being available only from API 24.
                Bundle map = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? extras.getOrDefault(key, new Bundle())
                        : extras.get(key) != null ? extras.get(key) : new Bundle();
                // The listener gets the alias, or the raw class name when no alias is set.
                listener.onActivityTimed(resolveAlias(key), duration, map);
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
