/*
 * Keeps one process-wide stack of open activities, with index 0 as the root page and the last
 * element as the current page, and finishes chosen parts of it. Screens push themselves with
 * addActivity. Every finishing method goes through finishActivity, which takes the activity off
 * the stack before calling finish, so the loops below see a smaller stack on each pass.
 * BaseActivity.onDestroy removes the activity again, which does nothing when it is already gone.
 */
package cn.ellator.thmovie.film;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈管理：栈底(下标0)为根页面，栈顶为当前页面
 */
public class AppManager {

    /**
     * Static, so every caller shares this one stack, whether or not it went through getInstance.
     */
    private static final Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    /**
     * 单例
     */
    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public static Stack<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * 入栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束指定的Activity并出栈
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Removed first because the loops below re-read the stack after each call and need it
            // to have shrunk. An activity that is already finishing is only taken off the stack.
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束栈中所有指定类的Activity
     */
    public void finishActivitiesOfClass(Class<?> cls) {
        // Matches the exact class, not subclasses. Matches are collected first because
        // finishActivity removes from the stack, which would break a for-each iterator running
        // over it.
        List<Activity> matched = new ArrayList<Activity>();
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                matched.add(activity);
            }
        }
        for (Activity activity : matched) {
            finishActivity(activity);
        }
    }

    /**
     * 结束栈顶(当前)Activity
     */
    public void finishTopActivity() {
        if (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * @return 栈顶下面的一个Activity，不存在时为null
     */
    public Activity getPreviousActivity() {
        int size = activityStack.size();
        // With [root, A, top], size 3 gives index 1, which is A. With one activity or none there
        // is no previous page.
        return size > 1 ? activityStack.get(size - 2) : null;
    }

    /**
     * 结束除根页面外的所有Activity
     */
    public void finishAllExceptRoot() {
        while (activityStack.size() > 1) {
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * 结束根页面与当前页面之间的所有Activity
     */
    public void finishActivitiesBetweenRootAndTop() {
        while (activityStack.size() > 2) {
            // Always finishes the entry just below the top: with [root, A, B, top] that is B, then
            // A, leaving only root and top.
            finishActivity(activityStack.get(activityStack.size() - 2));
        }
    }

    /**
     * 结束当前页面下面连续的count个Activity，根页面不结束，停留在当前页
     */
    public void finishPreviousActivities(int count) {
        // Stops early once only root and top remain, and a count of zero or less finishes nothing.
        // With five entries and count 2, entries 3 and 2 go, leaving root, 1 and top.
        for (int i = 0; i < count && activityStack.size() > 2; i++) {
            finishActivity(activityStack.get(activityStack.size() - 2));
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        while (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * 退出应用：结束所有Activity并结束进程
     */
    public void onAppExit(Context context) {
        // The finish calls are made and the stack is emptied before the process is ended.
        finishAllActivities();
        Process.killProcess(Process.myPid());
    }
}
