/*
 * Tracks open activities in one eagerly created shared list guarded by synchronized methods.
 */
package cn.zenlatra.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 记录当前打开着的界面 */
public class ActivityStackManager {
    private static final ActivityStackManager instance = new ActivityStackManager();
    /**
     * Holds strong references, so an activity stays reachable until removeActivity is called for
     * it.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStackManager getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Null and already listed activities are ignored, so each appears at most once; removing
        // one that is absent does nothing.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
