/*
 * Keeps a process-wide stack of activities in push order, so code can read the newest one, finish
 * groups of them, or shut the app down. The finish methods call finish on each entry, then clear
 * the stack and, where one activity is kept, push it back as the only entry.
 */
package com.alvimex.book.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.util.Stack;

public class ActivityStack {

    /**
     * Created lazily by the first push; until then top returns null and the finish methods do
     * nothing.
     */
    private static Stack<Activity> stack;

    public static ActivityStack getInstance() {
        return Holder.INSTANCE;
    }

    public void push(Activity activity) {
        if (stack == null) {
            stack = new Stack();
        }

        stack.add(activity);
    }

    public Activity top() {
        if (stack != null && stack.size() > 0) {
            return stack.lastElement();
        }
        return null;
    }

    /**
     * Finishes every tracked activity, then asks the system to kill this package's background
     * processes; System.exit runs only when the activity service is unavailable. Exceptions are
     * logged, not thrown.
     */
    public void exitApp(Context ctx) {
        try {
            finishAll();
            ActivityManager activityMgr = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityMgr != null) {
                activityMgr.killBackgroundProcesses(ctx.getPackageName());
            } else {
                System.exit(0);
            }
        } catch (Exception e) {
            Log.e("ActivityManager", "app exit" + e.getMessage());
        }

    }

    public void finishAllExceptTop() {
        if (stack != null) {
            Activity activity = this.top();
            for(int i = 0; i < stack.size(); ++i) {
                if (stack.get(i) != null && !activity.equals(stack.get(i))) {
                    stack.get(i).finish();
                }
            }

            // The rebuilt stack holds the kept activity once, even if it had been pushed several
            // times.
            stack.clear();
            stack.add(activity);
        }
    }

    public void finishAllExceptActivity(FragmentActivity appActivity) {
        if (stack != null && appActivity != null) {
            Activity activity = appActivity;

            for(int i = 0; i < stack.size(); ++i) {
                if (stack.get(i) != null && !activity.equals(stack.get(i))) {
                    stack.get(i).finish();
                }
            }

            stack.clear();
            stack.add(activity);
        }
    }

    public void remove(Activity activity) {
        if (activity != null && stack.contains(activity)) {
            stack.remove(activity);
        }

    }

    public void finishAll() {
        if (stack != null) {
            if (stack.size() != 0) {
                for(int i = 0; i < stack.size(); ++i) {
                    if (stack.get(i) != null) {
                        stack.get(i).finish();
                    }
                }

                stack.clear();
            }
        }
    }

    private ActivityStack() {
    }

    /**
     * INSTANCE is built when Holder is first loaded, which happens on the first getInstance call.
     */
    private static class Holder {
        private static final ActivityStack INSTANCE = new ActivityStack();
    }
}
